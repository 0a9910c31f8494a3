/*
 * Writes the status fields of letter-of-credit details from a PaymentState. The list overloads
 * loop over the single-detail version. The overloads without an error text pass an empty one, so
 * the state's name is stored as the error text.
 */
package kd.ebg.aqap.business.credit;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * State changes of letter-of-credit details, in the manner of the payment state helpers: the
 * error text falls back to the state's name and is cut to 250 characters, and a blank bank
 * status or message keeps the value already held.
 */
public class EBGCreditUtils {

    /**
     * Takes the names from the status id each detail already holds and stamps the given time, not
     * the current time.
     */
    public static void setPaymentUpdateTimeAndStatus(List<OpenCreditDetail> details, LocalDateTime updateTime) {
        for (OpenCreditDetail detail : details) {
            detail.setUpdateTime(updateTime);
            PaymentState state = PaymentState.getEnumById(detail.getStatus());
            detail.setStatusMsg(state.getCnName());
            detail.setStatusName(state.getEnName());
        }
    }

    public static void setPaymentState(List<OpenCreditDetail> details, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(details, state, "", bankStatus, bankMsg);
    }

    public static void setPaymentState(OpenCreditDetail detail, PaymentState state, String bankStatus, String bankMsg) {
        setPaymentState(detail, state, "", bankStatus, bankMsg);
    }

    public static void setPaymentState(List<OpenCreditDetail> details, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        for (OpenCreditDetail detail : details) {
            setPaymentState(detail, state, errorMsg, bankStatus, bankMsg);
        }
    }

    public static void setPaymentState(OpenCreditDetail detail, PaymentState state, String errorMsg, String bankStatus, String bankMsg) {
        detail.setStatus(state.getId());
        detail.setStatusName(state.getEnName());
        detail.setStatusMsg(state.getCnName());
        if (StrUtil.isBlank(errorMsg)) {
            errorMsg = state.getCnName();
        }
        // A text over 250 characters keeps its first 246 characters plus "...", which makes 249 in
        // all. For example, a 300-character text becomes 246 + 3.
        detail.setErrorMsg(errorMsg.length() > 250 ? errorMsg.substring(0, 246) + "..." : errorMsg);
        // Only a non-blank bank status overwrites, so a later call without one keeps the bank
        // answer stored earlier.
        if (StrUtil.isNotBlank(bankStatus)) {
            detail.setBankStatus(bankStatus);
        }
        if (StrUtil.isNotBlank(bankMsg)) {
            detail.setBankMsg(bankMsg);
        }
        // The time is read again for each detail, so details of one list can carry slightly
        // different times.
        detail.setUpdateTime(LocalDateTime.now());
    }
}
