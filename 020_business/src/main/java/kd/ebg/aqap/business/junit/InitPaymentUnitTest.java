package kd.ebg.aqap.business.junit;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFieldConstants;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Gives a payment built by a test the state and system values the gateway gives a payment once
 * it is routed and packed, so it can go to a bank plug-in as it is.
 */
public class InitPaymentUnitTest {

    private static final InitPaymentUnitTest INSTANCE = new InitPaymentUnitTest();

    public static InitPaymentUnitTest getInstance() {
        return INSTANCE;
    }

    public void updatePaymentInfoSysFiled(PaymentInfo paymentInfo) {
        paymentInfo.setStatus(PaymentState.PACKAGED.getId());
        paymentInfo.setStatusName(PaymentState.PACKAGED.getEnName());
        paymentInfo.setStatusMsg(PaymentState.PACKAGED.getCnName());
        if (StringUtils.isNotEmpty(paymentInfo.getBankBatchSeqID())) {
            PaymentInfoSysFiled.set(paymentInfo, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID, paymentInfo.getBankBatchSeqID());
        }
    }
}
