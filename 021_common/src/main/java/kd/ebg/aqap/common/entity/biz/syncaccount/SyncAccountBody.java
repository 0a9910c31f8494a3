/*
 * Serializable payload of an account sync, carrying an operationCode, a totalCount and the list of
 * Account records. Both ints are primitives that default to 0 when unset, and totalCount is never
 * checked against the size of the list.
 */
package kd.ebg.aqap.common.entity.biz.syncaccount;

import java.io.Serializable;
import java.util.List;

public class SyncAccountBody implements Serializable {

    private int operationCode;
    private int totalCount;
    private List<Account> accounts;

    public int getOperationCode() {
        return operationCode;
    }

    public void setOperationCode(int operationCode) {
        this.operationCode = operationCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }
}
