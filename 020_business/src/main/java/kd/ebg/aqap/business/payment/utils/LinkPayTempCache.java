/*
 * Memoizes bank lookups for one context: bank accounts by number, the bank keyword list, and
 * currency codes converted to bank codes. Each getter answers from its map or list when it can,
 * and otherwise calls the backing service and keeps the result. isSameBank uses the keyword list
 * to decide whether the payer and payee banks match. clear empties all three stores so the factory
 * can discard the cache.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class LinkPayTempCache
{
    private Map<String, BankAcnt> bankAcntMap = new HashMap(16);
    private List<String> bankKeyWords = new ArrayList(16);

    private Map<String, String> bankCurrencyMap = new HashMap(16);

    public void clear() {
        this.bankAcntMap.clear();
        this.bankKeyWords.clear();
        this.bankCurrencyMap.clear();
    }

    /**
     * Only non-null accounts are stored, so an unknown account number is looked up in
     * BankAcntService again on every call.
     */
    public BankAcnt getBankAcnt(String accNo)
    {
        if (this.bankAcntMap.containsKey(accNo)) {
            return (BankAcnt)this.bankAcntMap.get(accNo);
        }
        BankAcntService bankAcntService = BankAcntService.getInstance();
        BankAcnt bankAcnt = bankAcntService.selectByAccNo(accNo);
        if (bankAcnt != null) {
            this.bankAcntMap.put(accNo, bankAcnt);
        }
        return bankAcnt;
    }

    /**
     * True when the names are equal ignoring case or the payee name contains the payer name: for
     * payer "ABC Bank" and payee "ABC Bank Shanghai Branch", the second test holds. Otherwise true
     * when any keyword occurs in the payee name or the payee name occurs in a keyword.
     */
    public boolean isSameBank(String bankVersionID, String payerBankName, String incomeBankName)
    {
        if ((payerBankName.equalsIgnoreCase(incomeBankName)) || (incomeBankName.contains(payerBankName)))
        {
            return true;
        }

        List<String> keyWords = getBankKeyWords(bankVersionID);
        for (String keyWord : keyWords) {
            if ((incomeBankName.contains(keyWord)) || (keyWord.contains(incomeBankName)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The list is fetched only while it is empty, so after a non-empty load later calls return it
     * whatever bankVersionID they pass; an empty result is fetched again on the next call.
     */
    public List<String> getBankKeyWords(String bankVersionID) {
        if (this.bankKeyWords.size() == 0) {
            this.bankKeyWords = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
        }
        return this.bankKeyWords;
    }

    /**
     * Every conversion result is stored, null included, so each currency is converted at most once
     * per cache.
     */
    public String getBankCurrency(String currency) {
        if (this.bankCurrencyMap.containsKey(currency)) {
            return (String)this.bankCurrencyMap.get(currency);
        }
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        this.bankCurrencyMap.put(currency, bankCurrency);
        return bankCurrency;
    }
}
