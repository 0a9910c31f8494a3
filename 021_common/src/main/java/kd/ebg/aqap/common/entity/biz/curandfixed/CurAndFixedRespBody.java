/*
 * Response body carrying only a list of CurAndFixedRespDetail items, with no batch id of its own,
 * unlike CurAndFixedReqBody.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;
import java.util.List;

public class CurAndFixedRespBody implements Serializable {

    private List<CurAndFixedRespDetail> details;

    public List<CurAndFixedRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CurAndFixedRespDetail> details) {
        this.details = details;
    }
}
