package kd.ebg.aqap.business.currentandfixed.bank;

import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * Bank-side request of a current/fixed conversion or its status query: the rows of one package
 * and the batch they belong to.
 */
public class BankCurAndFixedRequest extends BankRequest {
    /**
     * CAFUtil builds the bank header from the first row only, so its account, currency and login
     * stand for every row here.
     */
    private List<CurAndFixedInfo> cafInfos;
    private String batchSeqId;
    private String batchBizNo;

    public List<CurAndFixedInfo> getCafInfos() {
        return cafInfos;
    }

    public void setCafInfos(List<CurAndFixedInfo> cafInfos) {
        this.cafInfos = cafInfos;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }
}
