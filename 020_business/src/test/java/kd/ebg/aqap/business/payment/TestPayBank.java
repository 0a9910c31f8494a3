/*
 * Builds a Spring context holding just enough of the host's services for payment code to run
 * against a test bank version, TPAY. start registers the framework classes, adds the plug-in
 * collector as a bean and then refreshes; tests call it in setup and close the returned context in
 * teardown. The collector reports the version's metadata, the base class's additional property
 * items, no logins and two payment services. The two services differ only in batch size, and doBiz
 * of both returns null.
 */
package kd.ebg.aqap.business.payment;

import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import com.google.common.collect.Lists;

import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.desc.PayAtomicBizMetaCollectorImpl;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.services.BankInterfaceRouteService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * A small domestic bank plug-in "TPAY" with a batch payment service (2 a package) and a single one,
 * loaded into BankBundleManager the way the host loads plug-ins. The plug-in is an anonymous class
 * registered here, so that no class path scan takes it for a real bank.
 */
public final class TestPayBank {

    /**
     * The version ID the tests put on every PaymentInfo, and the object_id of the property rows in
     * the duplicate-check test.
     */
    public static final String VERSION = "TPAY";

    /**
     * Base of both services: match accepts every payment and doBiz returns null, so only
     * getBatchSize sets the two apart.
     */
    public abstract static class TestPay implements IPay {
        public EBBankPayResponse doBiz(BankPayRequest request) {
            return null;
        }

        public boolean match(PaymentInfo client) {
            return true;
        }

        public String getDeveloper() {
            return "";
        }

        public String getBizCode() {
            return "";
        }

        public String getBizDesc() {
            return "";
        }
    }

    /**
     * Batch size 2: PackagePayTest expects at most two payments in each package of this service.
     */
    public static class BatchPay extends TestPay {
        public int getBatchSize() {
            return 2;
        }
    }

    /**
     * Batch size 1: each payment of this service goes into a package of its own.
     */
    public static class SinglePay extends TestPay {
        public int getBatchSize() {
            return 1;
        }
    }

    public static AnnotationConfigApplicationContext start() {
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        // addFirst gives this source precedence over the environment's other sources. It sets
        // ebservice.bank.concurrentCount to an empty string.
        spring.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test",
                Collections.<String, Object>singletonMap("ebservice.bank.concurrentCount", "")));
        // These classes are registered one by one rather than found by a scan.
        spring.register(SpringContextUtil.class, GlobalPropertyConfig.class, BankInterfaceRouteService.class,
                BankAcntService.class, ObjectPropertyService.class, PayAtomicBizMetaCollectorImpl.class,
                BankBundleManager.class);
        // The collector becomes a bean named testPayBank, made by calling plugin().
        spring.registerBean("testPayBank", BankMetaDataCollector.class, TestPayBank::plugin);
        // No bean is created until refresh, so every registration above must come before this
        // call.
        spring.refresh();
        return spring;
    }

    private static BankMetaDataCollector plugin() {
        return new BankMetaDataCollector() {
            public BankVersionMetaInfo getBankVersionMetaInfo() {
                // The short name and the version ID are both TPAY, and keyNames holds the single
                // name "Test".
                return BankVersionMetaInfo.builder().bankShortName("TPAY").bankName("Test Pay Bank")
                        .bankVersionID(VERSION).keyNames(Lists.newArrayList("Test")).build();
            }

            public BankPropertyConfig getPropertyConfig() {
                // An anonymous config whose full item list is just the bank's additional items, as
                // the base class gives them.
                return new BankPropertyConfig() {
                    public List<PropertyConfigItem> getAllPropertyConfigItems() {
                        return getBankAddtionalPropertyConfigItems();
                    }
                };
            }

            public List<BankLoginConfig> getBankLoginConfig() {
                return Lists.newArrayList();
            }

            public List<Class<? extends IBankService>> getBizImplClasses() {
                return Lists.newArrayList(BatchPay.class, SinglePay.class);
            }

            public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
                // Returns null rather than an empty list for both kinds of sequence ID creator.
                return null;
            }

            public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
                return null;
            }
        };
    }
}
