package kd.ebg.aqap.formplugin.plugin.baseplugin;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * Base of the query lists filtered by bank, account, currency and date: a search in the filter
 * panel keeps the chosen values in the page cache, where the lists build their queries from
 * (selectedBankId and bank_version, selectedAcntId, bankCurrency, startDateTime and endDateTime;
 * an empty text when nothing is chosen).
 */
public class EBGBasePlugin extends AbstractListPlugin {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        IPageCache pageCache = this.getPageCache();
        // The bank may come as an id or by its name. Either way only the id is kept, and the
        // version is looked up from it, so both stay empty when no bank matches.
        String bankId = bankId(text(first(args, "bank_version.id", "bank_version.name")));
        pageCache.put("selectedBankId", bankId);
        pageCache.put("bank_version", bankVersionNumber(bankId));
        pageCache.put("selectedAcntId", text(first(args, "bank_acnt.id", "bank_acnt.number")));
        pageCache.put("bankCurrency", text(first(args, "bank_currency.id", "bank_currency.name")));
        // A range comes as a list [start, end]. A single value, or a one-element list, makes the
        // end equal to the start.
        Object dates = args.getFilterValue("trans_date");
        Object start = first(args, "trans_date");
        Object end = dates instanceof List && ((List<?>) dates).size() > 1 ? ((List<?>) dates).get(1) : start;
        // A day given as text becomes midnight on both sides, so a one-day range keeps equal start
        // and end texts.
        pageCache.put("startDateTime", dateTime(start));
        pageCache.put("endDateTime", dateTime(end));
    }

    /**
     * The value chosen for the first of the fields that has one; of several values, the first.
     */
    private static Object first(FilterContainerSearchClickArgs args, String... fieldNames) {
        for (String fieldName : fieldNames) {
            Object value = args.getFilterValue(fieldName);
            if (value instanceof List) {
                // An empty list counts as no value, so the next field name is tried.
                value = ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * The bank's id; a bank chosen by its name is looked up by that name (an empty text when no bank
     * has it).
     */
    private static String bankId(String value) {
        // Digits-only text is taken as an id, so a name made only of digits is never looked up.
        // Empty text also passes, since allMatch holds on no characters, and stays empty without a
        // query.
        if (value.chars().allMatch(Character::isDigit)) {
            return value;
        }
        DynamicObjectCollection banks = QueryServiceHelper.query("aqap_bank", "id",
                new QFilter[]{new QFilter("name", "=", value)});
        return banks.isEmpty() ? "" : banks.get(0).getString("id");
    }

    private static String bankVersionNumber(String bankId) {
        // Skips the query, so no bank leaves the version empty too.
        if (bankId.isEmpty()) {
            return "";
        }
        DynamicObjectCollection banks = QueryServiceHelper.query("aqap_bank", "number",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(bankId))});
        return banks.isEmpty() ? "" : banks.get(0).getString("number");
    }

    /**
     * A date as "yyyy-MM-dd HH:mm:ss"; a day given as text ("yyyy-MM-dd") starts at midnight.
     */
    private static String dateTime(Object value) {
        if (value instanceof Date) {
            return DateUtil.formatDate((Date) value, DATE_TIME_FORMAT);
        }
        String text = text(value);
        // Ten characters is "yyyy-MM-dd". Any other length, empty included, passes unchanged.
        return text.length() == 10 ? text + " 00:00:00" : text;
    }
}
