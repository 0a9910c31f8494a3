package kd.ebg.aqap.banks.abc.dc.service.payment.batch;

import java.util.Arrays;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * One record of a batch result file: its status code and the bank's code and message. Which status
 * codes are final comes from the file's layout; by default those of ABCTransState (4 success,
 * 5 failure).
 */
public class ABCBankResponse extends BankResponse {
    private final String[] successCodes;
    private final String[] failedCodes;
    private String statusCode;

    public ABCBankResponse() {
        this(new String[]{"4"}, new String[]{"5"});
    }

    public ABCBankResponse(String[] successCodes, String[] failedCodes) {
        this.successCodes = successCodes;
        this.failedCodes = failedCodes;
    }

    public void setSuccess(String statusCode) {
        // The code is stored after norm, so padded codes from the file still match the lists.
        this.statusCode = StringUtils.norm(statusCode);
    }

    /**
     * 1 for a success code, -1 for a failure code, 0 while the record is not final.
     */
    public int isSuccess() {
        // A code in both lists counts as success, being tested first. A status never set matches
        // neither list and gives 0.
        if (Arrays.asList(successCodes).contains(statusCode)) {
            return 1;
        }
        return Arrays.asList(failedCodes).contains(statusCode) ? -1 : 0;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
