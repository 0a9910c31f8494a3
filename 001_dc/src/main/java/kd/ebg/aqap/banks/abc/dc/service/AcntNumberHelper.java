package kd.ebg.aqap.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The bank's account numbers: 15 digits with a two-digit province code kept apart (17 digits when
 * written together), or 19 digits.
 */
public class AcntNumberHelper {

    /**
     * A 17-digit number loses its province code; any other number is only trimmed.
     */
    public static String fixAccNoTo15Or19(String accNo) {
        String acc = StringUtils.norm(accNo);
        // Example: a 17-digit number made of 11 and then 15 digits gives those 15 digits. Numbers
        // of 15 or 19 digits pass unchanged.
        return acc.length() == 17 ? acc.substring(2) : acc;
    }

    /**
     * The account's province code: the one kept with the account, else the head of a 17-digit
     * number.
     */
    public static String getAreaCodeByAcnt(BankAcnt acnt) {
        return getAreaCode(acnt.getAreaCode(), acnt.getAccNo(), true);
    }

    /**
     * The province code of the payee (income true) or of the payer.
     */
    public static String getAreaCodeByPaymentInfo(PaymentInfo paymentInfo, boolean income) {
        if (income) {
            // The payee's number is never looked up among the stored accounts.
            return getAreaCode(paymentInfo.getIncomeAreaCode(), paymentInfo.getIncomeAccNo(), false);
        }
        return getAreaCode(paymentInfo.getAreaCode(), paymentInfo.getAccNo(), true);
    }

    private static String getAreaCode(String areaCode, String accNo, boolean own) {
        // An explicit code wins over the head of a 17-digit number.
        if (StringUtils.isNotEmpty(areaCode)) {
            return areaCode.trim();
        }
        String acc = StringUtils.norm(accNo);
        if (acc.length() == 17) {
            return acc.substring(0, 2);
        }
        if (own) {
            // The stored account is looked up by the trimmed number and the current customer.
            BankAcnt stored = BankAcntService.getInstance().selectByCustomIDAndAccNo(acc, EBContext.getContext().getCustomID());
            if (stored != null && StringUtils.isNotEmpty(stored.getAreaCode())) {
                return stored.getAreaCode().trim();
            }
        }
        // A 19-digit number carries no province code and gets "" rather than an error.
        if (acc.length() == 19) {
            return "";
        }
        // Any other length with no code found stops the request.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号%s缺少省市代码。", "AcntNumberHelper_0", "ebg-aqap-banks-abc-dc", new Object[0]), acc));
    }
}
