// Stand-in for the gateway framework's bank login service, over the bank login repositories
// (entities "aqap_bank_login" and "aqap_bank_login_rel").
package kd.ebg.egf.common.framework.service.bank;

import java.util.List;

import org.springframework.stereotype.Service;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.model.bank.login.BankLoginRel;
import kd.ebg.egf.common.repository.BeanRows;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

@Service
public class BankLoginService {
    private static final String DETAIL_CONFIG_TYPE = "detail";
    private static final BankLoginService INSTANCE = new BankLoginService();

    public static BankLoginService getInstance() {
        return INSTANCE;
    }

    public List<BankLogin> getByCustomId(String customID) {
        return BankLoginRepository.getInstance().findAllByCustomerID(customID);
    }

    /**
     * The tenant's bank logins; a deleted login is gone from the store.
     */
    public List<BankLogin> getNotDeleteByCustomId(String customID) {
        return getByCustomId(customID);
    }

    public BankLogin getByCustomIdAndLoginId(String customID, String bankLoginID) {
        BankLoginKey key = new BankLoginKey();
        key.setCustomId(customID);
        key.setBankLoginId(bankLoginID);
        return BankLoginRepository.getInstance().findById(key);
    }

    /**
     * The current tenant's bank logins reserved for transaction details.
     */
    public List<BankLoginRel> getAllDetailBankLoginRel() {
        RequestContext context = RequestContext.get();
        QFilter[] filters = context == null
                ? new QFilter[]{new QFilter("config_type", "=", DETAIL_CONFIG_TYPE)}
                : new QFilter[]{new QFilter("config_type", "=", DETAIL_CONFIG_TYPE), new QFilter("custom_id", "=", context.getTenantId())};
        return BeanRows.toBeans(BusinessDataServiceHelper.load("aqap_bank_login_rel", "", filters), BankLoginRel.class, null);
    }
}
