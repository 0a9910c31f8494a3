package kd.ebg.aqap.business.detail.utils;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Keeps the details in the currency the client asked for. With the currency filter switched off,
 * details in another currency are kept and given the asked currency instead.
 */
public class DetailCurrencyFilterUtils {

    public static List<DetailInfo> filterCurrency(List<DetailInfo> details, String isoCurrency) {
        List<DetailInfo> result = new ArrayList<>(details.size());
        // Without an asked currency, every detail passes unchanged into a new list.
        if (StringUtils.isEmpty(isoCurrency)) {
            result.addAll(details);
            return result;
        }
        boolean isOpenFilter = BusinessPropertyConfig.isOpenCurrencyFilter();
        for (DetailInfo detail : details) {
            String currency = detail.getCurrency();
            // A differing code is first converted to ISO. If the conversion gives nothing, the
            // original code is compared. An empty currency is never converted.
            if (StringUtils.isNotEmpty(currency) && !isoCurrency.equals(currency)) {
                String iso = CurrencyUtils.convert2Iso(currency);
                if (StringUtils.isNotEmpty(iso)) {
                    currency = iso;
                }
            }
            if (isoCurrency.equals(currency)) {
                result.add(detail);
            } else if (!isOpenFilter) {
                // This relabels the detail object itself, not a copy.
                detail.setCurrency(isoCurrency);
                result.add(detail);
            }
        }
        return result;
    }
}
