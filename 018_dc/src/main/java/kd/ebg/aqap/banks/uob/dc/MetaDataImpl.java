/*
 * Describes the UOBCN_DC bank version to the framework through template overrides: connection
 * defaults, display names, the login and certificate fields a user fills in, the service classes
 * it offers and its property config. The string constants are the keys under which those fields
 * are registered, so any code that reads the entered values must use the same keys.
 */
package kd.ebg.aqap.banks.uob.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.uob.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.uob.dc.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.uob.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class MetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * The first three keys belong to the plain login fields and the last three to the certificate
     * supplement below.
     */
    public static final String APPLICATION_ID = "appid";
    public static final String API_KEY = "apikey";
    public static final String CLIENT_ID = "clientid";
    public static final String SIGN_KEY = "signkey";
    public static final String SSL_KEY = "sslkey";
    public static final String SIGN_KEY_ALIAS = "sign_key_alias";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTPS");
        // The timeout unit is whatever the template's setter defines; the value is passed through
        // unchanged.
        setTimeOut(3);
        setCharSet("UTF-8");
        // Only relabels the template's address field as the gateway address; the empty resource
        // keys leave these labels untranslated.
        builder().ipName(new MultiLangEnumBridge("网关地址", "", ""))
                .ipDesc(new MultiLangEnumBridge("Api Gateway", "", "")).build();
    }

    @Override
    public void metaDataInit() {
        // Bank name and description load the same resource key, so both always show the same text.
        setBankName(ResManager.loadKDString("大华银行", "MetaDataImpl_1", "ebg-aqap-banks-uob-dc"));
        setBankVersionID("UOBCN_DC");
        setBankShortName("UOBCN");
        setBankVersionName(ResManager.loadKDString("大华银行（中国大陆）直联版", "MetaDataImpl_2", "ebg-aqap-banks-uob-dc"));
        setDescription(ResManager.loadKDString("大华银行", "MetaDataImpl_1", "ebg-aqap-banks-uob-dc"));
        // An empty list here means this version declares no key names.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Each field gets an empty default value and the same two false flags; only the key, label
        // and description differ.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(APPLICATION_ID, new MultiLangEnumBridge("应用程序 ID", "MetaDataImpl_3", "ebg-aqap-banks-uob-dc"), "", false, false)
                        .setDesc(new MultiLangEnumBridge("用于标识调用应用程序的唯一标识符。", "MetaDataImpl_4", "ebg-aqap-banks-uob-dc"))
                , BankLoginConfigUtil.getMlBankLoginConfig(API_KEY, new MultiLangEnumBridge("API 密钥", "MetaDataImpl_5", "ebg-aqap-banks-uob-dc"), "", false, false)
                        .setDesc(new MultiLangEnumBridge("用于确定 API 访问权限的唯一标识符。", "MetaDataImpl_6", "ebg-aqap-banks-uob-dc"))
                , BankLoginConfigUtil.getMlBankLoginConfig(CLIENT_ID, new MultiLangEnumBridge("客户端 ID", "MetaDataImpl_7", "ebg-aqap-banks-uob-dc"), "", false, false)
                        .setDesc(new MultiLangEnumBridge("用于确定用于验证 JWT 签名的证书的唯一标识符。", "MetaDataImpl_8", "ebg-aqap-banks-uob-dc"))
        );
    }

    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // The two certificate entries pass "upload" as the input kind, while the alias entry omits
        // it and sets its second flag to true. Its description says an empty alias falls back to
        // the certificate's first alias.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(SSL_KEY, new MultiLangEnumBridge("SSL证书", "", "ebg-aqap-banks-uob-dc"), "", false, false, "upload")
                        .setDesc(ResManager.loadKDString("用于SSL连接的证书。", "", "ebg-aqap-banks-uob-dc"))
                , BankLoginConfigUtil.getMlBankLoginConfig(SIGN_KEY, new MultiLangEnumBridge("加密证书", "MetaDataImpl_9", "ebg-aqap-banks-uob-dc"), "", false, false, "upload")
                        .setDesc(ResManager.loadKDString("用于对 JWT TOKEN 负载签名的证书。", "MetaDataImpl_10", "ebg-aqap-banks-uob-dc"))
                , BankLoginConfigUtil.getMlBankLoginConfig(SIGN_KEY_ALIAS, new MultiLangEnumBridge("加密证书别名", "", "ebg-aqap-banks-uob-dc"), "", false, true)
                        .setDesc(new MultiLangEnumBridge("如果证书存在多个条目，需要指定别名，为空将默认取证书第一个别名。", "MetaDataImpl_12", "ebg-aqap-banks-uob-dc"))
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the services listed here are offered for this bank version, so a new service class
        // must be added to this list.
        return Lists.newArrayList(BalanceImpl.class, DetailImpl.class, PaymentImpl.class, QueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list leaves batch sequence IDs to the framework, since this version registers
        // no creator of its own.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call builds a new config instance, so callers never share one.
        return new BankBusinessConfig();
    }

}
