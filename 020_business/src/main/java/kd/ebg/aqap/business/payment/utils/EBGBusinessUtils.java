/*
 * Static helpers that update PaymentInfo records after a bank call and match bank replies back to
 * them. The state setters first copy the current status and status message into the back-up fields
 * and mark the change as a system operation. They then write the new PaymentState's id and names,
 * a length-limited error message, and the bank status and message when these are not blank. The
 * list and array forms loop over the single-record forms and stamp each record with the current
 * time. The selectPaymentInfo overloads scan a batch for the record a bank reply refers to, and
 * log and return null when nothing matches.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class EBGBusinessUtils {
    /**
     * Shared by the selectPaymentInfo overloads to report replies that match no record.
     */
    static EBGLogger logger = EBGLogger.getInstance().getLogger(EBGBusinessUtils.class);

    /**
     * Stamps each record with the given time and rebuilds its status names from the status id it
     * already holds; the status id itself is not changed, so PaymentState.getEnumById must resolve
     * every stored id.
     */
    public static void setPaymentUpdateTimeAndStatus(List<PaymentInfo> paymentInfos, LocalDateTime updateTime) {
        for (PaymentInfo info : paymentInfos) {
            info.setUpdateTime(updateTime);
            PaymentState state = PaymentState.getEnumById(info.getStatus());
            info.setStatusMsg(state.getCnName());
            info.setStatusName(state.getEnName());

        }
    }

    public static void setPaymentUpdateTime(PaymentInfo paymentInfo, LocalDateTime updateTime) {
        paymentInfo.setUpdateTime(updateTime);
    }

    /**
     * Each record is stamped with its own LocalDateTime.now() call, so times across one batch can
     * differ slightly; errorMsg goes through as given and is normalized per record by the
     * single-record form.
     */
    public static void setPaymentState(PaymentInfo[] paymentInfos, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : paymentInfos) {
            setPaymentState(info, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTime(info, LocalDateTime.now());
        }
    }

    /**
     * Normalizes errorMsg once before the loop; otherwise the same per-record steps as the array
     * overload.
     */
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        errorMsg = StringUtils.norm(errorMsg);
        for (PaymentInfo info : paymentInfos) {
            setPaymentState(info, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTime(info, LocalDateTime.now());
        }
    }

    /**
     * Same loop as the list overload of setPaymentState but without the up-front normalization;
     * the single-record form still normalizes the message for each record.
     */
    public static void setPaymentStateWithoutBatchSizeCheck(List<PaymentInfo> paymentInfos, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : paymentInfos) {
            setPaymentState(info, state, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTime(info, LocalDateTime.now());
        }
    }

    /**
     * Marks every record failed through the single-record form, then stamps it with the current
     * time.
     */
    public static void setPaymentFailState(PaymentInfo[] paymentInfos, String errorMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : paymentInfos) {
            errorMsg = StringUtils.norm(errorMsg);
            setPaymentFailState(info, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTime(info, LocalDateTime.now());
        }
    }

    /**
     * List counterpart of the array overload above, with the same per-record steps.
     */
    public static void setPaymentFailState(List<PaymentInfo> paymentInfos, String errorMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : paymentInfos) {
            errorMsg = StringUtils.norm(errorMsg);
            setPaymentFailState(info, errorMsg, bankStatus, bankMsg);
            setPaymentUpdateTime(info, LocalDateTime.now());
        }
    }

    /**
     * Always sets FAIL whatever the current status. The old status and status message are saved
     * into the back-up fields before being overwritten, so the prior state stays readable
     * afterwards.
     */
    public static void setPaymentFailState(PaymentInfo paymentInfo, String errorMsg, String bankStatus, String bankMsg) {

        paymentInfo.setBackStatus(paymentInfo.getStatus());
        paymentInfo.setBackStatusMsg(paymentInfo.getStatusMsg());
        paymentInfo.setUpdateOperation(UpdateOpState.SYSTEM.getId());
        PaymentState state = PaymentState.FAIL;
        paymentInfo.setStatus(state.getId());
        paymentInfo.setStatusName(state.getEnName());
        paymentInfo.setStatusMsg(state.getCnName());
        // A blank message falls back to FAIL's Chinese name, so the stored error message is never
        // blank.
        if (StrUtil.isBlank(errorMsg)) {
            errorMsg = state.getCnName();
        }
        errorMsg = StringUtils.norm(errorMsg);
        // Longer messages are cut to 246 characters plus "...", so a 300-character message is
        // stored as 249 characters; one of exactly 250 is kept whole.
        if (errorMsg.length() > 250) {
            paymentInfo.setErrorMsg(errorMsg.substring(0, 246) + "...");
        } else {
            paymentInfo.setErrorMsg(errorMsg);
        }

        // Blank bank values are skipped, so a bank status or message recorded earlier is not
        // erased.
        if (StrUtil.isNotBlank(bankStatus)) {
            paymentInfo.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            paymentInfo.setBankMsg(bankMsg);
        }

    }

    /**
     * Same steps as setPaymentFailState but for any state. With a null state only the back-up
     * fields and the update operation change; the status, error and bank fields are left as they
     * were.
     */
    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        paymentInfo.setBackStatus(paymentInfo.getStatus());
        paymentInfo.setBackStatusMsg(paymentInfo.getStatusMsg());
        paymentInfo.setUpdateOperation(UpdateOpState.SYSTEM.getId());
        if (state != null) {
            paymentInfo.setStatus(state.getId());
            paymentInfo.setStatusName(state.getEnName());
            paymentInfo.setStatusMsg(state.getCnName());
            if (StrUtil.isBlank(errorMsg)) {
                errorMsg = state.getCnName();
            }
            errorMsg = StringUtils.norm(errorMsg);
            if (errorMsg.length() > 250) {
                paymentInfo.setErrorMsg(errorMsg.substring(0, 246) + "...");
            } else {
                paymentInfo.setErrorMsg(errorMsg);
            }

            if (StrUtil.isNotBlank(bankStatus)) {
                paymentInfo.setBankStatus(bankStatus);
            }
            if (StrUtil.isNotBlank(bankMsg)) {
                paymentInfo.setBankMsg(bankMsg);
            }
        }

    }

    /**
     * Records a bank reply without changing the status id. After the back-up step it overwrites
     * the status message and both bank fields unconditionally, even with blank or null values, and
     * it sets no update time.
     */
    public static void setPaymentsWithoutStauts(List<PaymentInfo> paymentInfos, String statusMsg, String bankStatus, String bankMsg) {
        for (PaymentInfo info : paymentInfos) {
            info.setBackStatus(info.getStatus());
            info.setBackStatusMsg(info.getStatusMsg());
            info.setUpdateOperation(UpdateOpState.SYSTEM.getId());
            info.setStatusMsg(statusMsg);
            info.setBankStatus(bankStatus);
            info.setBankMsg(bankMsg);
        }
    }

    /**
     * Single-record variant that also leaves the status message untouched.
     */
    public static void setPaymentWithoutStauts(PaymentInfo info, String bankStatus, String bankMsg) {
        info.setBackStatus(info.getStatus());
        info.setBackStatusMsg(info.getStatusMsg());
        info.setUpdateOperation(UpdateOpState.SYSTEM.getId());
        info.setBankStatus(bankStatus);
        info.setBankMsg(bankMsg);
    }

    /**
     * Returns the first record whose bank batch sequence id and bank serial number both equal the
     * given values, ignoring case. Otherwise it logs a localized message naming both values at
     * info level and returns null, which callers must handle.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankBatchSeq, String bankSerialNo) {
        for (PaymentInfo info : infos) {
            if ((info.getBankBatchSeqID().equalsIgnoreCase(bankBatchSeq)) && (info.getBankSerialNo().equalsIgnoreCase(bankSerialNo))) {
                return info;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令批次号和顺序号:%1$s, %2$s","EBGBusinessUtils_4","ebg-aqap-business",new Object[0]), new Object[]{bankBatchSeq, bankSerialNo});
        logger.info(errorMsg);
        return null;
    }

    /**
     * List form of the batch-and-serial lookup, with the same matching and null result.
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> infos, String bankBatchSeq, String bankSerialNo) {
        for (PaymentInfo info : infos) {
            if ((info.getBankBatchSeqID().equalsIgnoreCase(bankBatchSeq)) && (info.getBankSerialNo().equalsIgnoreCase(bankSerialNo))) {
                return info;
            }
        }
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令批次号和顺序号:%1$s, %2$s","EBGBusinessUtils_4","ebg-aqap-business",new Object[0]), new Object[]{bankBatchSeq, bankSerialNo});
        logger.info(errorMsg);
        return null;
    }

    /**
     * Matches on the bank detail sequence id alone, ignoring case; the first match wins and a miss
     * is logged and returns null.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqID) {
        for (PaymentInfo info : infos) {
            if (info.getBankDetailSeqID().equalsIgnoreCase(bankDetailSeqID)) {
                return info;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s。","EBGBusinessUtils_5","ebg-aqap-business",new Object[0]), bankDetailSeqID);
        logger.info(errorMsg);
        return null;
    }

    /**
     * List form of the detail-sequence lookup.
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> infos, String bankDetailSeqID) {
        for (PaymentInfo info : infos) {
            if (info.getBankDetailSeqID().equalsIgnoreCase(bankDetailSeqID)) {
                return info;
            }
        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s。","EBGBusinessUtils_5","ebg-aqap-business",new Object[0]), bankDetailSeqID);
        logger.info(errorMsg);
        return null;
    }

    /**
     * The amount is cut to two decimals with rounding mode 1 (ROUND_DOWN), so 100.129 becomes
     * 100.12. BigDecimal.equals also compares scale, so a stored 100.1 does not equal 100.10. A
     * miss is logged at error level and shows the amount as passed, before rounding.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String incomeAccNo, BigDecimal amount) {
        BigDecimal formatedAmount = amount.setScale(2, 1);
        for (PaymentInfo info : infos) {
            if ((info.getIncomeAccNo().equalsIgnoreCase(incomeAccNo)) && (info.getAmount().equals(formatedAmount))) {
                return info;
            }

        }

        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的收款帐号:%s。","EBGBusinessUtils_6","ebg-aqap-business",new Object[0]), new Object[]{incomeAccNo}) + String.format(ResManager.loadKDString("或意外的金额:%s。","EBGBusinessUtils_7","ebg-aqap-business",new Object[0]), new Object[]{amount}) ;

        logger.error(errorMsg);
        return null;
    }

    /**
     * List form of the account-and-amount lookup, with the same rounding and scale rule.
     */
    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> infos, String incomeAccNo, BigDecimal amount) {
        BigDecimal formatedAmount = amount.setScale(2, 1);
        for (PaymentInfo info : infos) {
            if ((info.getIncomeAccNo().equalsIgnoreCase(incomeAccNo)) && (info.getAmount().equals(formatedAmount))) {
                return info;
            }
        }
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的收款帐号:%s。","EBGBusinessUtils_6","ebg-aqap-business",new Object[0]), new Object[]{incomeAccNo}) + String.format(ResManager.loadKDString("或意外的金额:%s。","EBGBusinessUtils_7","ebg-aqap-business",new Object[0]), new Object[]{amount}) ;
        logger.error(errorMsg);
        return null;
    }

    /**
     * Wraps the given records in a new EBBankPayResponse and sets nothing else on it.
     */
    public static EBBankPayResponse buildQueryPayResponse(List<PaymentInfo> paymentInfos) {
        EBBankPayResponse response = new EBBankPayResponse();
        response.setPaymentInfos(paymentInfos);
        return response;
    }

    /**
     * Gives every record in the batch the same bank reference id.
     */
    public static void setBankRefId(List<PaymentInfo> paymentInfos, String bankRefId) {
        for (PaymentInfo info : paymentInfos) {
            info.setBankRefID(bankRefId);
        }
    }

    public static void setBankRefId(PaymentInfo[] infos, String bankRefId) {
        for (PaymentInfo info : infos) {
            info.setBankRefID(bankRefId);
        }
    }
}
