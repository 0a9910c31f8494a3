/*
 * Loads one detail_extra_field_r row into the memory store and checks DetailExtraFieldRepository's
 * lookups, both by version and interface and by record number.
 */
package kd.ebg.aqap.common.model.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

import kd.bos.orm.store.MemoryStore;

public class DetailExtraFieldRepositoryTest {

    @After
    public void clearStore() {
        MemoryStore.clear();
    }

    /** A record is numbered by bank version and extra field; its interface is found within its version. */
    @Test
    public void interfaceWithFieldIsFoundByVersionAndInterface() {
        // The number joins version and field with "|", matching the row's bank_version_id and
        // extra_field.
        String data = "{\"detail_extra_field_r\":[{\"id\":1,\"number\":\"JLB_CMS|payer_bank\",\"bank_version_id\":\"JLB_CMS\","
                + "\"detail_interface\":\"200110\",\"extra_field\":\"payer_bank\"}]}";
        MemoryStore.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
        DetailExtraFieldRepository repository = new DetailExtraFieldRepository();
        assertTrue(repository.hasInterface("JLB_CMS", "200110"));
        // The same interface code under another version is not found, so the version takes part in
        // the match.
        assertFalse(repository.hasInterface("NBB_OPA", "200110"));
        // findByNumber returns a list, and the single loaded row is its first element.
        assertEquals("200110", repository.findByNumber("JLB_CMS|payer_bank").get(0).getDetail_interface());
    }
}
