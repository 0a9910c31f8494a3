/*
 * Registers the Huishang Bank direct-link version HSB_DC with the framework. baseConfigInit fixes
 * HTTP, a timeout of 3 and GBK. metaDataInit sets the names and the version ID. The login adds a
 * corporate number field and a front-end proxy port, whose default is 2313. Six service classes
 * are listed as pay and query pairs for company payments, allocations and salaries. No sequence ID
 * creators are supplied, and properties come from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.hsb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.hsb.dc.service.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.hsb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.hsb.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary.SalaryQueryPayImpl;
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
 * 徽商银行直联版：HTTP 表单提交，GBK，报文为 "00" + XML；代发文件经前置代理上传。
 */
public class HsbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("徽商银行", "HsbDcMetaDataImpl_0", "ebg-aqap-banks-hsb-dc"));
        // Must equal BankBusinessConfig.getBankVersionID().
        setBankVersionID("HSB_DC");
        setBankShortName("HSB");
        setBankVersionName(ResManager.loadKDString("徽商银行直联版", "HsbDcMetaDataImpl_1", "ebg-aqap-banks-hsb-dc"));
        setDescription(ResManager.loadKDString("徽商银行", "HsbDcMetaDataImpl_0", "ebg-aqap-banks-hsb-dc"));
        // The key names list is left empty.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * The extra login field is stored under the key CORP_NO with an empty default.
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The status queries send the corporate number of the bank login.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("CORP_NO",
                new MultiLangEnumBridge("企业编号", "HsbDcMetaDataImpl_2", "ebg-aqap-banks-hsb-dc"),
                new MultiLangEnumBridge("银行分配的企业编号", "HsbDcMetaDataImpl_3", "ebg-aqap-banks-hsb-dc"), "", false, false));
    }

    /**
     * The proxy port is stored under frontProxy_Port and defaults to "2313".
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // Salary payment files pass through the front-end proxy.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                new MultiLangEnumBridge("代理程序端口号", "HsbDcMetaDataImpl_4", "ebg-aqap-banks-hsb-dc"),
                new MultiLangEnumBridge("使用代发工资时需要搭建代理程序", "HsbDcMetaDataImpl_5", "ebg-aqap-banks-hsb-dc"), "2313", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each payment class is followed by the query class for the same business.
        return Lists.newArrayList(
                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,
                AllocationPayImpl.class,
                AllocationQueryPayImpl.class,
                SalaryPayImpl.class,
                SalaryQueryPayImpl.class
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
