// Stand-in for the gateway framework's service of bank login configuration values (entity
// "aqap_bank_login_config") and numbering.
package kd.ebg.egf.common.framework.service;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;
import kd.ebg.egf.common.model.proxy.BankLoginProxyConfig;
import kd.ebg.egf.common.repository.bank.config.BankLoginProxyConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;

@Service
public class BankLoginConfigService {

    /**
     * The stored values of the bank login: key, value and field name.
     */
    public List<BankLoginConfigKVN> getBankLoginConfigKVNList(String bankLoginID, String customID) {
        List<BankLoginConfigKVN> result = new ArrayList<>();
        for (DynamicObject row : BankLoginConfigRepository.getInstance().findByBankLoginIDAndCustomID(bankLoginID, customID)) {
            BankLoginConfigKVN kvn = new BankLoginConfigKVN();
            kvn.setBankConfigID(row.getString("bank_config_id"));
            kvn.setBankConfigValue(row.getString("bank_config_value"));
            kvn.setBankConfigName(row.getString("name"));
            result.add(kvn);
        }
        return result;
    }

    /**
     * Whether the tenant reaches its bank logins through a proxy.
     */
    public boolean isProxy(String customID, String bankLoginID) {
        BankLoginProxyConfig proxy = BankLoginProxyConfigRepository.getInstance().findById(customID);
        return proxy != null && proxy.getProxyHost() != null && !proxy.getProxyHost().trim().isEmpty();
    }

    /**
     * The number of the tenant's next bank login of that bank version: one more than the highest N
     * among its logins numbered "bankVersion-N".
     */
    public Integer getMaxVersionValue(String bankVersion, String customID) {
        Pattern pattern = Pattern.compile(Pattern.quote(bankVersion) + "-(\\d+)");
        int max = 0;
        for (BankLogin login : BankLoginRepository.getInstance().findAllByCustomerID(customID)) {
            String id = login.getKey() == null ? null : login.getKey().getBankLoginId();
            Matcher matcher = id == null ? null : pattern.matcher(id);
            if (matcher != null && matcher.matches()) {
                max = Math.max(max, Integer.parseInt(matcher.group(1)));
            }
        }
        return max + 1;
    }
}
