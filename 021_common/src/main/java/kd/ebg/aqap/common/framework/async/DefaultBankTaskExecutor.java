/*
 * Spring bean that either submits BankTasks to a thread pool looked up by bank version and login,
 * or runs them on the caller's thread. Every entry point first resolves an IProcess through
 * preCheck, records the task id in taskIds and wraps the task in a BankTaskWorker. The worker
 * calls removeTaskId when it ends, so taskIds holds the tasks that have been accepted and are not
 * yet finished. runningTasks keeps futures only for callers that asked for a result, and status()
 * grades load by the size of taskIds.
 */
package kd.ebg.aqap.common.framework.async;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.krpc.common.utils.ConcurrentHashSet;
import kd.ebg.aqap.common.framework.async.utils.ProcessFactory;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Component;

@Component
public class DefaultBankTaskExecutor implements IBankTaskExecutor {

    EBGLogger log = EBGLogger.getInstance().getLogger(DefaultBankTaskExecutor.class);

    private static final String runningTaskCount = "application.executor.running";
    private static final String totalTaskCount = "application.executor.total";

    /**
     * Futures keyed by task id, filled only when needResult is true and emptied by removeTaskId
     * once the worker finishes or the submission fails.
     */
    private ConcurrentHashMap<String, Future<BankTaskResult>> runningTasks;

    private ConcurrentHashSet<String> taskIds;

    /**
     * Counts syncInvoke and directInvoke calls; an asyncInvoke call made directly by a caller is
     * not counted.
     */
    private AtomicInteger totalCount;

    public DefaultBankTaskExecutor() {
        this.totalCount = new AtomicInteger();
        this.runningTasks = new ConcurrentHashMap<>(20);
        this.taskIds = new ConcurrentHashSet<>(20);
    }

    /**
     * 参数校验
     */
    private IProcess preCheck(BankTask bankTask) {
        String id = bankTask.getId();
        Preconditions.checkArgument(Objects.nonNull(bankTask),ResManager.loadKDString("提交的异步任务不能为空。", "DefaultBankTaskExecutor_0", "ebg-aqap-common",new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(id),ResManager.loadKDString("提交的异步任务唯一id，不能为空。", "DefaultBankTaskExecutor_1", "ebg-aqap-common",new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(bankTask.getRequest()), ResManager.loadKDString("提交的异步任务,具体请求不能为null", "DefaultBankTaskExecutor_2", "ebg-aqap-common",new Object[0]));
        BankRequest request = bankTask.getRequest();
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("request 为空。", "DefaultBankTaskExecutor_3", "ebg-aqap-common",new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()),ResManager.loadKDString("request.header 为空。", "DefaultBankTaskExecutor_4", "ebg-aqap-common",new Object[0]));
            IProcess process = ProcessFactory.getInstance().getProcess(request);
            Preconditions.checkArgument(Objects.nonNull(process),ResManager.loadKDString("process 为空。", "DefaultBankTaskExecutor_5", "ebg-aqap-common",new Object[0]));
            return process;
        }
        throw new IllegalArgumentException(ResManager.loadKDString("request 为空。", "DefaultBankTaskExecutor_3", "ebg-aqap-common",new Object[0]));
    }

    @Override
    public Future<BankTaskResult> asyncInvoke(BankTask bankTask, boolean needResult) {
        IProcess process = preCheck(bankTask);
        String id = bankTask.getId();
        BankRequest request = bankTask.getRequest();
        String bankLoginID = request.getHeader().getBankLoginID();
        String bankVersionID = request.getHeader().getBankVersionID();
        log.info("校验成功，准备获取线程池");
        ThreadPoolExecutor executor = BankLoginThreadPoolManager.getThreadPoolExecutor(bankVersionID, bankLoginID);
        FutureTask<BankTaskResult> resultFuture = new FutureTask<>(new BankTaskWorker(process, bankTask));
        // 记录提交参数
        taskIds.add(id);
        if (needResult){
            // 如果需要返回结果，进行缓存
            runningTasks.put(id, resultFuture);
        }
        try {
            executor.execute(resultFuture);
        } catch (RuntimeException e) {
            removeTaskId(id);
            throw e;
        }
        log.info("提交成功");
        if (needResult){
            return resultFuture;
        }
        // Callers that asked for no result get null and have no way to wait for the outcome.
        return null;
    }

    @Override
    public BankTaskResult syncInvoke(BankTask bankTask) {
        totalCount.incrementAndGet();
        // Reuses the pool path with needResult true and then blocks on get(), so the caller waits
        // while the work runs on a pool thread.
        Future<BankTaskResult> resultFuture = asyncInvoke(bankTask, true);
        if (Objects.nonNull(resultFuture)){
            try {
                BankTaskResult result = resultFuture.get();
                return result;
            } catch (InterruptedException | ExecutionException e) {
                // 同步调用，等待结果过程中出现的异常，需要抛给调用者
                log.info("同步调用等待结果过程中异常", e);
                // Both an interruption and a failure inside the worker, which arrives wrapped in
                // ExecutionException, reach the caller as a service exception.
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("实现错误，调用后没返回 Future   ", "DefaultBankTaskExecutor_6", "ebg-aqap-common",new Object[0]));
    }

    @Override
    public BankTaskResult directInvoke(BankTask bankTask) {
        totalCount.incrementAndGet();
        // preCheck runs outside the try, so its IllegalArgumentException reaches the caller
        // without being wrapped.
        IProcess process = preCheck(bankTask);
        String id = bankTask.getId();
        taskIds.add(id);
        BankTaskWorker worker = new BankTaskWorker(process, bankTask);
        try {
            // Runs on the caller's thread; the worker's finally block removes the id that was
            // added above.
            BankTaskResult result = worker.call();
            return result;
        } catch (Exception e) {
            // 同步调用，等待结果过程中出现的异常，需要抛给调用者
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public boolean containsTaskId(String taskId) {
        return this.taskIds.contains(taskId);
    }

    @Override
    public void removeTaskId(String taskId) {
        taskIds.remove(taskId);
        if (runningTasks != null && runningTasks.containsKey(taskId)) {
            runningTasks.remove(taskId);
        }
    }

    @Override
    public Status status() {
        // Thresholds on unfinished task ids: 0 to 4 gives FREE, 5 to 19 gives NORMAL, and 20 or
        // more gives BUSY; for example, 7 ids gives NORMAL.
        if (this.taskIds.size() < 5) {
            return Status.FREE;
        } else if (this.taskIds.size() < 20) {
            return Status.NORMAL;
        } else {
            return Status.BUSY;
        }
    }
}
