// Stand-in for the host platform's operation options, passed along with a save operation.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
