/*
 * Runs a single-day bank detail query on its own thread. The constructor captures the creating
 * thread's request context, and run installs it on the worker thread. run then passes account, day
 * and request to DetailMethod.queryFromBank with the same date as start and end. Any exception is
 * logged rather than rethrown, and the EB context is cleared at the end.
 */
package kd.ebg.aqap.business.detail;

import java.time.LocalDate;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Fetches one day's details of an account from the bank in the background, for a receipt query
 * that found none stored yet.
 */
public class MyThread extends Thread {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(MyThread.class);

    private final BankAcnt acnt;
    private final LocalDate date;
    private final String customId;
    private final DetailRequest detailRequest;
    private final RequestContext requestContext;

    public MyThread(BankAcnt acnt, LocalDate date, String customId, DetailRequest detailRequest) {
        this.acnt = acnt;
        this.date = date;
        this.customId = customId;
        this.detailRequest = detailRequest;
        // Read here while still on the calling thread, so run can install the same context on the
        // worker thread.
        this.requestContext = RequestContext.get();
    }

    @Override
    public void run() {
        if (requestContext != null) {
            RequestContext.set(requestContext);
        }
        try {
            DetailMethod method = new DetailMethod();
            method.queryFromBank(acnt, date, date, detailRequest, customId);
        } catch (Exception e) {
            logger.error("后台查询明细出现异常", e);
        } finally {
            // In finally, so the worker thread is left without an EB context whether the query
            // succeeded or threw.
            EBContext.destroy();
        }
    }
}
