/*
 * Builds a BankBundleManager from three in-memory bank plug-ins and one collector that declares
 * two business interfaces, runs init, then checks which plug-ins survive and how getImpl resolves
 * an implementation. Only GOOD_1 is expected to register. BAD-1 carries the same implementation
 * and differs only in its version id, and EMPTY has no implementation classes. init is expected to
 * remove the refused plug-ins from the very list passed in.
 */
package kd.ebg.aqap.common.framework.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.google.common.collect.Lists;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.framework.services.BankInterfaceRouteService;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankBundleManagerTest {

    public interface IEcho extends IBankService<String, String, String> {
    }

    /**
     * Declared as a business interface but implemented by no plug-in, so every lookup of it must
     * fail.
     */
    public interface IOther extends IBankService<String, String, String> {
    }

    /**
     * Echoes its request and its match returns true for any input, so matching is never what
     * rejects it.
     */
    public static class EchoImpl implements IEcho {
        public String doBiz(String request) {
            return request;
        }

        public boolean match(String client) {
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

    /** An anonymous class, so that no class path scan takes it for a bank plug-in. */
    private static BankMetaDataCollector plugin(final String versionID, final List<Class<? extends IBankService>> implClasses) {
        return new BankMetaDataCollector() {
            public BankVersionMetaInfo getBankVersionMetaInfo() {
                return BankVersionMetaInfo.builder().bankShortName("TST").bankName("Test Bank")
                        .bankVersionID(versionID).keyNames(Lists.newArrayList("Test")).build();
            }

            public BankPropertyConfig getPropertyConfig() {
                return new BankPropertyConfig() {
                    public List<PropertyConfigItem> getAllPropertyConfigItems() {
                        return Lists.newArrayList();
                    }
                };
            }

            public List<BankLoginConfig> getBankLoginConfig() {
                return Lists.newArrayList();
            }

            public List<Class<? extends IBankService>> getBizImplClasses() {
                return implClasses;
            }

            public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
                // Both sequence-ID creator lists are null, and GOOD_1 is still expected to
                // register with them.
                return null;
            }

            public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
                return null;
            }
        };
    }

    @Test
    public void registersOnlyValidPluginsAndFindsImplementationsByInterface() {
        // Supplies IEcho and IOther as metadata of type AtomicMetaType.BIZ; the test then asks
        // getImpl for each of them.
        AtomicBizMetaCollector interfaces = new AtomicBizMetaCollector() {
            public List<AtomicBizMeta> getAtomicBizMeta() {
                return Lists.newArrayList(AtomicBizMeta.builder().bizInterface(IEcho.class).build(),
                        AtomicBizMeta.builder().bizInterface(IOther.class).build());
            }

            public AtomicMetaType type() {
                return AtomicMetaType.BIZ;
            }
        };
        List<BankMetaDataCollector> plugins = Lists.newArrayList(
                plugin("BAD-1", Lists.<Class<? extends IBankService>>newArrayList(EchoImpl.class)),
                plugin("EMPTY", Collections.<Class<? extends IBankService>>emptyList()),
                plugin("GOOD_1", Lists.<Class<? extends IBankService>>newArrayList(EchoImpl.class)));
        // The global property config is built from nulls and an empty list, and the route service
        // is a fresh instance.
        BankBundleManager manager = new BankBundleManager(new GlobalPropertyConfig(null, Collections.emptyList(), null, null),
                new BankInterfaceRouteService(), plugins, Lists.newArrayList(interfaces));
        manager.init();

        // Three plug-ins went in, and only GOOD_1 is left in the caller's list after init.
        assertEquals(1, plugins.size());
        assertNull(manager.getBankVersionInfo("BAD-1"));
        assertNull(manager.getBankVersionInfo("EMPTY"));
        assertNotNull(manager.getBankMetaDataCollectorImpl("GOOD_1"));
        assertEquals("TST", manager.getBankShortName("GOOD_1"));
        // getImpl is expected to return an instance of the registered class that implements the
        // requested interface.
        assertTrue(manager.getImpl("GOOD_1", IEcho.class, "request") instanceof EchoImpl);
        try {
            // GOOD_1 is registered but has no class implementing IOther, so this lookup ends in
            // EBPreCheckException.
            manager.getImpl("GOOD_1", IOther.class, "request");
            fail("an interface the bank lacks is refused");
        } catch (EBPreCheckException expected) {
            // refused
        }
        try {
            // BAD-1 was refused at init, so even a lookup of an interface its class implements is
            // refused.
            manager.getImpl("BAD-1", IEcho.class, "request");
            fail("an unregistered version is refused");
        } catch (EBPreCheckException expected) {
            // refused
        }
    }
}
