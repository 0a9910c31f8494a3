/*
 * Serializable payload holding one account number string, stored as given with no format or null
 * check.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class CancelApplyRequestBody implements Serializable {

    private String accNo;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }
}
