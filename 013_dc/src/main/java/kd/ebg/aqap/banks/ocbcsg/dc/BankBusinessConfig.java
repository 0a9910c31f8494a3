/*
 * Declares the bank-level settings for this direct-connect version and reads one of them back. The
 * version is marked as a foreign bank, and the base set of additional items is extended with a
 * payment-state timeout in hours. getPayStateTimeout parses the current value of that item, and
 * isPayStateTimeout uses it to decide whether a payment submitted at a given time has waited past
 * its deadline.
 */
package kd.ebg.aqap.banks.ocbcsg.dc;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public boolean isForeignBank() {
        return true;
    }

    /**
     * 付款交易状态超时时间
     */
    private static final PropertyConfigItem OCBC_SG_PAY_STATE_TIMEOUT = PropertyConfigItem.builder()
            .key("OCBC_SG_PAY_STATE_TIMEOUT")
            .mlName(new MultiLangEnumBridge("付款状态超时时间。", "BankBusinessConfig_1", "ebg-aqap-banks-ocbcsg-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款提交超过配置的时间未得到银行响应，将付款状态置为交易未确认。配置大于0的数字，单位：小时。不设置则不修改交易状态。", "BankBusinessConfig_2", "ebg-aqap-banks-ocbcsg-dc")))
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The three false flags go to the base class, and the timeout item is appended after
        // whatever it returns, so it is always last in the list.
        List<PropertyConfigItem> configItemList = getBankAddtionalPropertyConfigItems(false, false, false);
        configItemList.addAll(Lists.newArrayList(OCBC_SG_PAY_STATE_TIMEOUT));
        return configItemList;
    }

    public static int getPayStateTimeout() {
        String timeOut = OCBC_SG_PAY_STATE_TIMEOUT.getCurrentValue();
        // Null, empty, non-numeric, zero and negative values all end as 0; for example "abc" gives
        // 0, "-3" gives 0 and "24" gives 24.
        int timeout = 0;
        if (null != timeOut && timeOut.length() > 0) {
            try {
                if (Integer.parseInt(timeOut) > 0) {
                    timeout = Integer.parseInt(timeOut);
                }
            } catch (NumberFormatException e) {
                // do nothing.
            }
        }
        return timeout;
    }

    public static boolean isPayStateTimeout(LocalDateTime submitSuccessTime) {
        int payStateTimeout = getPayStateTimeout();
        // A result of 0 means no timeout is configured, so the check never fires and
        // submitSuccessTime is not read.
        if (payStateTimeout <= 0) {
            return false;
        }
        // Submitted at 10:00 with a timeout of 2 gives a deadline of 12:00, and the result is true
        // only once now is strictly after 12:00; a null submit time throws here when a timeout is
        // set.
        LocalDateTime deadlineTime = submitSuccessTime.plus(payStateTimeout, ChronoUnit.HOURS);
        return deadlineTime.isBefore(LocalDateTime.now());
    }
}
