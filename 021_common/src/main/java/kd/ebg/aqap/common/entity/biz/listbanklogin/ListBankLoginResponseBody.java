/*
 * Holds the LoginDetail entries of a bank login listing; the list is stored by reference and may
 * be null.
 */
package kd.ebg.aqap.common.entity.biz.listbanklogin;

import java.io.Serializable;
import java.util.List;

public class ListBankLoginResponseBody implements Serializable {

    private List<LoginDetail> details;

    public List<LoginDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LoginDetail> details) {
        this.details = details;
    }
}
