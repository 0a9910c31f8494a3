/*
 * Fills the in-memory store with two bank versions and their currency codes. It then checks that
 * CurrencyUtils.convert2Bank turns an ISO currency code into the code used by the given bank
 * version.
 */
package kd.ebg.aqap.common.framework.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.orm.store.MemoryStore;

public class CurrencyUtilsTest {

    @Before
    public void fillStore() {
        // $refs ties aqap_bank_currency.bank_version to aqap_bank ids, so currency rows 1 and 2
        // belong to ABC_DC and row 3 belongs to JLB_CMS.
        String data = "{\"$refs\":{\"aqap_bank_currency\":{\"bank_version\":\"aqap_bank\"}},"
                + "\"aqap_bank\":[{\"id\":1,\"number\":\"ABC_DC\"},{\"id\":2,\"number\":\"JLB_CMS\"}],"
                + "\"aqap_bank_currency\":[{\"id\":1,\"number\":\"CNY\",\"bank_currency\":\"01\",\"bank_version\":1},"
                + "{\"id\":2,\"number\":\"USD\",\"bank_currency\":\"14\",\"bank_version\":1},"
                + "{\"id\":3,\"number\":\"CNY\",\"bank_currency\":\"RMB\",\"bank_version\":2}]}";
        MemoryStore.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
    }

    @After
    public void clearStore() {
        // Clearing after each test keeps these rows from carrying over into later loads of the
        // shared store.
        MemoryStore.clear();
    }

    @Test
    public void mapsIsoCodesToTheBankVersionsOwnCodes() {
        // Lower-case "cny" is expected to match the CNY row, so the ISO code is compared
        // regardless of case. The same CNY gives "01" or "RMB" depending on the version.
        assertEquals("01", CurrencyUtils.convert2Bank("cny", "ABC_DC", "T100"));
        assertEquals("RMB", CurrencyUtils.convert2Bank("CNY", "JLB_CMS", "T100"));
        assertEquals("14", CurrencyUtils.convert2Bank("USD", "ABC_DC", "T100"));
        // a currency the bank has no code for is sent as its ISO code
        assertEquals("HKD", CurrencyUtils.convert2Bank("HKD", "ABC_DC", "T100"));
    }
}
