/*
 * Creates bank logins and saves their settings rows through the platform's data service helpers.
 * addNew first checks that the bank version exists, then saves a new login row, then saves one
 * settings row per given config under that login's number. update looks up each setting by login
 * number, customer id and setting id, overwriting it when found or creating it when absent. Both
 * paths fill rows through fill, so the columns are written the same way in each.
 */
package kd.ebg.aqap.common.framework.services;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponseBody;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

import org.springframework.stereotype.Service;

/**
 * Creates bank logins (front machine connections) and writes their connection settings, as the
 * business system sends them.
 */
@Service
public class BankLoginConfigOpService {

    private static final String ENTITY_BANK = "aqap_bank";
    private static final String ENTITY_BANK_LOGIN = "aqap_bank_login";
    private static final String ENTITY_BANK_LOGIN_CONFIG = "aqap_bank_login_config";

    /**
     * Adds a bank login of the bank version with the given settings; its id is new and its name is
     * the bank version's name followed by the id.
     */
    public SyncBankLoginResponseBody addNew(List<BankLoginConfig> configs, String bankVersionID, String bankVersionName, String customID) {
        // The bank version id is matched against the number of an aqap_bank row. An unknown id
        // throws before anything is saved.
        DynamicObject bank = BusinessDataServiceHelper.loadSingle(ENTITY_BANK, "id,number,name", QFilter.of("number = ?", bankVersionID).toArray());
        if (bank == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持当前银行[%s]。", "BankLoginConfigOpService_0", "ebg-aqap-common"), bankVersionID));
        }
        // The id is the version id, an underscore and a generated sequence; the name puts the
        // version name in front. For example, version V1 named Bank X gives the number V1_<seq>
        // and the name Bank X_V1_<seq>.
        String bankLoginID = bankVersionID + "_" + Sequence.gen16Sequence();
        String bankLoginName = bankVersionName + "_" + bankLoginID;
        DynamicObject login = BusinessDataServiceHelper.newDynamicObject(ENTITY_BANK_LOGIN);
        login.set("number", bankLoginID);
        login.set("name", bankLoginName);
        login.set("custom_id", customID);
        // The login points at the bank row loaded above. config_type and enable are written as the
        // strings "0" and "1".
        login.set("group", bank);
        login.set("config_type", "0");
        login.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{login});

        // Every settings row repeats the login number and customer id, which are two of the three
        // keys update filters on to find the row again. An empty configs list saves an empty
        // array, leaving the login with no settings.
        List<DynamicObject> rows = new ArrayList<>(configs.size());
        for (BankLoginConfig config : configs) {
            rows.add(fill(BusinessDataServiceHelper.newDynamicObject(ENTITY_BANK_LOGIN_CONFIG), config, bankLoginID, bankVersionID, customID));
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));

        SyncBankLoginResponseBody body = new SyncBankLoginResponseBody();
        body.setBankLoginID(bankLoginID);
        body.setBankLoginName(bankLoginName);
        return body;
    }

    /**
     * Writes the given settings of a bank login; settings it did not have are added.
     */
    public void update(List<BankLoginConfig> configs, String bankLoginID, String customID) {
        List<DynamicObject> rows = new ArrayList<>(configs.size());
        for (BankLoginConfig config : configs) {
            // One query per setting, so n settings mean n lookups. The filter uses all three keys,
            // so a setting saved under a different customer id is not found, and a new row is
            // created instead.
            DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY_BANK_LOGIN_CONFIG, "id,number,bank_config_id,bank_config_value,custom_id",
                    QFilter.of("number = ? and custom_id = ? and bank_config_id = ?", bankLoginID, customID, config.getKey().getBankConfigId()).toArray());
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(ENTITY_BANK_LOGIN_CONFIG);
            }
            // Unlike addNew, the version id here comes from each config's key rather than from a
            // parameter.
            rows.add(fill(row, config, bankLoginID, config.getKey().getBankVersionId(), customID));
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }

    /**
     * Writes every column from the config, overwriting any earlier values on a loaded row. The
     * name column takes the setting's name, not the login's name.
     */
    private DynamicObject fill(DynamicObject row, BankLoginConfig config, String bankLoginID, String bankVersionID, String customID) {
        row.set("number", bankLoginID);
        row.set("bank_config_id", config.getKey().getBankConfigId());
        row.set("bank_config_value", config.getBankConfigValue());
        row.set("name", config.getBankConfigName());
        row.set("bank_version_id", bankVersionID);
        row.set("custom_id", customID);
        row.set("input_type", config.getInputType());
        row.set("nullable", config.isNullable());
        row.set("readonly", config.isReadOnly());
        return row;
    }
}
