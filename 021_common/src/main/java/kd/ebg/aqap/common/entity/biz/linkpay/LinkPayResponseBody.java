/*
 * Reply payload of a link-pay batch: the processed LinkPayDetail lines and the batchRollBack
 * setting.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import java.io.Serializable;
import java.util.List;

public class LinkPayResponseBody implements Serializable {

    /**
     * Raw text only; unlike LinkPayRequestBody, no reader here applies the empty-means-true
     * default.
     */
    private String batchRollBack;
    private List<LinkPayDetail> details;

    public String getBatchRollBack() {
        return batchRollBack;
    }

    public void setBatchRollBack(String batchRollBack) {
        this.batchRollBack = batchRollBack;
    }

    public List<LinkPayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LinkPayDetail> details) {
        this.details = details;
    }
}
