/*
 * Reads detail extra-field settings from detail_extra_field_r by bank version, number or
 * interface, using query results rather than loaded entity objects, and converts rows into
 * DetailExtraField values. Nothing here writes. findByNumber and findByBankVersionID share the
 * same column list and the transItem mapping, and only findByBankVersionID restricts rows to the
 * current tenant.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.egf.common.utils.DTFactoryUtil;

import org.springframework.stereotype.Component;

@Component
public class DetailExtraFieldRepository {

    /**
     * Only whether any row exists matters here. The selected columns are never read, and no tenant
     * filter applies.
     */
    public boolean hasInterface(String bankVersionID, String detailInterface) {
        String selectProperties = "number,detail_interface,extra_field, custom_id, spare, updatename, modifytime, description";
        // The record number is the version ID and the extra field joined by a pipe, so the
        // interface is matched by its own column within the version.
        QFilter filter = QFilter.of("bank_version_id = ? and detail_interface = ?", bankVersionID, detailInterface);
        DynamicObjectCollection dynamicObject = QueryServiceHelper.query("detail_extra_field_r", selectProperties, filter.toArray());
        if (!dynamicObject.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty list, not null, when no row has the number; when several rows share the
     * number, all of them are returned.
     */
    public List<DetailExtraField> findByNumber(String number) {
        List<DetailExtraField> result = new ArrayList<>();
        String selectProperties = "number,detail_interface,extra_field, custom_id, spare, updatename, modifytime, description";
        QFilter filter = QFilter.of("number = ?", number);

        DynamicObjectCollection dynamicObject = QueryServiceHelper.query("detail_extra_field_r", selectProperties, filter.toArray());
        if (!dynamicObject.isEmpty()) {
            for (int i = 0; i < dynamicObject.size(); i++) {
                DetailExtraField detailExtraField = transItem(dynamicObject.get(i));
                result.add(detailExtraField);
            }
        }
        return result;
    }

    /**
     * Selects only the id column, so the returned row serves only to identify the record.
     */
    public DynamicObject queryOne(String number) {
        QFilter filter = QFilter.of("number=?", number);
        DynamicObjectCollection collection = QueryServiceHelper.query("detail_extra_field_r", "id", filter.toArray());
        if (collection != null && collection.size() == 1) {
            return collection.get(0);
        } else {
            //不存在，或者存在多条记录
            return null;
        }
    }

    /**
     * The tenant id from the current request context is matched against custom_id, so rows saved
     * under other customer ids are left out. This needs a request context to be present.
     */
    public List<DetailExtraField> findByBankVersionID(String bankVersionID) {
        List<DetailExtraField> result = new ArrayList<>();
        String tenantID = RequestContext.get().getTenantId();
        String selectProperties = "number,detail_interface,extra_field, custom_id, spare, updatename, modifytime, description";
        QFilter filter = QFilter.of("bank_version_id=? and custom_id=?", bankVersionID, tenantID);

        DynamicObjectCollection dynamicObject = QueryServiceHelper.query("detail_extra_field_r", selectProperties, filter.toArray());
        if (!dynamicObject.isEmpty()) {
            for (int i = 0; i < dynamicObject.size(); i++) {
                DetailExtraField detailExtraField = transItem(dynamicObject.get(i));
                result.add(detailExtraField);
            }
        }
        return result;
    }

    /**
     * The description column fills the des field, and modifytime is read as a string and parsed
     * with DTFactoryUtil. The bank version is not selected, so it stays unset.
     */
    private DetailExtraField transItem(DynamicObject dynamicObject) {
        DetailExtraField detailExtraField = new DetailExtraField();
        detailExtraField.setCustom_id(dynamicObject.getString("custom_id"));
        detailExtraField.setDetail_interface(dynamicObject.getString("detail_interface"));
        detailExtraField.setExtra_field(dynamicObject.getString("extra_field"));
        detailExtraField.setModifytime(DTFactoryUtil.parseDateTime(dynamicObject.getString("modifytime")));
        detailExtraField.setNumber(dynamicObject.getString("number"));
        detailExtraField.setSpare(dynamicObject.getString("spare"));
        detailExtraField.setUpdatename(dynamicObject.getString("updatename"));
        detailExtraField.setDes(dynamicObject.getString("description"));
        return detailExtraField;
    }
}
