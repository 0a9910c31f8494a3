/*
 * A per-key ticket that lets only one thread at a time hold access, using the object's monitor
 * with wait and notify. `getToken` blocks until the ticket is free and then takes it.
 * `unavailableRelease` sleeps for `interval` ms and then frees it, so callers must pair each
 * `getToken` with one release.
 */
package kd.ebg.aqap.banks.gzcb.dc.limit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PayLoginAccess {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PayLoginAccess.class);


    /**
     * The pause in milliseconds that `unavailableRelease` makes before freeing the ticket.
     */
    private long interval = 1000;
    private String key;
    /**
     * True from a successful `getToken` until the matching release; it is read and written only
     * inside synchronized methods.
     */
    private boolean inUse;

    public PayLoginAccess(String key) {
        this.key = key;
        logger.info(this.key + ":" + interval + "(ms).");
    }

    public String getKey() {
        return key;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {

        this.interval = interval;
    }

    public synchronized void getToken() {

        String currThreadName = getCurrThreadName();
        logger.info(currThreadName + " 试图获取访问票");
        // The flag is checked again after every wake-up, because `notifyAll` wakes all waiters but
        // only one of them can take the ticket.
        while (inUse) {
            logger.info(currThreadName + " 访问票不可用,等待");
            try {
                wait();
            } catch (Exception ex) {
                // Restores the interrupt flag before failing, so the caller can still see that the
                // thread was interrupted.
                Thread.currentThread().interrupt();
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("获取访问票 wait异常。", "PayLoginAccess_0", "ebg-aqap-banks-gzcb-dc", new Object[0]), ex);
            }
        }
        logger.info(currThreadName + " 获取访问票");
        inUse = true;
        notifyAll();
    }

    /**
     * 释放访问票,再下次访问银行时才可以取得访问票
     */
    public synchronized void unavailableRelease() {
        // The sleep happens while the monitor is held, so other callers of either method block for
        // at least `interval` ms. For example, with 1000 ms the next holder gets the ticket no
        // sooner than one second after release begins.
        final String currThreadName = getCurrThreadName();
        logger.info(currThreadName + " 正在释放访问票...");
        sleepQuietly(interval);
        inUse = false;
        logger.info(currThreadName + " 访问票已释放");
        notifyAll();
    }

    /**
     * An interrupt cuts the sleep short but does not stop the release; the flag is set again so
     * the interrupt is not lost.
     */
    private void sleepQuietly(final long interval) {
        try {
            Thread.sleep(interval);
        } catch (Exception ignore) {
            Thread.currentThread().interrupt();
        }
    }


    private String getCurrThreadName() {
        String currThreadName = "";
        try {
            currThreadName = Thread.currentThread().getName();
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex);
        }
        return currThreadName;
    }


}
