// Stand-in for the gateway framework's repository of bank accounts, over the host ORM's entity
// "aqap_bank_acnt" (number = account no, name = account name, iso_currency = currency, the other
// bean properties under their snake-case names; enable, has_receipt, has_note are "1"/"0").
package kd.ebg.egf.common.repository.acnt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.BeanRows;

@Component
public class BankAcntRepository {
    static final String ENTITY = "aqap_bank_acnt";
    private static final Map<String, String> COLUMNS = new HashMap<>();
    private static final BankAcntRepository INSTANCE = new BankAcntRepository();

    static {
        COLUMNS.put("accNo", "number");
        COLUMNS.put("accName", "name");
        COLUMNS.put("currency", "iso_currency");
    }

    public static BankAcntRepository getInstance() {
        return INSTANCE;
    }

    public BankAcnt findByAccNoAndCustomID(String accNo, String customID) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, "",
                new QFilter[]{new QFilter("number", "=", accNo), new QFilter("custom_id", "=", customID)});
        return BeanRows.toBean(row, BankAcnt.class, COLUMNS);
    }

    public List<BankAcnt> findByCustomID(String customID) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "",
                new QFilter[]{new QFilter("custom_id", "=", customID)});
        return BeanRows.toBeans(rows, BankAcnt.class, COLUMNS);
    }

    public DynamicObject findById(Long id) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{new QFilter("id", "=", id)});
    }

    public int countAcnt() {
        return count(null);
    }

    public int countReceiptAcnt() {
        return count(new QFilter("has_receipt", "=", "1"));
    }

    public int countNoteAcnt() {
        return count(new QFilter("has_note", "=", "1"));
    }

    private int count(QFilter extra) {
        QFilter enabled = new QFilter("enable", "=", "1");
        QFilter[] filters = extra == null ? new QFilter[]{enabled} : new QFilter[]{enabled, extra};
        return QueryServiceHelper.query(ENTITY, "id", filters).size();
    }
}
