/*
 * Compares a stored detail with one received from the bank and wraps both, with a score, in
 * MatchDetailInfo. Amounts, account, currency and date act as a gate. Each of the seven other
 * fields adds a point, so a detail that passes the gate scores from 1 to 8.
 */
package kd.ebg.aqap.common.framework.utils;

import java.math.BigDecimal;
import java.util.Objects;

import kd.ebg.aqap.common.framework.frame.MatchDetailInfo;
import kd.ebg.aqap.common.model.DetailInfo;

/**
 * Scores how well a detail from the bank agrees with a stored one. Details of different amounts,
 * accounts, currencies or days never match (score 0); otherwise each other field that agrees adds
 * a point.
 */
public class MatchDetailUtils {

    private MatchDetailUtils() {
    }

    public static MatchDetailInfo createMatchDetail(DetailInfo dbDetail, DetailInfo bankDetail) {
        int score = 0;
        if (sameAmount(dbDetail.getDebitAmount(), bankDetail.getDebitAmount())
                && sameAmount(dbDetail.getCreditAmount(), bankDetail.getCreditAmount())
                && Objects.equals(dbDetail.getAccNo(), bankDetail.getAccNo())
                && Objects.equals(dbDetail.getCurrency(), bankDetail.getCurrency())
                && Objects.equals(dbDetail.getTransDate(), bankDetail.getTransDate())) {
            // Passing the gate alone gives 1, so a detail that agrees only on the key fields still
            // outranks one that fails. Example: equal amounts, account, currency and date, plus
            // the same opposite account and receipt number, gives 1 + 1 + 1 = 3.
            score = 1;
            score += same(dbDetail.getOppAccNo(), bankDetail.getOppAccNo());
            score += same(dbDetail.getOppAccName(), bankDetail.getOppAccName());
            // Explanations are compared after trimming, so padding around the text does not cost
            // the point.
            score += same(trim(dbDetail.getExplanation()), trim(bankDetail.getExplanation()));
            score += sameAmount(dbDetail.getBalance(), bankDetail.getBalance()) ? 1 : 0;
            score += same(dbDetail.getTransTime(), bankDetail.getTransTime());
            score += same(dbDetail.getBankDetailNo(), bankDetail.getBankDetailNo());
            score += same(dbDetail.getReceiptNo(), bankDetail.getReceiptNo());
        }
        return new MatchDetailInfo(dbDetail, bankDetail, score);
    }

    /**
     * Uses compareTo, so 100 and 100.00 count as equal. Two nulls count as equal; one null does
     * not.
     */
    private static boolean sameAmount(BigDecimal a, BigDecimal b) {
        if (a == null || b == null) {
            return a == null && b == null;
        }
        return a.compareTo(b) == 0;
    }

    private static int same(Object a, Object b) {
        // Unlike the gate, a field that is null on both sides adds nothing.
        return a != null && a.equals(b) ? 1 : 0;
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }
}
