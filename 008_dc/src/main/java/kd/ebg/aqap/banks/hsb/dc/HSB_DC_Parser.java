/*
 * Reads HSB_DC responses. parseResponeCode folds the head's success flag and return fields into a
 * BankResponse. findPaymentInfo matches one returned detail line back to its PaymentInfo by batch
 * number, receiving account, account name and amount.
 */
package kd.ebg.aqap.banks.hsb.dc;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

public class HSB_DC_Parser {

    /**
     * Written in the succ_flag_ret_code form that parseResponeCode builds, such as "0_0000".
     */
    private static final String[] ACCEPTCODES = {"0_0000", "1_0000", "8_0000", "9_000000"};
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HSB_DC_Parser.class);

    /**
     * 解析header报文
     */
    public static BankResponse parseResponeCode(Element root) throws EBServiceException {
        BankResponse rsp = new BankResponse();
        Element head = root.getChild("head");

        // getChildTextTrim gives null for a missing element, so an absent ret_code yields a code
        // like "0_null". A missing head throws NullPointerException here.
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_info = head.getChildTextTrim("ret_info");
        String ext_info = head.getChildTextTrim("ext_info");
        rsp.setResponseCode(succ_flag + '_' + ret_code);
        rsp.setResponseMessage(ret_info + '_' + ext_info);
        return rsp;
    }

    /**
     * 根据银行返回的批次号、收款账号、户名和金额匹配付款信息
     */
    public static PaymentInfo findPaymentInfo(List<PaymentInfo> paymentInfos, String batchNo, String recAcc,
            String recAccName, String amount) throws EBServiceException {
        // The batch number is read only from the first entry and checked as the batch of the whole
        // list, so the list must not be empty. A mismatch rejects every entry at once.
        String packageId = paymentInfos.get(0).getPackageId();

        if (!packageId.equalsIgnoreCase(batchNo)) {
            logger.info("银行返回批次号{}和当前批次号{}不一致", batchNo, packageId);
            return null;
        }

        for (PaymentInfo pay : paymentInfos) {

            // Any entry whose account or name differs is skipped, and the search moves on
            // to the next entry.
            if (!pay.getIncomeAccNo().equalsIgnoreCase(recAcc)) {
                logger.info("银行返回账户号{}和当前账户号{}不一致", recAcc, pay.getIncomeAccNo());
                continue;
            }
            if (!pay.getIncomeAccName().equalsIgnoreCase(recAccName)) {
                logger.info("银行返回户名{}和当前户名{}不一致", recAccName, pay.getIncomeAccName());
                continue;
            }
            BigDecimal payAmount = pay.getAmount();
            // compareTo ignores scale, so "100.0" matches an amount of 100.00. A non-numeric
            // amount string throws NumberFormatException.
            int i = payAmount.compareTo(new BigDecimal(amount));
            if (i == 0) {
                // The first entry that matches account, name and amount is returned; null means no
                // entry matched.
                return pay;
            } else {
                logger.info("银行金额{}和当前账户金额{}不一致", amount, pay.getAmount().toString());
            }
        }
        return null;
    }
}
