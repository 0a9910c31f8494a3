/*
 * Loads three property rows for tenant T100 into the in-memory store, sets that tenant on the
 * request context, starts a Spring context over the property, utils and egf packages, and
 * registers a BankBusinessConfig for bank version FJNXS_DC. It then checks the per-account
 * getters, including the fallback to the account itself, and checks that the KD flag goes from
 * false to true once a row keyed by the bank version is saved. The store and the tenant are set
 * before the Spring refresh, and the config is registered after it, before any getter is asserted.
 */
package kd.ebg.aqap.banks.fjnxs.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;

public class BankBusinessConfigTest {

    /**
     * Two rows belong to account 6222001 (a CIF number and a group account). The third belongs to
     * 6222002 and carries an empty group account value, which is what the fallback assertion
     * relies on.
     */
    private static final String ROWS = "{\"aqap_object_properties\":["
            + "{\"id\":6390,\"custom_id\":\"T100\",\"object_name\":\"BANK_BUSINESS\",\"object_id\":\"6222001\",\"attr_key\":\"fjnx_dc_exclusive_cif_no\",\"attr_value\":\"CIF6390\"},"
            + "{\"id\":6391,\"custom_id\":\"T100\",\"object_name\":\"BANK_BUSINESS\",\"object_id\":\"6222001\",\"attr_key\":\"fjnx_dc_group_account\",\"attr_value\":\"6222000\"},"
            + "{\"id\":6392,\"custom_id\":\"T100\",\"object_name\":\"BANK_BUSINESS\",\"object_id\":\"6222002\",\"attr_key\":\"fjnx_dc_group_account\",\"attr_value\":\"\"}]}";

    @Test
    public void settingsReadPerAccountWithFallbackAndKdFlag() {
        // Clearing before loading means the assertions see only these three rows and not rows left
        // from another test.
        MemoryStore.clear();
        MemoryStore.load(new ByteArrayInputStream(ROWS.getBytes(StandardCharsets.UTF_8)));
        RequestContext context = new RequestContext();
        context.setTenantId("T100");
        // The rows carry custom_id T100, which is the same tenant that is set here.
        RequestContext.set(context);
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
            spring.scan("kd.ebg.aqap.common.framework.properties", "kd.ebg.aqap.common.utils", "kd.ebg.egf");
            spring.refresh();
            BankBusinessConfig config = new BankBusinessConfig();
            config.setBankVersionID("FJNXS_DC");
            GlobalPropertyConfig.getInstance().registryPropertyConfig(config);

            assertEquals("CIF6390", BankBusinessConfig.getExclusiveCifNo("6222001"));
            assertEquals("6222000", BankBusinessConfig.getGroupAccount("6222001"));
            // an empty or unset group account falls back to the account itself
            assertEquals("6222002", BankBusinessConfig.getGroupAccount("6222002"));
            // Account 6222003 has no row at all, so this covers the unset case, while 6222002
            // covers the empty one.
            assertEquals("6222003", BankBusinessConfig.getGroupAccount("6222003"));

            // the KD flag is off by default and read for the bank version as a whole
            assertFalse(BankBusinessConfig.isAddKDFlagToPay());
            DynamicObject flag = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
            flag.set("custom_id", "T100");
            flag.set("object_name", "BANK_BUSINESS");
            flag.set("object_id", "FJNXS_DC");
            flag.set("attr_key", "fjnx_dc_isAddKDFlagToPay");
            flag.set("attr_value", "true");
            // The row is saved after the false assertion, so the same getter reads true without
            // registering the config again.
            SaveServiceHelper.save(new DynamicObject[]{flag});
            assertTrue(BankBusinessConfig.isAddKDFlagToPay());
        }
    }
}
