/*
 * Serializable result with one boolean flag, which defaults to false, so an unset body reads as
 * unsuccessful.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class CancelApplyResponseBody implements Serializable {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
