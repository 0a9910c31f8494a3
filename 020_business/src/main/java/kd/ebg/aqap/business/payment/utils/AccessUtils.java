/*
 * Gates bank calls on configuration switches that are read again on each call. A query needs both
 * the global non-payment switch and the bank-level query switch. A payment needs only the
 * bank-level payment switch, which isPaymentAllowed reports as a boolean and checkPaymentAllowed
 * turns into a pre-check exception naming the bank version.
 */
package kd.ebg.aqap.business.payment.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Whether a request may reach the bank now: queries need the gateway's non-payment channel and
 * the bank's query channel open, payments the bank's payment channel.
 */
public class AccessUtils {

    public static void checkQueryAllowed(EBContext context) {
        // The global switch is tested first, so when both switches are off, its message is the one
        // reported.
        if (!SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("非支付通道已关闭，不允许提交非支付类型的指令到银行。",
                    "AccessUtils_0", "ebg-aqap-business"));
        }
        if (!BankPropertyConfig.isBankQueryAllow(context.getBankVersionID())) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("银行%s的非支付通道已关闭，不允许提交非支付类型的指令到银行。",
                    "AccessUtils_1", "ebg-aqap-business"), context.getBankVersionID()));
        }
    }

    public static boolean isPaymentAllowed(EBContext context) {
        return BankPropertyConfig.isBankPayAllow(context.getBankVersionID());
    }

    /**
     * Throws rather than returning a flag; callers that only need to branch use isPaymentAllowed.
     */
    public static void checkPaymentAllowed(EBContext context) {
        if (!isPaymentAllowed(context)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("银行%s的支付通道已关闭，不允许提交支付指令到银行。",
                    "AccessUtils_2", "ebg-aqap-business"), context.getBankVersionID()));
        }
    }
}
