// Stand-in for the host platform's show parameter of a base data or bill form: the form parameter
// plus the primary key of the row to open (none for a new one).
package kd.bos.base;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public OperationStatus getBillStatus() {
        return getStatus();
    }
}
