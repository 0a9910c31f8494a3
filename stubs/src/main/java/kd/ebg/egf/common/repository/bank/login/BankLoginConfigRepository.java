// Stand-in for the gateway framework's repository of bank login config values, over the host
// ORM's entity "aqap_bank_login_config" (number = bank login id, bank_config_id = key,
// bank_config_value, name, bank_version_id, custom_id, config_type, input_type, nullable,
// readonly), as the bank login screens write it.
package kd.ebg.egf.common.repository.bank.login;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

@Component
public class BankLoginConfigRepository {
    static final String ENTITY = "aqap_bank_login_config";
    private static final BankLoginConfigRepository INSTANCE = new BankLoginConfigRepository();

    public static BankLoginConfigRepository getInstance() {
        return INSTANCE;
    }

    /** The login's stored values; a null tenant matches any tenant. */
    public DynamicObject[] findByBankLoginIDAndCustomID(String bankLoginID, String customID) {
        return BusinessDataServiceHelper.load(ENTITY, "", filters(bankLoginID, customID, null));
    }

    public DynamicObject findByBankLoginIDAndCustomIDAndBankConfigID(String bankLoginID, String customID, String bankConfigID) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", filters(bankLoginID, customID, bankConfigID));
    }

    public void deleteByBankLoginIDAndCustomID(String bankLoginID, String customID) {
        DeleteServiceHelper.delete(ENTITY, filters(bankLoginID, customID, null));
    }

    public void delete(String bankLoginID, String configType) {
        DeleteServiceHelper.delete(ENTITY,
                new QFilter[]{new QFilter("number", "=", bankLoginID), new QFilter("config_type", "=", configType)});
    }

    private static QFilter[] filters(String bankLoginID, String customID, String bankConfigID) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("number", "=", bankLoginID));
        if (customID != null) {
            filters.add(new QFilter("custom_id", "=", customID));
        }
        if (bankConfigID != null) {
            filters.add(new QFilter("bank_config_id", "=", bankConfigID));
        }
        return filters.toArray(new QFilter[0]);
    }
}
