/*
 * Declares the bank to the framework: HTTP transport, UTF-8, a timeout of 3, names and version id,
 * then the login parameters and service classes. The login fields userID, userPassword and
 * operatorID are the ones the payment and query services read with getBankParameterValue when they
 * build each request head. HttpUri is a further login field with a default path. getPropertyConfig
 * hands back a new BankBusinessConfig on each call.
 */
package kd.ebg.aqap.banks.tccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.tccb.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.tccb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.tccb.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.banks.tccb.dc.services.payment.inner.InnerBankPayImpl;
import kd.ebg.aqap.banks.tccb.dc.services.payment.outter.OutterBankPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 直连版：XML 报文经 HTTP 发往银行前置机的 HttpUri。
 */
public class TccbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("天津银行", "TccbDcMetaDataImpl_0", "ebg-aqap-banks-tccb-dc"));
        setBankVersionID("TCCB_DC");
        setBankShortName("TCCB");
        setBankVersionName(ResManager.loadKDString("天津银行直连版", "TccbDcMetaDataImpl_1", "ebg-aqap-banks-tccb-dc"));
        setDescription(ResManager.loadKDString("天津银行", "TccbDcMetaDataImpl_0", "ebg-aqap-banks-tccb-dc"));
        // An empty list: no key names are declared.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Each entry gives a key, a label, a hint and a default; only HttpUri has a non-empty
        // default, /corporbank/httpAccess.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("userID", new MultiLangEnumBridge("客户号", "TccbDcMetaDataImpl_2", "ebg-aqap-banks-tccb-dc"), new MultiLangEnumBridge("银行提供", "TccbDcMetaDataImpl_3", "ebg-aqap-banks-tccb-dc"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig("userPassword", new MultiLangEnumBridge("客户密码", "TccbDcMetaDataImpl_4", "ebg-aqap-banks-tccb-dc"), new MultiLangEnumBridge("银行提供", "TccbDcMetaDataImpl_3", "ebg-aqap-banks-tccb-dc"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig("operatorID", new MultiLangEnumBridge("操作员号", "TccbDcMetaDataImpl_5", "ebg-aqap-banks-tccb-dc"), new MultiLangEnumBridge("银行提供", "TccbDcMetaDataImpl_3", "ebg-aqap-banks-tccb-dc"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig("HttpUri", new MultiLangEnumBridge("请求路径", "TccbDcMetaDataImpl_6", "ebg-aqap-banks-tccb-dc"), new MultiLangEnumBridge("银行前置机的请求路径", "TccbDcMetaDataImpl_7", "ebg-aqap-banks-tccb-dc"), "/corporbank/httpAccess")
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Five services: detail, pretreatment, two pay services and one query; InnerBankPayImpl
        // names QueryPayImpl as its query class.
        return Lists.newArrayList(
                DetailImpl.class,
                PretreatmentImpl.class,
                InnerBankPayImpl.class,
                OutterBankPayImpl.class,
                QueryPayImpl.class
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
