/*
 * Registers this bank version with the framework. baseConfigInit sets the connection settings,
 * metaDataInit sets names and IDs, and the rest list the six services the framework may route to,
 * the one front-proxy login field and the property config.
 */
package kd.ebg.aqap.banks.jxnsb.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.QryPaymentImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary.QrySalPaymentImpl;
import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary.SalaryPaymentImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 江西农商银行
 */
public class JxnsbCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        // Exchange is over TCP with timeout value 3, and messages use the GBK charset.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("江西农商银行", "JxnsbCmpMetaDataImpl_0", "ebg-aqap-banks-jxnsb-cmp"));
        // JXNSB_CMP is the version ID, and JXNSB the short name.
        setBankVersionID("JXNSB_CMP");
        setBankShortName("JXNSB");
        setBankVersionName(ResManager.loadKDString("江西农商银行现金管理平台", "JxnsbCmpMetaDataImpl_1", "ebg-aqap-banks-jxnsb-cmp"));
        setDescription(ResManager.loadKDString("江西农商银行", "JxnsbCmpMetaDataImpl_0", "ebg-aqap-banks-jxnsb-cmp"));
        // No key names are declared; the list is empty.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The list covers balance, detail, single payment with its query, and salary payment with
        // its query.
        return Lists.newArrayList(BalanceImpl.class, DetailImpl.class, PaymentImpl.class, QryPaymentImpl.class,
                SalaryPaymentImpl.class, QrySalPaymentImpl.class);
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // One front-proxy port field, described as needed for salary payments. It is built with an
        // empty string, false and true as the remaining arguments.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                new MultiLangEnumBridge("代理服务端口号", "JxnsbCmpMetaDataImpl_2", "ebg-aqap-banks-jxnsb-cmp"),
                new MultiLangEnumBridge("代发工资业务所需。", "JxnsbCmpMetaDataImpl_3", "ebg-aqap-banks-jxnsb-cmp"), "", false, true));
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is built on every call.
        return new BankBusinessConfig();
    }
}
