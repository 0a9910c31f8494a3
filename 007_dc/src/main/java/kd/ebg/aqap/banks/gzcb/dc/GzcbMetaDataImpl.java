/*
 * Registers this bank version, GZCB_DC, with the framework. It supplies the transport settings,
 * bank identity, the login fields a user fills in, five service classes, the property config, and
 * the rules for identifying and mapping transaction detail records. Its string keys are shared
 * with the rest of the connector; for example, uri is read back by
 * GZCBEBankDataHelper.configConnection. The class holds only constants, and each method builds and
 * returns a new list or map.
 */
package kd.ebg.aqap.banks.gzcb.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.gzcb.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.gzcb.dc.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.gzcb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.gzcb.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class GzcbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector{

    /**
     * These are the keys under which bank parameters are stored and looked up. uri is also used by
     * the helper to read the front-end URL.
     */
    public static final String uri = "uri";
    public static final String userID = "userID";
    public static final String userPWD = "userPWD";

    @Override
    public void baseConfigInit() {
        // Sets HTTP transport, a timeout value of 3, and the GBK charset used when encoding
        // request bytes.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("广州银行","GzcbMetaDataImpl_0","ebg-aqap-banks-gzcb-dc",new Object[0]));
        setBankVersionID("GZCB_DC");
        setBankShortName("GZCB");
        setBankVersionName(ResManager.loadKDString("广州银行直联版","GzcbMetaDataImpl_1","ebg-aqap-banks-gzcb-dc",new Object[0]));
        setDescription(ResManager.loadKDString("广州银行","GzcbMetaDataImpl_0","ebg-aqap-banks-gzcb-dc",new Object[0]));
        // No key names are registered for this version.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // uri defaults to /corbankexpress/httpAccess, signPort has an empty default, and
        // signProtocol defaults to TCP. signProtocol is the only entry passed true as the first
        // flag.
        List<BankLoginConfig> list = Lists.newArrayList();
        //前置机 URL
        list.add(BankLoginConfigUtil.getMlBankLoginConfig(uri,
                new MultiLangEnumBridge("前置机url", "GzcbMetaDataImpl_2", "ebg-aqap-banks-gzcb-dc"),
                "/corbankexpress/httpAccess", false, false));
        list.add(BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                new MultiLangEnumBridge("签名端口号", "GzcbMetaDataImpl_3", "ebg-aqap-banks-gzcb-dc"),
                "", false, false));
        list.add(BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                new MultiLangEnumBridge("签名协议", "GzcbMetaDataImpl_4", "ebg-aqap-banks-gzcb-dc"),
                "TCP", true, false));
        return list;
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Both entries have empty defaults and the same hint key, GzcbMetaDataImpl_6, which is
        // shared rather than duplicated. userPWD is additionally marked through set2password.
        List<BankLoginConfig> list = Lists.newArrayList();
        // 用户 ID
        list.add(BankLoginConfigUtil.getMlBankLoginConfig(userID,
                new MultiLangEnumBridge("用户登录ID", "GzcbMetaDataImpl_5", "ebg-aqap-banks-gzcb-dc"),
                new MultiLangEnumBridge("银行提供", "GzcbMetaDataImpl_6", "ebg-aqap-banks-gzcb-dc"),
                ""
                ));

        // 用户密码
        list.add(BankLoginConfigUtil.getMlBankLoginConfig(userPWD,
                new MultiLangEnumBridge("用户银企直连密码。", "GzcbMetaDataImpl_7", "ebg-aqap-banks-gzcb-dc"),
                new MultiLangEnumBridge("银行提供", "GzcbMetaDataImpl_6", "ebg-aqap-banks-gzcb-dc"),
                "").set2password()
                );

        return list;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Five service classes are registered: balance, detail, payment, payment query and
        // pretreatment. The signature requires each of them to implement IBankService.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPayImpl.class,
                PretreatmentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creators are registered, and getDetailSeqIDClasses below is
        // likewise empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the rule fields are read as accNo, JYSJ, ZJLS,
        // JDFX, JYJE. All five are typed STRING, including the amount JYJE, and the capacity of 16
        // holds them without resizing.
        Map<String, String> result = new LinkedHashMap<String, String>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType()); //账号
        result.put("JYSJ", DetailUniqueTypeEnum.STRING.getType()); //交易时间
        result.put("ZJLS", DetailUniqueTypeEnum.STRING.getType()); //日志流水
        result.put("JDFX", DetailUniqueTypeEnum.STRING.getType()); //借贷方向
        result.put("JYJE", DetailUniqueTypeEnum.STRING.getType()); //交易金额
        return result;
    }

    /**
     * 指定银行的明细的字段映射
     *
     * @return
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Keys are the framework's field names and values are this bank's detail field names, all
        // under a single "default" rule. accNo and transDate map to themselves, and the other four
        // map to DFZH, JYJE, JDFX and ZJLS.
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>(16);
        Map<String, String> ruleMap = new HashMap<String, String>(16);
        ruleMap.put("accNo", "accNo");//账号
        ruleMap.put("oppAccNo", "DFZH");//对方账号
        ruleMap.put("transDate", "transDate");//交易日期
        ruleMap.put("Amount", "JYJE");//金额
        ruleMap.put("cdFlag", "JDFX");//借贷方向,D/C, Debit/Credit(借/贷)。
        ruleMap.put("serialNo", "ZJLS");//交易流水号
        result.put("default", ruleMap);
        return result;
    }
}
