// Stand-in for the gateway framework's mapping between the currency codes a tenant's business
// system uses and ISO codes, over the host ORM's entity "aqap_mapping_currency" (custom_id,
// biz_currency, iso_currency). A code with no mapping stands for itself.
package kd.ebg.egf.common.repository.currency;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MappingCurrencyRepository {
    static final String ENTITY = "aqap_mapping_currency";
    private static final MappingCurrencyRepository INSTANCE = new MappingCurrencyRepository();

    public static MappingCurrencyRepository getInstance() {
        return INSTANCE;
    }

    /** The business code for an ISO code. */
    public String getBizMappingCurrency(String isoCurrency, Map<String, String> cache) {
        return cached(isoCurrency, cache, "iso_currency", "biz_currency");
    }

    /** The ISO code for a business code. */
    public String getISOMappingCurrency(String bizCurrency, Map<String, String> cache) {
        return cached(bizCurrency, cache, "biz_currency", "iso_currency");
    }

    public String getISOMappingCurrency(String bizCurrency) {
        return getISOMappingCurrency(bizCurrency, new HashMap<>(1));
    }

    private static String cached(String code, Map<String, String> cache, String from, String to) {
        if (code == null || code.isEmpty()) {
            return code;
        }
        String mapped = cache.get(code);
        if (mapped == null) {
            mapped = lookup(code, from, to);
            cache.put(code, mapped);
        }
        return mapped;
    }

    private static String lookup(String code, String from, String to) {
        RequestContext rc = RequestContext.get();
        QFilter[] filters = new QFilter[]{new QFilter(from, "=", code),
                new QFilter("custom_id", "=", rc == null ? null : rc.getTenantId())};
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, to, filters)) {
            String mapped = row.getString(to);
            if (mapped != null && !mapped.isEmpty()) {
                return mapped;
            }
        }
        return code;
    }
}
