/*
 * Collects what is known about one bank: its names, a description, keywords it can be recognised
 * by, and its loaded plug-in versions. Both lists start empty rather than null. The add methods
 * keep them free of duplicates by checking with contains, which uses equals. The getters hand out
 * the live lists, so anything added through them skips that check.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank with the versions of its plug-ins that are loaded, and the names it is known by.
 */
public class Bank {

    private String bankName;
    private String bankShortName;
    private String bankDescription;
    private List<String> bankNameKeyWords = new ArrayList<>(4);
    private List<BankVersion> bankVersions = new ArrayList<>(4);

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankDescription() {
        return bankDescription;
    }

    public void setBankDescription(String bankDescription) {
        this.bankDescription = bankDescription;
    }

    public List<String> getBankNameKeyWords() {
        return bankNameKeyWords;
    }

    public void setBankNameKeyWords(List<String> bankNameKeyWords) {
        // Replaces the list with a fresh one and refills it through addBankNameKeyWord. Duplicates
        // in the argument are therefore dropped, a null argument leaves the keywords empty, and
        // the caller's list object is not kept.
        this.bankNameKeyWords = new ArrayList<>(4);
        addBankNameKeyWord(bankNameKeyWords);
    }

    /**
     * Adds the names not yet known.
     */
    public void addBankNameKeyWord(List<String> keyWords) {
        if (keyWords == null) {
            return;
        }
        for (String keyWord : keyWords) {
            if (!bankNameKeyWords.contains(keyWord)) {
                bankNameKeyWords.add(keyWord);
            }
        }
    }

    public List<BankVersion> getBankVersions() {
        return bankVersions;
    }

    public void addBankVersion(BankVersion bankVersion) {
        // Which BankVersion objects count as the same one depends on BankVersion's equals. Without
        // an override, only the same instance is treated as already present.
        if (!bankVersions.contains(bankVersion)) {
            bankVersions.add(bankVersion);
        }
    }
}
