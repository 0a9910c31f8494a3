// Stand-in for a bank plug-in that no folder of this project holds: the services of account cancel and
// balance reconciliation (IApply, IBalanceStatement, IBalanceReconciliation, IQueryBalanceReconciliation)
// for bank version PAB_OPA, speaking to stubs.bank.demo.DemoBankServer.
package kd.ebg.aqap.banks.demo;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * An example bank plug-in for the services no bank folder implements: the online cancel of an
 * account agreement and the balance reconciliation (statements, feedback, feedback result). It takes
 * the bank version PAB_OPA, one of those the cancel service serves, and speaks a small JSON protocol
 * over HTTP (see DemoMessages).
 */
public class DemoMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(1);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("示例银行", "DemoMetaDataImpl_0", "ebg-aqap-banks-demo"));
        setBankVersionID("PAB_OPA");
        setBankShortName("PAB");
        setBankVersionName(ResManager.loadKDString("示例银行开放平台", "DemoMetaDataImpl_1", "ebg-aqap-banks-demo"));
        setDescription(ResManager.loadKDString("示例银行开放平台", "DemoMetaDataImpl_1", "ebg-aqap-banks-demo"));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(
                CancelApplyImpl.class,
                BalanceStatementImpl.class,
                BalanceReconciliationImpl.class,
                QueryBalanceReconciliationImpl.class
        );
    }

    /** Only the settings every bank has. */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankPropertyConfig() {
            @Override
            public List<PropertyConfigItem> getAllPropertyConfigItems() {
                return getBankAddtionalPropertyConfigItems();
            }
        };
    }
}
