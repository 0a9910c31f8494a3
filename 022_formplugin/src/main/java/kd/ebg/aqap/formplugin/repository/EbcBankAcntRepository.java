/*
 * Spring component over aqap_bank_acnt. QueryServiceHelper serves single-field reads and existence
 * checks, while BusinessDataServiceHelper load/loadSingle returns entity objects carrying only the
 * listed fields. Some queries add an enable = "1" filter and others do not, so callers get
 * disabled accounts from those without it.
 */
package kd.ebg.aqap.formplugin.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 银行账户信息表获取方法类
 */
@Component
public class EbcBankAcntRepository {

    private final static String ENTITY_NAME = "aqap_bank_acnt";
    
    /**
     * Selects group.number and reads it back under that same dotted key. It returns "" when no
     * account has this id.
     */
    public String getBankVersionByAcntID(Long bankAcntid) {
        String selectField = "group.number";
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, selectField, new QFilter[]{
                new QFilter("id", "=", bankAcntid)
        });
        if (datas != null && datas.size() != 0) {
            String bankVersioin = (String) ((DynamicObject) datas.get(0)).get(selectField);
            return bankVersioin;
        }
        return "";

    }
    
    /**
     * Only enabled accounts under this bank login number count.
     */
    public boolean exitsAcntByBankLogin(String bankLogin) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("bank_login.number", "=", bankLogin),
                new QFilter("enable", "=", "1"),
        });
    }

    /**
     * True only when an enabled account matches both the bank version number and the currency
     * number.
     */
    public boolean existAcntByBankVersonAndCurrency(String bankVersion, String currency) {
        return QueryServiceHelper.exists(ENTITY_NAME, new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("currency.number", "=", currency),
                new QFilter("enable", "=", "1")
        });
    }

    /**
     * Fetches the account number, currency number and the related group's bank_name for one
     * account id.
     */
    public DynamicObject getAcntByID(Long ID) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "number, currency.number, group.bank_name", new QFilter[]{
                new QFilter("id", "=", ID)
        });
    }

    /**
     * Loaded by account number, with the receipt and note flags, status, enable and custom_id
     * included.
     */
    public DynamicObject getAcntByAccno(String accno) {
        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "number, group, group.bank_name, bank_login, status, enable, custom_id, has_receipt,country,has_note", new QFilter[]{
                new QFilter("number", "=", accno)
        });
    }

    /**
     * Filters by group id rather than group number, and returns enabled accounts only.
     */
    public DynamicObject[] selectByBankVersionIdAndCustomId(Long bankVersionId, String customId) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login", new QFilter[]{
                new QFilter("group.id", "=", bankVersionId),
                new QFilter("custom_id", "=", customId),
                new QFilter("enable", "=", "1")
        });
        return dynamicObjects;
    }

    /**
     * The boolean is written as 1 or 0 to match has_receipt. There is no enable filter, so
     * disabled accounts are included.
     */
    public DynamicObject[] selectByBankVersionAndHasReceipt(String bankVersion, boolean hasReceipt) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login", new QFilter[]{
                new QFilter("group.number", "=", bankVersion),
                new QFilter("has_receipt", "=", hasReceipt ? 1 : 0)});
        return dynamicObjects;
    }

    /**
     * Same receipt mapping as above, keyed by bank login number instead of bank version.
     */
    public DynamicObject[] selectByBankLoginAndHasReceipt(String bankLogin, boolean hasReceipt) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "number, group, bank_login", new QFilter[]{
                new QFilter("bank_login.number", "=", bankLogin),
                new QFilter("has_receipt", "=", hasReceipt ? 1 : 0)});
        return dynamicObjects;
    }
}
