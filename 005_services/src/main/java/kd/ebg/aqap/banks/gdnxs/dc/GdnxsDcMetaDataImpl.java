/*
 * Registers the Guangdong rural credit direct-link bank version GDNXS_DC with the framework.
 * baseConfigInit fixes the transport: HTTP, a timeout of 3 and the GBK charset. metaDataInit sets
 * the names and the version ID, all loaded from one resource bundle. The bank login asks for a
 * single masked user password. Five payment service classes handle the work, no sequence ID
 * creators are supplied, and properties come from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.gdnxs.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.other.QryOtherPayImpl;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.same.QrySamePayImpl;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.same.SamePaymentImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 广东农信
 */
public class GdnxsDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * This is the key of the only bank login field; getBankLoginBanksConfig registers it under
     * this name.
     */
    public static final String userPassword = "userPassword";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("广东农信", "GdnxsDcMetaDataImpl_0", "ebg-aqap-banks-gdnxs-dc"));
        // The version ID keys this bank version.
        setBankVersionID("GDNXS_DC");
        setBankShortName("GDNXS");
        setBankVersionName(ResManager.loadKDString("广东农信直联版", "GdnxsDcMetaDataImpl_1", "ebg-aqap-banks-gdnxs-dc"));
        setDescription(ResManager.loadKDString("广东农信", "GdnxsDcMetaDataImpl_0", "ebg-aqap-banks-gdnxs-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("广东农信", "GdnxsDcMetaDataImpl_0", "ebg-aqap-banks-gdnxs-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The field starts with an empty default, and set2password makes it a password field.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(userPassword,
                new MultiLangEnumBridge("用户密码", "GdnxsDcMetaDataImpl_2", "ebg-aqap-banks-gdnxs-dc"),
                new MultiLangEnumBridge("银行提供", "GdnxsDcMetaDataImpl_3", "ebg-aqap-banks-gdnxs-dc"),
                "").set2password());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Pretreatment comes first, followed by the same-bank pay and query pair and then the
        // other-bank pay and query pair.
        return Lists.newArrayList(
                PretreatmentImpl.class,
                SamePaymentImpl.class,
                QrySamePayImpl.class,
                OtherPaymentImpl.class,
                QryOtherPayImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Both creator lists are empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new instance.
        return new BankBusinessConfig();
    }
}
