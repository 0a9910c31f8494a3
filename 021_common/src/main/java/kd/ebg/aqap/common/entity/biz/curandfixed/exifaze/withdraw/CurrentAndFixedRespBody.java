/*
 * Response body holding only a list of WithdrawFromNAccRespDetail items, with no batch id; the
 * setter keeps the caller's list reference.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedRespBody implements Serializable {

    private List<WithdrawFromNAccRespDetail> details;

    public List<WithdrawFromNAccRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<WithdrawFromNAccRespDetail> details) {
        this.details = details;
    }
}
