/*
 * Describes this bank integration to the framework, which calls each override. baseConfigInit and
 * metaDataInit set transport settings and display metadata. Two methods add extra basic and login
 * configuration fields. Other overrides list the service classes, supply BankBusinessConfig as the
 * property config, and define how transaction detail records are identified and mapped. The only
 * state is the two public static login field keys.
 */
package kd.ebg.aqap.banks.gxnx.cmp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary.QuerySalaryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.samebank.PayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class GxrcuMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the customer-number login field built in getBankLoginBanksConfig. It is public,
     * static and not final.
     */
    public static String CUSTOM_NO = "custom_no";
    /**
     * Key of the group-number login field, also built in getBankLoginBanksConfig.
     */
    public static String GROUP_NO = "group_no";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("广西农信银行", "GxrcuMetaDataImpl_0", "ebg-aqap-banks-gxnx-cmp"));
        // The version ID "GXNX_CMP" matches the prefix used for keys and resource names in
        // BankBusinessConfig.
        setBankVersionID("GXNX_CMP");
        setBankShortName("GXNX");
        setBankVersionName(ResManager.loadKDString("广西农信银行公网版", "GxrcuMetaDataImpl_1", "ebg-aqap-banks-gxnx-cmp"));
        setDescription(ResManager.loadKDString("广西农信银行", "GxrcuMetaDataImpl_0", "ebg-aqap-banks-gxnx-cmp"));
        // Sets no key names; the list is empty.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // Adds two fields. signPort has an empty default. signProtocol defaults to "HTTP", has an
        // empty description, and is the only one whose fourth argument is true.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                new MultiLangEnumBridge("签名服务端口", "GxrcuMetaDataImpl_2", "ebg-aqap-banks-gxnx-cmp"),
                new MultiLangEnumBridge("签名服务端口", "GxrcuMetaDataImpl_2", "ebg-aqap-banks-gxnx-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                        new MultiLangEnumBridge("签名协议", "GxrcuMetaDataImpl_3", "ebg-aqap-banks-gxnx-cmp"),
                        new MultiLangEnumBridge(), "HTTP", true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Both login fields have an empty default and pass false for both flags. The group number
        // carries its own description text under key GxrcuMetaDataImpl_6.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(CUSTOM_NO,
                new MultiLangEnumBridge("网银客户号", "GxrcuMetaDataImpl_4", "ebg-aqap-banks-gxnx-cmp"),
                new MultiLangEnumBridge("网银客户号", "GxrcuMetaDataImpl_4", "ebg-aqap-banks-gxnx-cmp"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(GROUP_NO,
                        new MultiLangEnumBridge("集团编号", "GxrcuMetaDataImpl_5", "ebg-aqap-banks-gxnx-cmp"),
                        new MultiLangEnumBridge("客户签约集团业务时，由银行营业网银提供。", "GxrcuMetaDataImpl_6",
                                "ebg-aqap-banks-gxnx-cmp"), "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Three service classes are named PayImpl, from the samebank, diffbank and sub packages.
        // Two QueryPayImpl classes come from different packages as well. The imported ones resolve
        // to samebank and querypay, so the others must be written with full package names.
        return Lists
                .newArrayList(BalanceImpl.class, DetailImpl.class,
                        PayImpl.class, kd.ebg.aqap.banks.gxnx.cmp.services.payment.diffbank.PayImpl.class,
                        QueryPayImpl.class, SalaryPayImpl.class, QuerySalaryPayImpl.class,
                        kd.ebg.aqap.banks.gxnx.cmp.services.payment.sub.PayImpl.class,
                        kd.ebg.aqap.banks.gxnx.cmp.services.payment.sub.QueryPayImpl.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the fields in the order accNo, transferDate, hostSeqNb, each typed
        // STRING. Together these three values make up the uniqueness key of a detail record.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transferDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("hostSeqNb", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Returns one rule set under "default". Each entry maps a target name to a source field,
        // for example serialNo is taken from hostSeqNb and Amount from payAmount. These are plain
        // HashMaps, so their iteration order is not defined.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppositeAccount");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "payAmount");
        ruleMap.put("cdFlag", "e");
        ruleMap.put("serialNo", "hostSeqNb");
        result.put("default", ruleMap);
        return result;
    }
}
