/*
 * Registers the bank channel's metadata with the framework: communication defaults, display names,
 * the front-end and login parameters users fill in, the service classes for each business, the
 * sequence-ID creators and the rule for telling detail records apart. baseConfigInit and
 * metaDataInit set state on the inherited template. getBankFrontConfig then reads that state
 * through getMlIpName, getMlIpDesc and the inherited host, timeout and charset fields. The login
 * keys declared as constants are the names other code uses to read the values back, as BalanceImpl
 * does with "custId".
 */
package kd.ebg.aqap.banks.nbb.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.NBB_OPA_Batch_SeqID_Creator;
import kd.ebg.aqap.banks.nbb.opa.services.NBB_OPA_SeqID_Creator;
import kd.ebg.aqap.banks.nbb.opa.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.nbb.opa.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.nbb.opa.services.detail.TodayDetaillmpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.BatchPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.QryBatchPayImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.AttachmentUploadImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.QryTTPayImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.TTPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.QrySinglePayImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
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

public class NbbOpaMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of the bank login parameters built in getBankLoginBanksConfig; the string values, not
     * the field names, are what gets stored and later looked up.
     */
    public static final String appId = "appId";
    public static final String openPubKey = "open_pub_key";
    public static final String customerPriKey = "customer_pri_key";
    //网银客户号
    public static final String customerId = "custId";
    public static final String corpCode = "corpCode";

    @Override
    public void baseConfigInit() {
        /**
         * 请求地址，通信协议，超时设置，字符
         */
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        this.setCharSet("UTF-8");

        // The name and description registered here are what getBankFrontConfig later shows for the
        // "ip" field through getMlIpName and getMlIpDesc.
        this.builder().ipName(new MultiLangEnumBridge("开放平台请求路径", "NbbOpaMetaDataImpl_0", "ebg-aqap-banks-nbb-opa"))
                .ipDesc("沙箱环境为 https://sandbox.open.nbcb.com:8443/api/javan" +
                        "生产环境为 https://open.nbcb.com:8443/api/java")
                .build();
    }

    @Override
    public void metaDataInit() {
        /**
         * 银行基础信息
         */
        //银行对外公布名称
        setBankName(ResManager.loadKDString("宁波银行财资系统", "NbbOpaMetaDataImpl_1", "ebg-aqap-banks-nbb-opa"));
        //全局唯一性id
        setBankVersionID("NBB_OPA");
        //银行名称简称
        setBankShortName("NBB");
        //前置机显示名称
        setBankVersionName(ResManager.loadKDString("宁波银行财资系统", "NbbOpaMetaDataImpl_1", "ebg-aqap-banks-nbb-opa"));
        //银行描述
        setDescription(ResManager.loadKDString("宁波银行财资系统", "NbbOpaMetaDataImpl_1", "ebg-aqap-banks-nbb-opa"));

        // 银行/前置机私钥清单
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Three front-end settings: the ip field is capped at 100 characters and timeout is
        // restricted to integers. Their current values come from the inherited host, timeout and
        // charset fields.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", getMlIpName(), getMlIpDesc(), host, false, false).set2MaxLength(100),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("超时设置(单位：分钟)", "NbbOpaMetaDataImpl_3", "ebg-aqap-banks-nbb-opa"), String.valueOf(timeout), false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "NbbOpaMetaDataImpl_4", "ebg-aqap-banks-nbb-opa"), charset, true, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Five login parameters: the three text values default to empty strings, and the two key
        // entries use the "upload" variant rather than plain text entry.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(customerId, new MultiLangEnumBridge("网银客户号", "NbbOpaMetaDataImpl_5", "ebg-aqap-banks-nbb-opa"), new MultiLangEnumBridge("银行提供", "NbbOpaMetaDataImpl_6", "ebg-aqap-banks-nbb-opa"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(corpCode, new MultiLangEnumBridge("单位代码", "NbbOpaMetaDataImpl_7", "ebg-aqap-banks-nbb-opa"), new MultiLangEnumBridge("银行提供", "NbbOpaMetaDataImpl_6", "ebg-aqap-banks-nbb-opa"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(appId, new MultiLangEnumBridge("应用密钥", "NbbOpaMetaDataImpl_8", "ebg-aqap-banks-nbb-opa"), new MultiLangEnumBridge("银行提供", "NbbOpaMetaDataImpl_6", "ebg-aqap-banks-nbb-opa"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(openPubKey, new MultiLangEnumBridge("开放平台公钥", "NbbOpaMetaDataImpl_9", "ebg-aqap-banks-nbb-opa"), "", false, true, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(customerPriKey, new MultiLangEnumBridge("商户私钥", "NbbOpaMetaDataImpl_10", "ebg-aqap-banks-nbb-opa"), "", false, true, "upload")
        );

    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each listed class provides one business of the channel: balance and transaction details,
        // single, batch and overseas TT payments with their status queries, overseas pretreatment
        // and attachment upload.
        List<Class<? extends IBankService>> list = Lists.newArrayList(
                //余额查询
                BalanceImpl.class,
                //历史交易明细
                HisDetailImpl.class,
                //当日交易明细
                TodayDetaillmpl.class,
                //批量付款
                BatchPaymentImpl.class,
                //单笔付款查询
                QrySinglePayImpl.class,
                //批量付款查询
                QryBatchPayImpl.class,
                //单笔付款
                SinglePaymentImpl.class,
                //境外业务预处理
                PretreatmentImpl.class,
                //境外TT付款信息查询
                QryTTPayImpl.class,
                //境外TT付款
                TTPaymentImpl.class,
                //交易附件上送
                AttachmentUploadImpl.class
        );
        return list;
    }

    /**
     * 获取批次号重载类
     *
     * @return
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Only one creator class is registered for batch numbers; the detail sequence-ID creator
        // below is registered the same way.
        return Lists.newArrayList(
                NBB_OPA_Batch_SeqID_Creator.class
        );
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(
                NBB_OPA_SeqID_Creator.class
        );
    }

    /**
     * 扩展账户属性
     *
     * @return
     */
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig on every call, which is how the per-account unit code
        // item joins this channel's account properties.
        return new BankBusinessConfig();
    }


    /**
     * 明细的唯一key规则
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the key fields in insertion order. Here serialId alone forms a
        // detail's unique key and is compared as a string.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("serialId", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
