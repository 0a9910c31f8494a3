/*
 * Carries a bank-side result as a header, a batch id and a list of detail rows, through plain
 * getters and setters. CAFUtil.query saves getDetails when it is non-null and otherwise saves the
 * request's own rows.
 */
package kd.ebg.aqap.business.currentandfixed.bank;

import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of a current/fixed conversion or query: the rows with their new state.
 */
public class EBBankCurAndFixedResponse extends EBBankResponse {
    private BankHeader header;
    private String batchSeqId;
    /**
     * Left null, CAFUtil.query stores the rows that were sent instead of rows from the bank.
     */
    private List<CurAndFixedInfo> details;

    public BankHeader getHeader() {
        return header;
    }

    public void setHeader(BankHeader header) {
        this.header = header;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<CurAndFixedInfo> getDetails() {
        return details;
    }

    public void setDetails(List<CurAndFixedInfo> details) {
        this.details = details;
    }
}
