package kd.ebg.aqap.common.framework.utils;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.services.BankAcntOpService;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Converts between ISO currency codes and a bank's own currency codes, by the bank currency
 * mappings (aqap_bank_currency) kept for each bank version.
 */
public class CurrencyUtils {

    private static final String ENTITY_KEY_BANK_CURRENCY = "aqap_bank_currency";

    private CurrencyUtils() {
    }

    /**
     * The bank's code for an ISO code, under the bank version of the current context; the ISO code
     * itself when the bank has no mapping for it.
     */
    public static String convert2Bank(String isoCurrency) {
        return convert2Bank(isoCurrency, currentBankVersionID(), null);
    }

    /**
     * Null or empty input comes back unchanged. The lookup upper-cases the code, so "usd" finds a
     * "USD" mapping, but the fallback returns the code in its original case.
     */
    public static String convert2Bank(String isoCurrency, String bankVersionID, String customID) {
        if (StringUtils.isEmpty(isoCurrency)) {
            return isoCurrency;
        }
        DynamicObject row = findOne(bankVersionID, "number", isoCurrency.toUpperCase(Locale.ENGLISH));
        if (row == null || StringUtils.isEmpty(row.getString("bank_currency"))) {
            return isoCurrency;
        }
        return row.getString("bank_currency");
    }

    /**
     * The ISO code for a bank's code, under the bank version of the current context. Without a
     * mapping, a code that is itself an ISO code is returned as it is, any other gives null.
     */
    public static String convert2Iso(String bankCurrency) {
        if (StringUtils.isEmpty(bankCurrency)) {
            return null;
        }
        // Bank codes are matched exactly as given, with no change of case.
        DynamicObject row = findOne(currentBankVersionID(), "bank_currency", bankCurrency);
        if (row != null && StringUtils.isNotEmpty(row.getString("number"))) {
            return row.getString("number");
        }
        // This fallback does upper-case, so "usd" without a mapping gives "USD".
        return isISOCurrency(bankCurrency) ? bankCurrency.toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * The name of a bank's currency code, for messages; the code itself when it has no mapping.
     */
    public static String getCurrencyName(String bankCurrency) {
        if (StringUtils.isEmpty(bankCurrency)) {
            return bankCurrency;
        }
        DynamicObject row = findOne(currentBankVersionID(), "bank_currency", bankCurrency);
        if (row == null || StringUtils.isEmpty(row.getString("name"))) {
            return bankCurrency;
        }
        return row.getString("name");
    }

    public static boolean isISOCurrency(String currency) {
        if (StringUtils.isEmpty(currency)) {
            return false;
        }
        return BankAcntOpService.getInstance().getEbCurrencies().contains(currency.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Null when there is no context, which makes findOne search every bank version's mappings.
     */
    private static String currentBankVersionID() {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankVersionID();
    }

    /**
     * Without a bank version the filter spans the mappings of every bank version. Only the first
     * row found is used, so with several matches the result may come from any of them.
     */
    private static DynamicObject findOne(String bankVersionID, String field, String value) {
        QFilter filter = new QFilter(field, "=", value);
        if (StringUtils.isNotEmpty(bankVersionID)) {
            filter = filter.and(new QFilter("bank_version.number", "=", bankVersionID));
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_KEY_BANK_CURRENCY, "number,name,bank_currency",
                filter.toArray());
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        return rows.get(0);
    }
}
