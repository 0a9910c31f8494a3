// Stand-in for the gateway framework's handle on one granted use of a bank login's front-end
// machine; it is given back through FEPAccessUtil.release.
package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.Semaphore;

public class FEPAccess {
    private final Semaphore permits;
    private boolean released;

    FEPAccess(Semaphore permits) {
        this.permits = permits;
    }

    /**
     * Gives the use back once; later calls do nothing.
     */
    synchronized void release() {
        if (!released) {
            released = true;
            permits.release();
        }
    }
}
