// Stand-in for the gateway framework's repository of exclusive bank logins, over the host ORM's
// entity "aqap_bank_login_rel" (master_number, config_type = business type, exclusive_number,
// custom_id).
package kd.ebg.egf.common.repository.bank.login;

import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

@Component
public class BankLoginRelRepository {
    static final String ENTITY = "aqap_bank_login_rel";
    static final String FIELDS = "id,master_number,config_type,exclusive_number,custom_id";

    public DynamicObject findByMasterNumber(String masterNumber) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, FIELDS,
                new QFilter[]{new QFilter("master_number", "=", masterNumber)});
    }

    public DynamicObject findByConfigTypeAndMasterNumber(String configType, String masterNumber) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, FIELDS, new QFilter[]{
                new QFilter("config_type", "=", configType), new QFilter("master_number", "=", masterNumber)});
    }

    public DynamicObjectCollection findByConfigTypeAndMasterNumberIn(String configType, List<String> masterNumbers) {
        return QueryServiceHelper.query(ENTITY, FIELDS, new QFilter[]{
                new QFilter("config_type", "=", configType), new QFilter("master_number", "in", masterNumbers)});
    }

    public void save(String masterNumber, String configType, String exclusiveNumber) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        row.set("master_number", masterNumber);
        row.set("config_type", configType);
        row.set("exclusive_number", exclusiveNumber);
        RequestContext rc = RequestContext.get();
        row.set("custom_id", rc == null ? null : rc.getTenantId());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    public void deleteByExclusiveNumber(String exclusiveNumber) {
        DeleteServiceHelper.delete(ENTITY, new QFilter[]{new QFilter("exclusive_number", "=", exclusiveNumber)});
    }
}
