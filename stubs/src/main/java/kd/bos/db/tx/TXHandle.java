// Stand-in for the host platform's transaction handle: the in-memory store writes at once, so the
// handle only records whether the work was marked for rollback.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
