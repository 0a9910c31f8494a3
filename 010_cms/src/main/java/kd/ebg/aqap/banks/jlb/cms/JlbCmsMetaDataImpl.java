/*
 * Describes the bank connector to the framework: its transport settings, display names, the
 * service classes it offers, and the login and front-proxy fields users fill in. The template
 * calls baseConfigInit and metaDataInit to set state, then reads the getters to register the six
 * service implementations and build configuration forms. No batch or detail sequence-ID creators
 * are supplied, and property items come from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.jlb.cms;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.jlb.cms.services.detail.DetailImpl;
import kd.ebg.aqap.banks.jlb.cms.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.jlb.cms.services.payment.company.QryCompanyPaymentImpl;
import kd.ebg.aqap.banks.jlb.cms.services.payment.salary.QrySalPaymentImpl;
import kd.ebg.aqap.banks.jlb.cms.services.payment.salary.SalaryPaymentImpl;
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
 * 吉林银行
 */
public class JlbCmsMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the test-date login field, public so code that reads that setting uses the same
     * string as the field defined below.
     */
    public static final String SIGNDATE4TEST = "signDate4Test";

    @Override
    public void baseConfigInit() {
        // Transport is TCP, the timeout value is 3 in the template's unit, and messages are
        // encoded in GB18030.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("吉林银行", "JlbCmsMetaDataImpl_0", "ebg-aqap-banks-jlb-cms"));
        this.setBankVersionID("JLB_CMS");
        this.setBankShortName("JLB");
        this.setBankVersionName(ResManager.loadKDString("吉林银行现金管理平台", "JlbCmsMetaDataImpl_1", "ebg-aqap-banks-jlb-cms"));
        this.setDescription(ResManager.loadKDString("吉林银行", "JlbCmsMetaDataImpl_0", "ebg-aqap-banks-jlb-cms"));
        // No key names are declared; an empty list rather than null is set.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                CompanyPaymentImpl.class,
                QryCompanyPaymentImpl.class,
                QrySalPaymentImpl.class,
                SalaryPaymentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns an empty list, so no batch sequence-ID creator classes are registered here; the
        // detail getter below does the same.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is built on each call, and it carries only the inherited additional
        // items.
        return new BankBusinessConfig();
    }


    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // Two front-proxy fields: the proxy port, defaulting to 2313 and described as needed for
        // salary payment or transaction detail, and a hidden timeout defaulting to 5.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port", new MultiLangEnumBridge("金蝶代理程序端口号", "JlbCmsMetaDataImpl_2", "ebg-aqap-banks-jlb-cms"),
                new MultiLangEnumBridge("使用代发工资或交易明细时需要搭建代理程序", "JlbCmsMetaDataImpl_3", "ebg-aqap-banks-jlb-cms"), "2313", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_timeOut", new MultiLangEnumBridge("超时设置", "JlbCmsMetaDataImpl_4", "ebg-aqap-banks-jlb-cms"), "5").setHidden(true));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Single login field, empty by default, whose label asks for it only when the bank's test
        // server date differs from the system date, for salary result detail queries.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(SIGNDATE4TEST, new MultiLangEnumBridge("银行测试系统日期", "JlbCmsMetaDataImpl_5", "ebg-aqap-banks-jlb-cms"), new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时设置，代发工资结果明细查询需要，正式环境留空。", "JlbCmsMetaDataImpl_6", "ebg-aqap-banks-jlb-cms"), "", false, true).set2Date8());
    }
}
