// Stand-in for the gateway framework's repository of the currencies a bank version supports, over
// the host ORM's entity "aqap_bank_currency" (number = ISO code, bank_version = the bank version
// row of "aqap_bank", custom_id; "admin" rows hold for every tenant).
package kd.ebg.egf.common.repository.currency;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;

@Component
public class BankCurrencyRepository {
    static final String ENTITY = "aqap_bank_currency";
    private static final BankCurrencyRepository INSTANCE = new BankCurrencyRepository();

    public static BankCurrencyRepository getInstance() {
        return INSTANCE;
    }

    public boolean existsById(BankCurrencyKey key) {
        return QueryServiceHelper.exists(ENTITY, new QFilter[]{
                new QFilter("bank_version.number", "=", key.getBankVersionId()),
                new QFilter("number", "=", key.getIsoCode()),
                new QFilter("custom_id", "=", key.getCustomID())});
    }

    public DynamicObject findByID(long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{new QFilter("id", "=", id)});
    }
}
