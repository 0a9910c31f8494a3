package kd.ebg.aqap.common.framework.frame;

import kd.ebg.aqap.common.model.DetailInfo;

/**
 * A candidate pairing of a transaction detail from the bank with one already stored, and how well
 * they agree. Ordered best match first.
 */
public class MatchDetailInfo implements Comparable<MatchDetailInfo> {

    private DetailInfo detailInfoDb;
    private DetailInfo detailInfoBank;
    private int score;

    public MatchDetailInfo(DetailInfo detailInfoDb, DetailInfo detailInfoBank, int score) {
        this.detailInfoDb = detailInfoDb;
        this.detailInfoBank = detailInfoBank;
        this.score = score;
    }

    public DetailInfo getDetailInfoDb() {
        return detailInfoDb;
    }

    public DetailInfo getDetailInfoBank() {
        return detailInfoBank;
    }

    public int getScore() {
        return score;
    }

    @Override
    public int compareTo(MatchDetailInfo other) {
        // The operands are swapped so that sorting puts the highest score first. For example,
        // scores 95 and 80 sort as 95, 80. Integer.compare cannot overflow the way a subtraction
        // could.
        return Integer.compare(other.score, this.score);
    }
}
