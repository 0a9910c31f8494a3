/*
 * Registers this bank version with the framework. It sets the base exchange settings, the names
 * and version, the single login field, the services offered and the property config. The services
 * are same-bank payment, its status query and the salary query. No batch or detail sequence
 * creators are supplied, so empty lists are returned for both.
 */
package kd.ebg.aqap.banks.fjhxb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.fjhxb.dc.services.payment.salary.SalaryQueryImpl;
import kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank.PaymentImpl;
import kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank.QueryPayImpl;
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
 * 福建海峡银行
 */
public class FjhxbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the login field. QueryPayImpl reads the same key through
     * RequestContextUtils.getBankParameterValue when it builds its URI.
     */
    public static final String userPassword = "userPassword";

    @Override
    public void baseConfigInit() {
        // Sets the HTTP exchange, a timeout of 3 and the GBK charset for this bank version.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("福建海峡银行", "FjhxbDcMetaDataImpl_0", "ebg-aqap-banks-fjhxb-dc"));
        setBankVersionID("FJHXB_DC");
        setBankShortName("FJHXB");
        setBankVersionName(ResManager.loadKDString("福建海峡银行直联版", "FjhxbDcMetaDataImpl_1", "ebg-aqap-banks-fjhxb-dc"));
        setDescription(ResManager.loadKDString("福建海峡银行", "FjhxbDcMetaDataImpl_0", "ebg-aqap-banks-fjhxb-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("海峡银行", "FjhxbDcMetaDataImpl_2", "ebg-aqap-banks-fjhxb-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // One login field, keyed userPassword, with an empty default; set2password marks it as a
        // password field.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(userPassword,
                new MultiLangEnumBridge("用户密码", "FjhxbDcMetaDataImpl_3", "ebg-aqap-banks-fjhxb-dc"),
                new MultiLangEnumBridge("银行提供", "FjhxbDcMetaDataImpl_4", "ebg-aqap-banks-fjhxb-dc"),
                "").set2password());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these three services are registered for this version.
        return Lists.newArrayList(
                PaymentImpl.class,
                QueryPayImpl.class,
                SalaryQueryImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Both creator lists are empty, since this version has no creators of its own.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is made on each call. Its items and getters are static, so all
        // instances read the same settings.
        return new BankBusinessConfig();
    }
}
