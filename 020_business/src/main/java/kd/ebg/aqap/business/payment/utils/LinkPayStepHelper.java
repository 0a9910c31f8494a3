/*
 * Advances linked payments when one of their steps reports a state. doNextStep finds each step's
 * linked detail, and next sets that detail's state and may build the follow-up payment. All
 * changed details are stored in one update, and only then are the follow-ups routed, packed,
 * stored and sent. The linked-pay cache from LinkPayCacheFactory is released in a finally block,
 * so it is freed even when something throws.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Moves linked payments on once a step has a final state: a successful transfer down is
 * followed by the payment from the child account, a failed payment by the transfer of the money
 * back up; the linked payment's state is updated from the step. Steps still in progress leave it
 * as processing.
 */
public class LinkPayStepHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LinkPayStepHelper.class);

    public static void doNextStep(List<PaymentInfo> stepPayments) {
        LinkPaymentInfoService service = LinkPaymentInfoService.getInstance();
        List<LinkPaymentInfo> updated = new ArrayList<>(stepPayments.size());
        List<PaymentInfo> nextSteps = new ArrayList<>(stepPayments.size());
        try {
            for (PaymentInfo step : stepPayments) {
                String type = step.getLinkpayType();
                // A payment without a linked type is not a step of a linked payment and is
                // skipped.
                if (StringUtils.isEmpty(type)) {
                    continue;
                }
                List<LinkPaymentInfo> details = service.selectByBatchSeqIdAndDetailSeqId(step.getBatchSeqID(), step.getLinkpayDetailSeqId());
                if (details == null || details.isEmpty()) {
                    logger.info("未找到付款{}对应的联动支付明细", step.getDetailSeqID());
                    continue;
                }
                // When several details match, only the first is used.
                LinkPaymentInfo detail = details.get(0);
                PaymentInfo next = next(step, detail, type);
                if (next != null) {
                    nextSteps.add(next);
                }
                // The detail is added even when no next step is built, so final and
                // still-processing states are saved as well.
                updated.add(detail);
            }
            // Details are saved before the follow-ups are sent, so if sending throws, the new
            // types and states are already stored.
            if (!updated.isEmpty()) {
                service.updateLinkPaymentInfo(updated);
            }
            if (!nextSteps.isEmpty()) {
                submit(nextSteps);
            }
        } finally {
            LinkPayCacheFactory.getInstance().release();
        }
    }

    private static PaymentInfo next(PaymentInfo step, LinkPaymentInfo detail, String type) {
        // The status is compared as a boxed Integer, so a null status counts as neither success
        // nor failure and the detail is marked processing.
        boolean success = Integer.valueOf(PaymentState.SUCCESS.getId()).equals(step.getStatus());
        boolean fail = Integer.valueOf(PaymentState.FAIL.getId()).equals(step.getStatus());
        if (!success && !fail) {
            setState(detail, EbStatus.BANK_PROCESSING, LinkPayUtils.LINKPAY_STATUS_PROCESSING);
            return null;
        }
        String childAcnt = LinkPayUtils.getLastChildAcnt(detail);
        // Transfer down: a failure ends the linked payment as failed. A success builds the payment
        // from the child account, switches the detail to the PAY type and keeps it processing.
        if (LinkPayUtils.LINKPAY_TYPE_TRANSDOWN.equalsIgnoreCase(type)) {
            if (fail) {
                setState(detail, EbStatus.BANK_FAIL, LinkPayUtils.LINKPAY_STATUS_FAIL);
                return null;
            }
            PaymentInfo pay = InfoConvertUtils.convert4Pay(detail, childAcnt);
            detail.setLinkpayType(LinkPayUtils.LINKPAY_TYPE_PAY);
            setState(detail, EbStatus.BANK_PROCESSING, LinkPayUtils.LINKPAY_STATUS_PROCESSING);
            return pay;
        }
        // Payment: a success ends the linked payment. A failure builds the transfer back up from
        // the child account to the parent account, using the bank version's linked-pay
        // configuration, and marks the detail as failed with the transfer-up message.
        if (LinkPayUtils.LINKPAY_TYPE_PAY.equalsIgnoreCase(type)) {
            if (success) {
                setState(detail, EbStatus.BANK_SUCCESS, LinkPayUtils.LINKPAY_STATUS_SUCCESS);
                return null;
            }
            PaymentInfo transUp = InfoConvertUtils.convert4TransUp(detail, childAcnt, detail.getParentAcnt(),
                    InfoConvertUtils.getLinkPayConfig(step.getBankVersionID()));
            detail.setLinkpayType(LinkPayUtils.LINKPAY_TYPE_TRANSUP);
            setState(detail, EbStatus.BANK_FAIL, LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP);
            return transUp;
        }
        if (LinkPayUtils.LINKPAY_TYPE_TRANSUP.equalsIgnoreCase(type)) {
            // Transfer up always ends the linked payment as failed; the message records whether
            // the money came back.
            setState(detail, EbStatus.BANK_FAIL, success ? LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP_SUCCESS
                    : LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP_FAIL);
            return null;
        }
        // Any other linked type takes the step's own final state.
        setState(detail, success ? EbStatus.BANK_SUCCESS : EbStatus.BANK_FAIL,
                success ? LinkPayUtils.LINKPAY_STATUS_SUCCESS : LinkPayUtils.LINKPAY_STATUS_FAIL);
        return null;
    }

    /**
     * Routes, packs and stores the next steps, then sends them to the bank.
     */
    private static void submit(List<PaymentInfo> nextSteps) {
        // The caller's context is captured because SubmitPayRunnale sets and then destroys a
        // context for each package; it is restored afterwards.
        EBContext context = EBContext.getContext();
        List<PaymentInfo> ready = new ArrayList<>(nextSteps.size());
        for (PaymentInfo info : nextSteps) {
            // Each step is routed and its linked info set up with its own currency before packing.
            LinkPayUtils.pretreatment(info);
            LinkPayUtils.initLinkPaymentInfo(info, info.getIsoCurrencyCode());
            ready.add(info);
        }
        PaymentUtil.preTreatment(ready);
        // The packages are copied into the HashSet that SubmitPayRunnale takes, so packages are
        // sent in no fixed order.
        Set<List<PaymentInfo>> packages = new HashSet<>(PaymentUtil.packagePay(ready));
        PaymentUtil.recountTotalAmount(packages);
        PaymentUtil.insertPay(ready);
        // Runs on this thread rather than a pool. Passing a null request gives each package a
        // newly generated log request number.
        new SubmitPayRunnale(packages, null).run();
        if (context != null) {
            EBContext.setContext(context);
        }
    }

    private static void setState(LinkPaymentInfo detail, EbStatus status, String msg) {
        detail.setEbStatus(status.getName());
        detail.setEbStatusMsg(msg);
    }
}
