/*
 * Serializable criteria for a batch balance query: three string lists (swiftCode, prdSeqs, accNos)
 * plus a start date and an end date kept as strings.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import java.io.Serializable;
import java.util.List;

public class BatchBalanceRequestBody implements Serializable {

    /**
     * The setters keep the list references they are given and the getters return those same lists,
     * so a caller's later edits to a list show through here.
     */
    private List<String> swiftCode;
    private List<String> prdSeqs;
    private List<String> accNos;
    /**
     * Both dates are unparsed strings, so nothing here checks their format or that startDate is
     * not after endDate.
     */
    private String startDate;
    private String endDate;

    public List<String> getSwiftCode() {
        return swiftCode;
    }

    public void setSwiftCode(List<String> swiftCode) {
        this.swiftCode = swiftCode;
    }

    public List<String> getPrdSeqs() {
        return prdSeqs;
    }

    public void setPrdSeqs(List<String> prdSeqs) {
        this.prdSeqs = prdSeqs;
    }

    public List<String> getAccNos() {
        return accNos;
    }

    public void setAccNos(List<String> accNos) {
        this.accNos = accNos;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
