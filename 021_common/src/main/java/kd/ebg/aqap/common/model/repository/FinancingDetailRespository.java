/*
 * Keeps the financing products of each bank version in one entity and serves them back a page at a
 * time. Writes go through fill, which copies every product field except the id onto a row, so a
 * fresh row gets its id from the store and a loaded row keeps its own. Reads go through toDetail,
 * which reads every column as text. updateWhenSourceNotEmpty looks rows up by bank version and
 * product code, while insertAll adds rows without any lookup.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

/**
 * The financing products the banks offer, as last fetched.
 */
@Component
public class FinancingDetailRespository {

    private static final String ENTITY = "aqap_bd_financing_detail";

    /**
     * The columns loaded for updates and pages; id is among them, so loaded rows carry their
     * stored id into the save.
     */
    private static final String PROPERTIES = "id,bank_version_id,product_code,product_name,currency,buy_price,"
            + "publish_start_date,publish_end_date,redeem_max,redeem_min,risk_lev";

    /**
     * Adds one fresh row per product without looking for stored rows with the same code; all rows
     * go in a single save.
     */
    public void insertAll(List<FinancingProductDetail> details) {
        DynamicObject[] rows = new DynamicObject[details.size()];
        for (int i = 0; i < details.size(); i++) {
            rows[i] = fill(BusinessDataServiceHelper.newDynamicObject(ENTITY), details.get(i));
        }
        SaveServiceHelper.save(rows);
    }

    /**
     * Writes one product: the stored row of the same product code is updated, else a row is added.
     */
    public void updateWhenSourceNotEmpty(FinancingProductDetail detail) {
        // Looks up by bank version and product code; when nothing is found, a fresh row is filled
        // instead.
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, PROPERTIES,
                QFilter.of("bank_version_id = ? and product_code = ?", detail.getBankVersionID(), detail.getProductCode()).toArray());
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        }
        SaveServiceHelper.save(new DynamicObject[]{fill(row, detail)});
    }

    public void deleteByBankVersionID(String bankVersionID) {
        DeleteServiceHelper.delete(ENTITY, QFilter.of("bank_version_id = ?", bankVersionID).toArray());
    }

    /**
     * One page of a bank version's products, all or the one with the given code.
     */
    public Page<FinancingProductDetail> findByBankVersionID(String bankVersionID, String productCode, PageRequest pageRequest) {
        QFilter filter = QFilter.of("bank_version_id = ?", bankVersionID);
        if (StringUtils.isNotEmpty(productCode)) {
            filter.and(new QFilter("product_code", "=", productCode));
        }
        // All matching rows are loaded, sorted by product code, and the page is cut in memory, so
        // the total passed to Page is the full match count.
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, PROPERTIES, filter.toArray(), "product_code asc");
        // Page numbers start at 0. With 25 rows and a page size of 10, page 2 gives from 20 and to
        // 25, so 5 products; page 5 gives from 25 and to 25, an empty page that still reports 25
        // in all.
        int from = Math.min(rows.length, pageRequest.getPageNumber() * pageRequest.getPageSize());
        int to = Math.min(rows.length, from + pageRequest.getPageSize());
        List<FinancingProductDetail> content = new ArrayList<>(to - from);
        for (int i = from; i < to; i++) {
            content.add(toDetail(rows[i]));
        }
        return new Page<>(content, pageRequest, rows.length);
    }

    /**
     * Sets every column except id, so the row keeps whatever id it already has.
     */
    private DynamicObject fill(DynamicObject row, FinancingProductDetail detail) {
        row.set("bank_version_id", detail.getBankVersionID());
        row.set("product_code", detail.getProductCode());
        row.set("product_name", detail.getProductName());
        row.set("currency", detail.getCurrency());
        row.set("buy_price", detail.getBuyPrice());
        row.set("publish_start_date", detail.getPublishStartDate());
        row.set("publish_end_date", detail.getPublishEndDate());
        row.set("redeem_max", detail.getRedeemMax());
        row.set("redeem_min", detail.getRedeemMin());
        row.set("risk_lev", detail.getRiskLev());
        return row;
    }

    /**
     * Each column is read as a string, including the price, the publish dates and the redeem
     * limits.
     */
    private FinancingProductDetail toDetail(DynamicObject row) {
        FinancingProductDetail detail = new FinancingProductDetail();
        detail.setBankVersionID(row.getString("bank_version_id"));
        detail.setProductCode(row.getString("product_code"));
        detail.setProductName(row.getString("product_name"));
        detail.setCurrency(row.getString("currency"));
        detail.setBuyPrice(row.getString("buy_price"));
        detail.setPublishStartDate(row.getString("publish_start_date"));
        detail.setPublishEndDate(row.getString("publish_end_date"));
        detail.setRedeemMax(row.getString("redeem_max"));
        detail.setRedeemMin(row.getString("redeem_min"));
        detail.setRiskLev(row.getString("risk_lev"));
        return detail;
    }
}
