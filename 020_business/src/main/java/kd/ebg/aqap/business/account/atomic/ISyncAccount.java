package kd.ebg.aqap.business.account.atomic;

import java.util.Map;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * A bank's area code (key "AREACODE") and CNAPS code (key "CNAPS") for a city, used when
 * accounts are synchronised.
 */
public interface ISyncAccount extends IBankServiceDesc, IBankService<String, Map<String, String>, String> {

    /**
     * The city is passed to doBiz as it is, and the bank implementation's map is returned as it
     * is.
     */
    default Map<String, String> getAreaCodeAndCnap(String city) {
        return doBiz(city);
    }
}
