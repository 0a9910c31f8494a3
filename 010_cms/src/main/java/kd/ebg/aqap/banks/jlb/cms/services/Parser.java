/*
 * Matches a record returned by the bank back to one of the request's PaymentInfo entries by
 * receiving account, account name and amount text.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class Parser implements Constants {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(Parser.class);

    public static PaymentInfo findPaymentInfo(List<PaymentInfo> paymentInfos, String batchNo, String recAcc, String recAccName, String amount) {
        // The batch number is checked against the first entry's bank batch ID for every candidate,
        // so an empty list throws here and a mismatched batch yields null.
        String packageId = paymentInfos.get(0).getBankBatchSeqId();
        for (PaymentInfo pay : paymentInfos) {
            if (pay.getIncomeAccNo().equals(recAcc)
                    && pay.getIncomeAccName().equals(recAccName)
                    && pay.getAmount().toString().equals(amount)
                    && packageId.equals(batchNo))
                return pay;
        }
        return null;
    }
}
