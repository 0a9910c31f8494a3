// Stand-in for the gateway framework's repository of tenants, over the host ORM's entity
// "aqap_tenants" (custom_no, name).
package kd.ebg.egf.common.repository.tenant;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.tenant.Tenants;
import kd.ebg.egf.common.repository.BeanRows;

@Component
public class TenantRespository {
    static final String ENTITY = "aqap_tenants";

    public Tenants findByCustomNo(String customNo) {
        return BeanRows.toBean(row(customNo), Tenants.class, null);
    }

    /** Inserts the tenant, or updates the row with its number. */
    public void save(Tenants tenant) {
        DynamicObject row = row(tenant.getCustomNo());
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        }
        BeanRows.toRow(tenant, row, null);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static DynamicObject row(String customNo) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{new QFilter("custom_no", "=", customNo)});
    }
}
