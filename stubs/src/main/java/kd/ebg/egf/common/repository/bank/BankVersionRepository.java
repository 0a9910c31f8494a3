// Stand-in for the gateway framework's repository of bank versions, over the host ORM's entity
// "aqap_bank" (number = bank version id, name, bank_name, bank_type, enable "1"/"0").
package kd.ebg.egf.common.repository.bank;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

@Component
public class BankVersionRepository {
    static final String ENTITY = "aqap_bank";
    private static final BankVersionRepository INSTANCE = new BankVersionRepository();

    public static BankVersionRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject loadDynamicObjectByBankVersionID(String bankVersionID) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{new QFilter("number", "=", bankVersionID)});
    }

    public DynamicObject loadDynamicObjectByID(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject[] loadEnableDynamicObjects() {
        return BusinessDataServiceHelper.load(ENTITY, "", new QFilter[]{new QFilter("enable", "=", "1")});
    }
}
