package kd.ebg.aqap.business.detail.bank;

import java.util.List;

import kd.ebg.aqap.business.detail.utils.DetailCompensation;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The accounts and date spans of one front-end machine whose details are to be fetched again.
 */
public class DetailCompletionRequest extends BankRequest {
    /**
     * DetailCompensationTask iterates this list without a null check, so it must be set before
     * that task runs.
     */
    private List<DetailCompensation> detailCompensations;

    public List<DetailCompensation> getDetailCompensations() {
        return detailCompensations;
    }

    public void setDetailCompensations(List<DetailCompensation> detailCompensations) {
        this.detailCompensations = detailCompensations;
    }
}
