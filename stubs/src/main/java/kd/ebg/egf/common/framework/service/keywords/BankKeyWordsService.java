// Stand-in for the gateway framework's bank name keywords of a bank version: the comma-separated
// "key_words" of its row in the host ORM's entity "aqap_bank", else its bank name.
package kd.ebg.egf.common.framework.service.keywords;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;

public class BankKeyWordsService {
    private static final BankKeyWordsService INSTANCE = new BankKeyWordsService();

    public static BankKeyWordsService getInstance() {
        return INSTANCE;
    }

    /**
     * The keywords; empty when the bank version is unknown.
     */
    public List<String> getKeyWords(String bankVersionID) {
        List<String> keyWords = new ArrayList<>();
        DynamicObject row = BankVersionRepository.getInstance().loadDynamicObjectByBankVersionID(bankVersionID);
        if (row == null) {
            return keyWords;
        }
        String stored = row.containsProperty("key_words") ? row.getString("key_words") : null;
        if (stored != null) {
            for (String keyWord : stored.split(",")) {
                if (!keyWord.trim().isEmpty()) {
                    keyWords.add(keyWord.trim());
                }
            }
        }
        String bankName = row.containsProperty("bank_name") ? row.getString("bank_name") : null;
        if (keyWords.isEmpty() && bankName != null && !bankName.trim().isEmpty()) {
            keyWords.add(bankName.trim());
        }
        return keyWords;
    }
}
