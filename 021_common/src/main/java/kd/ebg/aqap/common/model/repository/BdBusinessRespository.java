/*
 * Keeps the bank-specific fields of each financing product as one row per field key, keyed by bank
 * version ID and product code. Writing flattens each product detail into rows through toRows and
 * saves them in one call. Replacing a product first deletes all its rows and then reinserts, so
 * the stored set matches the latest field list. Reading loads the rows for a bank version and a
 * list of product codes and groups them back into key-value lists by product code.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingBankField;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;

import org.springframework.stereotype.Component;

/**
 * The bank's own fields of financing products: one row per product and field.
 */
@Component
public class BdBusinessRespository {

    private static final String ENTITY = "aqap_bd_financing_business";

    /**
     * Only these columns are loaded; the finder reads product_code, field_key and field_value from
     * them.
     */
    private static final String PROPERTIES = "id,bank_version_id,product_code,field_key,field_value";

    public void insertAll(List<FinancingProductDetail> details) {
        List<DynamicObject> rows = new ArrayList<>(16);
        for (FinancingProductDetail detail : details) {
            rows.addAll(toRows(detail));
        }
        // Products with no bank fields add no rows, and the save is skipped when nothing is left.
        if (!rows.isEmpty()) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Replaces the bank fields of one product.
     */
    public void insertOrUpdate(FinancingProductDetail detail) {
        // The delete comes before the insert, so a product whose new field list is null or empty
        // ends with no rows at all.
        DeleteServiceHelper.delete(ENTITY, QFilter.of("bank_version_id = ? and product_code = ?",
                detail.getBankVersionID(), detail.getProductCode()).toArray());
        insertAll(Collections.singletonList(detail));
    }

    public void deleteFinancingBusinessByBankVersionID(String bankVersionID) {
        DeleteServiceHelper.delete(ENTITY, QFilter.of("bank_version_id = ?", bankVersionID).toArray());
    }

    /**
     * The bank fields of the given products, by product code.
     */
    public Map<String, List<FinancingBankField>> findFinancingByProductCodeInAndBankVersionID(List<String> productCodes, String bankVersionID) {
        Map<String, List<FinancingBankField>> result = new HashMap<>(16);
        QFilter filter = QFilter.of("bank_version_id = ?", bankVersionID);
        filter.and(new QFilter("product_code", "in", productCodes));
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, PROPERTIES, filter.toArray())) {
            FinancingBankField field = new FinancingBankField();
            field.setKey(row.getString("field_key"));
            field.setValue(row.getString("field_value"));
            // Products with no rows get no key in the map; for two rows of code P1 the map holds
            // P1 with a two-field list, in the order the rows came back.
            result.computeIfAbsent(row.getString("product_code"), k -> new ArrayList<>(8)).add(field);
        }
        return result;
    }

    private List<DynamicObject> toRows(FinancingProductDetail detail) {
        List<DynamicObject> rows = new ArrayList<>(8);
        // A null field list yields an empty list rather than an error.
        if (detail.getBankFields() != null) {
            for (FinancingBankField field : detail.getBankFields()) {
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
                row.set("bank_version_id", detail.getBankVersionID());
                row.set("product_code", detail.getProductCode());
                row.set("field_key", field.getKey());
                row.set("field_value", field.getValue());
                rows.add(row);
            }
        }
        return rows;
    }
}
