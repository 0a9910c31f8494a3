// Stand-in for the gateway framework's bank account service, over the account repository
// (entity "aqap_bank_acnt").
package kd.ebg.egf.common.framework.service.acnt;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;

@Service
public class BankAcntService {
    private static final BankAcntService INSTANCE = new BankAcntService();

    public static BankAcntService getInstance() {
        return INSTANCE;
    }

    /**
     * The tenant's account of that number, or null.
     */
    public BankAcnt selectByCustomIDAndAccNo(String accNo, String customID) {
        return BankAcntRepository.getInstance().findByAccNoAndCustomID(accNo, customID);
    }

    /**
     * The tenant's account of that number when it is enabled, else null.
     */
    public BankAcnt selectEnableByCustomIDAndAccNo(String accNo, String customID) {
        BankAcnt acnt = selectByCustomIDAndAccNo(accNo, customID);
        if (acnt == null) {
            return null;
        }
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_bank_acnt", "enable", new QFilter[]{
                new QFilter("number", "=", accNo), new QFilter("custom_id", "=", customID), new QFilter("enable", "=", "1")});
        return row == null ? null : acnt;
    }

    /**
     * The account of that number of the tenant of the current request.
     */
    public BankAcnt selectByAccNo(String accNo) {
        EBContext context = EBContext.getContext();
        return selectByCustomIDAndAccNo(accNo, context == null ? null : context.getCustomID());
    }

    /**
     * The tenant's accounts held under that bank login.
     */
    public List<BankAcnt> getNotDeleteAcntByBankLoginIDAndCustomID(String bankLoginID, String customID) {
        List<BankAcnt> result = new ArrayList<>();
        for (BankAcnt acnt : BankAcntRepository.getInstance().findByCustomID(customID)) {
            if (bankLoginID != null && bankLoginID.equals(acnt.getBankLoginId())) {
                result.add(acnt);
            }
        }
        return result;
    }

    /**
     * Whether the bank version of the tenant's bank login maps that ISO currency.
     */
    public boolean currencySupported(String currency, String bankLoginID, String customID) {
        BankLoginKey loginKey = new BankLoginKey();
        loginKey.setBankLoginId(bankLoginID);
        loginKey.setCustomId(customID);
        BankLogin login = BankLoginRepository.getInstance().findById(loginKey);
        if (login == null) {
            return false;
        }
        BankCurrencyKey key = new BankCurrencyKey();
        key.setBankVersionId(login.getBankVersionId());
        key.setIsoCode(currency);
        key.setCustomID(customID);
        return BankCurrencyRepository.getInstance().existsById(key);
    }

    /**
     * Removes the account of that number of the tenant of the current request.
     */
    public void deleteByAccNo(String accNo) {
        EBContext context = EBContext.getContext();
        DeleteServiceHelper.delete("aqap_bank_acnt", new QFilter[]{new QFilter("number", "=", accNo),
                new QFilter("custom_id", "=", context == null ? null : context.getCustomID())});
    }
}
