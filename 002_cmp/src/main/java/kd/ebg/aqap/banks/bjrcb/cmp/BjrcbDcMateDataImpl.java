/*
 * Supplies the framework metadata for bank version BJRCB_CMP: the localized names, four extra
 * login settings, the service classes to register, the property configuration, the TCP and GB18030
 * channel settings, and the fields that identify a unique transaction detail. Each override
 * returns a freshly built value, and the version ID matches the literal returned by
 * BankBusinessConfig.getBankVersionID. The GB18030 charset set here is the same encoding Packer
 * uses when it measures and frames request bodies.
 */
package kd.ebg.aqap.banks.bjrcb.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.bjrcb.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.bjrcb.cmp.services.payment.CompanyPayImpl;
import kd.ebg.aqap.banks.bjrcb.cmp.services.payment.CompanyPayQueryImpl;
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

public class BjrcbDcMateDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void metaDataInit() {

        setBankName(ResManager.loadKDString("北京农村商业银行", "BjrcbDcMateDataImpl_0", "ebg-aqap-banks-bjrcb-cmp"));
        // Same literal as BankBusinessConfig.getBankVersionID; the two must stay equal for this
        // metadata and that property configuration to describe one version.
        setBankVersionID("BJRCB_CMP"); 
        setBankShortName("BJRCB");
        setBankVersionName(ResManager.loadKDString("北京农村商业银行现金管理平台版", "BjrcbDcMateDataImpl_1", "ebg-aqap-banks-bjrcb-cmp"));
        setDescription(ResManager.loadKDString("北京农商银行现金管理平台", "BjrcbDcMateDataImpl_2", "ebg-aqap-banks-bjrcb-cmp"));
        // No key names are declared for this bank version.
        setKeyNames(Lists.newArrayList()); 
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {

        // Four extra login settings: signPort defaults to "20010", CorpNo and OpNo default to
        // empty, and signProtocol defaults to "TCP". signProtocol is the only entry whose first
        // boolean flag is true.
        return Lists.newArrayList(

                BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                        new MultiLangEnumBridge("明细文件传输端口", "BjrcbDcMateDataImpl_3", "ebg-aqap-banks-bjrcb-cmp"),
                        new MultiLangEnumBridge("银企通通讯平台明细文件传输端口", "BjrcbDcMateDataImpl_4", "ebg-aqap-banks-bjrcb-cmp"), "20010",false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("CorpNo",
                        new MultiLangEnumBridge("企业机构编号", "BjrcbDcMateDataImpl_5", "ebg-aqap-banks-bjrcb-cmp"),
                        new MultiLangEnumBridge("银企通通讯平台企业机构编号", "BjrcbDcMateDataImpl_6", "ebg-aqap-banks-bjrcb-cmp"), "",false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("OpNo",
                        new MultiLangEnumBridge("操作员编号", "BjrcbDcMateDataImpl_7", "ebg-aqap-banks-bjrcb-cmp"),
                        new MultiLangEnumBridge("银企通通讯平台操作员编号。", "BjrcbDcMateDataImpl_8", "ebg-aqap-banks-bjrcb-cmp"), "",false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                        new MultiLangEnumBridge("交易明细文件通讯协议。", "BjrcbDcMateDataImpl_9", "ebg-aqap-banks-bjrcb-cmp"),
                        new MultiLangEnumBridge("交易明细文件通讯协议。", "BjrcbDcMateDataImpl_9", "ebg-aqap-banks-bjrcb-cmp"), "TCP",true, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these four services are registered: balance, detail, company payment and payment
        // query.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                CompanyPayImpl.class,
                CompanyPayQueryImpl.class
                );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No custom batch sequence ID creators are registered, so the list is empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No custom detail sequence ID creators are registered.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on each call rather than cached.
        return new BankBusinessConfig();
    }

    @Override
    public void baseConfigInit() {
        // 通讯协议
        this.setExchangeProtocol("TCP");
        setTimeOut(3);
        // GB18030 matches the encoding Packer uses to count request bytes, so the framed length
        // stays consistent with the bytes actually sent.
        setCharSet("GB18030");
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the uniqueness key is built from accNo, tr_acdt,
        // host_serial_no, crdr_flag and amt in that order, and each is compared as a string.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType()); 
        result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType()); 
        result.put("crdr_flag", DetailUniqueTypeEnum.STRING.getType());
        result.put("amt", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Detail queries are declared to support multiple currencies.
        return true;
    }

}
