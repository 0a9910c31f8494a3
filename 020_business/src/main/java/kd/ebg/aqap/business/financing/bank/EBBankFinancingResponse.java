/*
 * Holds what a bank implementation returns for a purchase, redemption or status query, with the
 * rows carrying their updated state.
 */
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of a financing purchase, redemption or status query: the rows with their state.
 */
public class EBBankFinancingResponse extends EBBankResponse {
    /**
     * This header is kept apart from any header the parent response may hold.
     */
    private BankHeader header;
    private String batchSeqId;
    /**
     * When this list is non-null, FinancingUtil.query saves these rows; otherwise it saves the
     * rows it was given.
     */
    private List<FinancingInfo> infos;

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

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
    }
}
