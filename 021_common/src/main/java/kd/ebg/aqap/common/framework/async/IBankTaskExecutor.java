/*
 * Contract for running BankTask objects synchronously, asynchronously or directly, for tracking
 * task ids, and for reporting load as a Status.
 */
package kd.ebg.aqap.common.framework.async;

import java.util.concurrent.Future;

public interface IBankTaskExecutor {

    Future<BankTaskResult> asyncInvoke(BankTask bankTask, boolean needResult);

    BankTaskResult syncInvoke(BankTask bankTask);

    BankTaskResult directInvoke(BankTask bankTask);

    boolean containsTaskId(String taskId);

    void removeTaskId(String taskId);

    Status status();
}
