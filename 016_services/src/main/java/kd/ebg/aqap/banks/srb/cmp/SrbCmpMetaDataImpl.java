/*
 * Registers the bank's metadata with the framework: TCP transport, a timeout of 3, GBK charset,
 * the bank and version names, an empty key-name list, the service classes and a fresh
 * BankBusinessConfig.
 */
package kd.ebg.aqap.banks.srb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.srb.cmp.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.srb.cmp.services.payment.QryPaymentImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * 上饶银行
 */
public class SrbCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("上饶银行", "SrbCmpMetaDataImpl_0", "ebg-aqap-banks-srb-cmp"));
        setBankVersionID("SRB_CMP");
        setBankShortName("SRB");
        setBankVersionName(ResManager.loadKDString("上饶银行现金管理平台", "SrbCmpMetaDataImpl_1", "ebg-aqap-banks-srb-cmp"));
        setDescription(ResManager.loadKDString("上饶银行", "SrbCmpMetaDataImpl_0", "ebg-aqap-banks-srb-cmp"));
        // An empty list: no key names are declared.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only the payment and payment-query services are registered, so no other business is
        // offered.
        return Lists.newArrayList(PaymentImpl.class, QryPaymentImpl.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
