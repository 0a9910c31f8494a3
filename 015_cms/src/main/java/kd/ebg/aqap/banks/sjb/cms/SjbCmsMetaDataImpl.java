/*
 * Registers the SJB_CMS bank version with the framework. It sets the connection basics (TCP, GBK
 * charset, a timeout of 3), the display names and the front proxy login settings. It also lists
 * the service classes that handle balance, detail and payment requests, and the field rules used
 * to identify and number transaction detail records. The framework reads these values by calling
 * the overridden methods. Apart from the public key constants, the class holds no state.
 */
package kd.ebg.aqap.banks.sjb.cms;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.sjb.cms.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.sjb.cms.services.detail.DetailImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.salary.SalaryQueryPayImpl;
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

public class SjbCmsMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Setting key names exposed as public constants; waiting4Data and frontProxy_timeOut are the
     * keys of two of the front proxy settings built below.
     */
    public static final String UploadDir = "UploadDir";
    public static final String DownloadDir = "DownloadDir";
    public static final String waiting4Data = "waiting4Data";
    public static final String frontProxy_timeOut="frontProxy_timeOut";

    @Override
    public void baseConfigInit() {

        // The protocol, timeout and charset set here are connection defaults for this bank
        // version; the unit of the timeout value is not given in this code.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");

    }

    @Override
    public void metaDataInit() {

        setBankName(ResManager.loadKDString("盛京银行", "SjbCmsMetaDataImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]));
        setBankVersionID("SJB_CMS");
        setBankShortName("SJB");
        setBankVersionName(ResManager.loadKDString("盛京银行直联版", "SjbCmsMetaDataImpl_1", "ebg-aqap-banks-sjb-cms", new Object[0]));
        setDescription(ResManager.loadKDString("盛京银行", "SjbCmsMetaDataImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]));
        setKeyNames(Lists.newArrayList());

    }

    /**
     * Five proxy settings. The IP and port may be left empty, and the protocol is fixed at HTTP
     * and read-only. The timeout defaults to 5, must be an integer and is labelled in minutes. The
     * stream-read wait interval defaults to 500 and is labelled in milliseconds.
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_ip", new MultiLangEnumBridge("金蝶代理服务器IP地址", "SjbCmsMetaDataImpl_2","ebg-aqap-banks-sjb-cms")).set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port", new MultiLangEnumBridge("金蝶代理服务器端口号", "SjbCmsMetaDataImpl_3","ebg-aqap-banks-sjb-cms")).set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol", new MultiLangEnumBridge("金蝶代理服务通讯协议", "SjbCmsMetaDataImpl_6","ebg-aqap-banks-sjb-cms"), "HTTP").set2ReadOnly(),
                BankLoginConfigUtil.getMlBankLoginConfig(frontProxy_timeOut, new MultiLangEnumBridge("金蝶代理服务超时设置（分钟）", "SjbCmsMetaDataImpl_5", "ebg-aqap-banks-sjb-cms"), "5", false, true).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig(waiting4Data, new MultiLangEnumBridge("流读取过程中等待间隔(ms)。", "SjbCmsMetaDataImpl_4","ebg-aqap-banks-sjb-cms"), "500", false, false)
        );
    }

    /**
     * Ten service classes: historical and current balance, detail, a submit class and a
     * status-query class for each of company, salary and allocation payments, and payment
     * pretreatment.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                HisBalanceImpl.class,
                TodayBalanceImpl.class,
                DetailImpl.class,
                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,
                SalaryPayImpl.class,
                SalaryQueryPayImpl.class,
                AllocationPayImpl.class,
                AllocationQueryPayImpl.class,
                PretreatmentImpl.class
        );
    }

    /**
     * No custom batch or detail sequence ID creators are registered; this list and the one below
     * are both empty.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Returns a new BankBusinessConfig on every call; its version ID, SJB_CMS, matches the one set
     * in metaDataInit.
     */
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }


    /**
     * Five detail fields make up a detail record's identity, and each is compared as a string. The
     * LinkedHashMap keeps them in insertion order, from the account number first to the amount
     * last.
     */
    public Map<String, String> getDetailUniqueRule(){
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType());
        result.put("crdr_flag", DetailUniqueTypeEnum.STRING.getType());
        result.put("amt", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * Holds a single rule set under the key "default". Each entry maps a standard detail attribute
     * to a field name; for example, transDate maps to tr_acdt and Amount to amt. Key case differs
     * between entries ("Amount" against "accNo"), so lookups must match it exactly.
     */
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "e");
        ruleMap.put("transDate", "tr_acdt");
        ruleMap.put("Amount", "amt");
        ruleMap.put("cdFlag", "nCDFG");
        ruleMap.put("serialNo", "serialNo");
        result.put("default", ruleMap);
        return result;
    }
    /**
     * Returns true, so this version declares that its detail queries support more than one
     * currency.
     */
    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }
}
