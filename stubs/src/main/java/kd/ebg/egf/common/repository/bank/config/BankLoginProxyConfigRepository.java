// Stand-in for the gateway framework's repository of the proxy a tenant's bank logins are reached
// through, over the host ORM's entity "aqap_bank_login_proxy_config" (custom_id, proxy_host,
// proxy_port).
package kd.ebg.egf.common.repository.bank.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.proxy.BankLoginProxyConfig;
import kd.ebg.egf.common.repository.BeanRows;

public class BankLoginProxyConfigRepository {
    static final String ENTITY = "aqap_bank_login_proxy_config";
    private static final BankLoginProxyConfigRepository INSTANCE = new BankLoginProxyConfigRepository();

    public static BankLoginProxyConfigRepository getInstance() {
        return INSTANCE;
    }

    /** The tenant's proxy, or null when it has none. */
    public BankLoginProxyConfig findById(String customID) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, "",
                new QFilter[]{new QFilter("custom_id", "=", customID)});
        return BeanRows.toBean(row, BankLoginProxyConfig.class, null);
    }
}
