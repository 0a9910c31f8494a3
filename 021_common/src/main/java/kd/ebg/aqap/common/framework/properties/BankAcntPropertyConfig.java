/*
 * Declares the account-level settings for bank accounts: account type, whether electronic receipts
 * are enabled, and the payroll unit number. Its config ID is "NAN", so
 * GlobalPropertyConfig.getKey(item) rejects these items without an object ID, and the static
 * helpers read values per account number. Each helper turns any lookup failure into a fixed
 * fallback, so callers never see an exception.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLang;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

import org.springframework.stereotype.Component;

@Component
public class BankAcntPropertyConfig implements PropertyConfig {


    /**
     * Returns display names in the same order as the codes, so names and values line up by index.
     */
    public static List<String> getAccountTypeNameList(List<String> itemList) {
        List<String> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLang.getAccountType(item));
        }
        return accountTypeList;
    }

    /**
     * Used for both the source names and the source values, so the two lists cannot drift apart.
     */
    private static List<String> getAccountTypeList() {
        return Lists.newArrayList("normal", "caizi", "vcp", "fixed", "cash_pool", "notice", "vitual", "multilevel");
    }

    /**
     * Exactly one value is required, and it defaults to "normal".
     */
    static final PropertyConfigItem ACC_NO_TYPE = PropertyConfigItem.builder()
            .key("bank_accType")
            .mlName(new MultiLangEnumBridge("账户类别", "BankAcntPropertyConfig_0", "ebg-aqap-common"))
            .mlDesc(new MultiLangEnumBridge("账户类别(普通类、财资类、定期户等)", "BankAcntPropertyConfig_1", "ebg-aqap-common"))
            .sourceNames(getAccountTypeNameList(getAccountTypeList()))
            .sourceValues(getAccountTypeList())
            .defaultValues(Lists.newArrayList("normal"))
            .minValueNum(1)
            .maxValueNum(1)
            .mustInput(true)
            .build();

    /**
     * Boolean item that takes exactly one value, is checked by the shared true/false checker and
     * defaults to the shared false default.
     */
    static final PropertyConfigItem HAS_RECEIPT = PropertyConfigItem.builder()
            .key("has_receipt")
            .mlName(new MultiLangEnumBridge("电子回单账号", "BankAcntPropertyConfig_2", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否启用该账号的回单功能",
                    "BankAcntPropertyConfig_3", "ebg-aqap-common")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .minValueNum(1)
            .maxValueNum(1)
            .checkers(Lists.newArrayList(trueFalseChecker))
            .mustInput(true)
            .build();

    /**
     * Has no default, and no value count or mustInput is set, so an account may leave it empty.
     */
    static final PropertyConfigItem COMPNO = PropertyConfigItem.builder()
            .key("compNo")
            .mlName(new MultiLangEnumBridge("代发工资业务的'单位编号'（银行提供）",
                    "BankAcntPropertyConfig_4", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资业务的'单位编号'（银行提供）",
                    "BankAcntPropertyConfig_4", "ebg-aqap-common")))
            .defaultValues(null)
            .build();

    /**
     * Returned as a new list on each call, so callers cannot reorder this array through the
     * returned list.
     */
    public static PropertyConfigItem[] CONFIG_ITEMS = {
            ACC_NO_TYPE,
            HAS_RECEIPT,
            COMPNO
    };

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        return Lists.newArrayList(CONFIG_ITEMS);
    }

    @Override
    public String getPropertyConfigID() {
        // "NAN" makes GlobalPropertyConfig.getKey(item) throw, so these values must be read with
        // an account number as the object ID.
        return "NAN";
    }

    @Override
    public PropertyName getPropertyName() {
        return PropertyName.BANK_BUSINESS;
    }

    @Override
    public String getConfigName() {
        return ResManager.loadKDString("账号配置", "BankAcntPropertyConfig_5", "ebg-aqap-common");
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("账号通用配置", "BankAcntPropertyConfig_6", "ebg-aqap-common");
    }

    /**
     * Any failure falls back to "normal", the same as the item's default.
     */
    public static String getAccType(String accNo) {
        try {
            String objectID = ACC_NO_TYPE.getCurrentValueWithObjectID(accNo);
            return objectID;
        } catch (Exception e) {
            return "normal";
        }
    }

    /**
     * Only a case-insensitive "true" enables receipts; any other value or any failure gives false.
     */
    public static boolean isReceiptAccNo(String accNo) {
        try {
            boolean aTrue = HAS_RECEIPT.getCurrentValueWithObjectID(accNo).equalsIgnoreCase("true");
            return aTrue;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Returns null on failure, so callers must handle a missing unit number.
     */
    public static String getCompNO(String accNo) {
        try {
            String currentValueWithObjectID = COMPNO.getCurrentValueWithObjectID(accNo);
            return currentValueWithObjectID;
        } catch (Exception e) {
            return null;
        }
    }


}
