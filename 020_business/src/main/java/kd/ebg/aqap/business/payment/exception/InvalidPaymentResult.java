/*
 * Merges the rejection reasons of every check step into one map keyed by detail number. It then
 * splits a request's payments into those that passed and those that failed. The illegal-payment
 * and duplication results both go through addInvalid, so a payment rejected by several steps keeps
 * all its reasons. The roll-back flag is only stored here for callers to read.
 */
package kd.ebg.aqap.business.payment.exception;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.payment.duplication.DuplicationPaymentResult;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;

/**
 * Gathers, over all check steps of one payment request, the payments that were rejected and
 * why; with batch roll-back one rejection fails the whole request instead.
 */
public class InvalidPaymentResult {

    private final boolean batchRollBack;
    /**
     * LinkedHashMap keeps detail numbers in the order they were first rejected.
     */
    private final Map<String, String> invalidPayments = new LinkedHashMap<>(16);

    public InvalidPaymentResult(boolean isBatchRollBack) {
        this.batchRollBack = isBatchRollBack;
    }

    public boolean isBatchRollBack() {
        return batchRollBack;
    }

    public void addIllegalPaymentResult(IllegalPaymentResult illegalPaymentResult) {
        illegalPaymentResult.getIllegalPayments().forEach(this::addInvalid);
    }

    public void addDuplicationPaymentResult(DuplicationPaymentResult duplicationPaymentResult) {
        duplicationPaymentResult.getDuplicationPayments().forEach(this::addInvalid);
    }

    /**
     * The payments that passed every check; each rejected one is marked failed with its
     * reasons.
     */
    public List<PaymentInfo> getValidPaymentInfoList(List<PaymentInfo> paymentInfos) {
        // Side effect: each payment with a recorded reason is set to FAIL, with the joined reasons
        // as its message, and left out of the result. Passing payments keep their input order.
        List<PaymentInfo> valid = new ArrayList<>(paymentInfos.size());
        for (PaymentInfo info : paymentInfos) {
            String msg = invalidPayments.get(info.getDetailSeqID());
            if (msg == null) {
                valid.add(info);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, msg, "", "");
            }
        }
        return valid;
    }

    /**
     * Uses the same test for linked payments, but returns only their detail numbers and changes no
     * state.
     */
    public List<String> getValidLinkPaymentDetailSeqList(List<LinkPaymentInfo> linkPaymentInfos) {
        List<String> valid = new ArrayList<>(linkPaymentInfos.size());
        for (LinkPaymentInfo info : linkPaymentInfos) {
            if (!invalidPayments.containsKey(info.getDetailSeqId())) {
                valid.add(info.getDetailSeqId());
            }
        }
        return valid;
    }

    private void addInvalid(String detailSeqID, String msg) {
        // A second reason is appended after a semicolon: reasons "A" then "B" for the same detail
        // number give "A;B".
        invalidPayments.merge(detailSeqID, msg, (old, add) -> old + ";" + add);
    }
}
