package kd.ebg.aqap.common.framework.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Tells the kind of a payment from its purpose text.
 */
public class UseConvertor {

    private UseConvertor() {
    }

    /**
     * Salary payments (代发工资).
     */
    public static boolean isSalary(PaymentInfo paymentInfo) {
        // Either word is enough, so any purpose containing 代发 counts as salary.
        return useContains(paymentInfo, ResManager.loadKDString("工资", "UseConvertor_0", "ebg-aqap-common"))
                || useContains(paymentInfo, ResManager.loadKDString("代发", "UseConvertor_1", "ebg-aqap-common"));
    }

    /**
     * Moving funds up to the parent account (资金上划).
     */
    public static boolean isTransUp(PaymentInfo paymentInfo) {
        return useContains(paymentInfo, ResManager.loadKDString("上划", "UseConvertor_2", "ebg-aqap-common"));
    }

    /**
     * Moving funds down to a child account (资金下拨).
     */
    public static boolean isTransDown(PaymentInfo paymentInfo) {
        return useContains(paymentInfo, ResManager.loadKDString("下拨", "UseConvertor_3", "ebg-aqap-common"));
    }

    /**
     * Moving funds between the group's own accounts, up or down (资金调拨).
     */
    public static boolean isTransfer(PaymentInfo paymentInfo) {
        // Up and down transfers count as transfers as well, so a caller that tells the kinds apart
        // must test isTransUp and isTransDown before isTransfer.
        return isTransUp(paymentInfo) || isTransDown(paymentInfo)
                || useContains(paymentInfo, ResManager.loadKDString("调拨", "UseConvertor_4", "ebg-aqap-common"));
    }

    /**
     * Expense reimbursements (报销).
     */
    public static boolean isReim(PaymentInfo paymentInfo) {
        return useContains(paymentInfo, ResManager.loadKDString("报销", "UseConvertor_5", "ebg-aqap-common"));
    }

    /**
     * A plain substring match on the purpose text only, and a null purpose matches nothing. The
     * words are loaded through ResManager, so the loaded resource strings decide what matches.
     */
    private static boolean useContains(PaymentInfo paymentInfo, String word) {
        String useCN = paymentInfo.getUseCN();
        return useCN != null && useCN.contains(word);
    }
}
