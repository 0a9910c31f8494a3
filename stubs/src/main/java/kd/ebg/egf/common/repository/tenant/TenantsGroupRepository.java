// Stand-in for the gateway framework's repository of tenant groups, over the host ORM's entity
// "aqap_tenant_group" (id, number, name).
package kd.ebg.egf.common.repository.tenant;

import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.tenant.TenantGroup;
import kd.ebg.egf.common.repository.BeanRows;

@Component
public class TenantsGroupRepository {
    static final String ENTITY = "aqap_tenant_group";

    public List<TenantGroup> findAll() {
        return BeanRows.toBeans(BusinessDataServiceHelper.load(ENTITY, "", new QFilter[0]), TenantGroup.class, null);
    }
}
