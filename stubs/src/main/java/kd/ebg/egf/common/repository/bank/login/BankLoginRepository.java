// Stand-in for the gateway framework's repository of bank logins, over the host ORM's entity
// "aqap_bank_login" (number = bank login id, name, alias, custom_id, group = the bank version row
// of "aqap_bank", config_type, enable "1"/"0", has_note "1" for a login that serves notes).
package kd.ebg.egf.common.repository.bank.login;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;

@Component
public class BankLoginRepository {
    static final String ENTITY = "aqap_bank_login";
    private static final BankLoginRepository INSTANCE = new BankLoginRepository();

    public static BankLoginRepository getInstance() {
        return INSTANCE;
    }

    public List<BankLogin> findAllByCustomerID(String customID) {
        return load(new QFilter("custom_id", "=", customID));
    }

    public BankLogin findById(BankLoginKey key) {
        List<BankLogin> found = load(new QFilter("number", "=", key.getBankLoginId()),
                new QFilter("custom_id", "=", key.getCustomId()));
        return found.isEmpty() ? null : found.get(0);
    }

    public BankLogin findEnableByBankLoginIdAndCustomId(String bankLoginID, String customID) {
        List<BankLogin> found = load(new QFilter("number", "=", bankLoginID),
                new QFilter("custom_id", "=", customID), new QFilter("enable", "=", "1"));
        return found.isEmpty() ? null : found.get(0);
    }

    public List<BankLogin> findNoteLoginByCustomerIDAndEnable(String customID, String enable) {
        return load(new QFilter("custom_id", "=", customID), new QFilter("enable", "=", enable),
                new QFilter("has_note", "=", "1"));
    }

    private static List<BankLogin> load(QFilter... filters) {
        List<BankLogin> out = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "", filters)) {
            out.add(toBean(row));
        }
        return out;
    }

    private static BankLogin toBean(DynamicObject row) {
        BankLoginKey key = new BankLoginKey();
        key.setBankLoginId(row.getString("number"));
        key.setCustomId(row.getString("custom_id"));
        BankLogin login = new BankLogin();
        login.setKey(key);
        login.setBankLoginName(row.getString("name"));
        login.setBankLoginAlias(row.getString("alias"));
        login.setBankVersionId(row.getString("group.number"));
        login.setBankVersionName(row.getString("group.name"));
        login.setBankName(row.getString("group.bank_name"));
        login.setConfigType(row.getString("config_type"));
        login.setEnable(row.getString("enable"));
        return login;
    }
}
