package kd.ebg.aqap.formplugin.repository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 前置机信息表获取方法类
 */
@Component
public class EbcBankLoginRepository {

    private final static String ENTITY_NAME = "aqap_bank_login";

    /**
     * The login of that number, enabled or not; null when there is none.
     */
    public DynamicObject getBankLoginByBankLoginID(String bankLoginID) {
        // Looked up by number, with no enable or tenant filter, unlike the lookups below.
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "id, number, name, group, enable, config_type, custom_id",
                new QFilter[]{new QFilter("number", "=", bankLoginID)});
    }

    /**
     * The number of the login with that id, or an empty string when there is none.
     */
    public String getBankLoginNumberByID(Long id) {
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, "number", new QFilter[]{new QFilter("id", "=", id)});
        // Empty rather than null, so callers can test isEmpty.
        return datas.isEmpty() ? "" : datas.get(0).getString("number");
    }

    /**
     * The bank version (group number) of the login with that id, or an empty string when there is
     * none.
     */
    public String getBankVersionByBankLoginID(Long id) {
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, "group.number", new QFilter[]{new QFilter("id", "=", id)});
        return datas.isEmpty() ? "" : datas.get(0).getString("group.number");
    }

    /**
     * The current tenant's enabled logins of the bank version.
     */
    public DynamicObject[] getEnableBankLoginByBankVersionID(String bankVersion) {
        // Only the current tenant's logins. Enabled is stored as the text "1".
        return BusinessDataServiceHelper.load(ENTITY_NAME, "id, number, name, config_type", new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("enable", "=", "1"),
                new QFilter("custom_id", "=", RequestContext.get().getTenantId())
        });
    }

    /**
     * The numbers of the current tenant's enabled logins of the bank version that are not
     * exclusive (config_type "0"), which can be the master of an exclusive login.
     */
    public List<String> getEnableMasterBankLoginIDsByBankVersionID(String bankVersion) {
        // config_type "0" marks a login that is not exclusive. Other values are left out.
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, "number", new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("enable", "=", "1"),
                new QFilter("config_type", "=", "0"),
                new QFilter("custom_id", "=", RequestContext.get().getTenantId())
        });
        // In query order; an empty list when none match.
        List<String> result = new ArrayList<>(datas.size());
        for (DynamicObject data : datas) {
            result.add(data.getString("number"));
        }
        return result;
    }
}
