/*
 * Runs one BankTask through its IProcess and packs the outcome into a BankTaskResult. call() first
 * stamps the task's business sequence id onto the request header. It then checks the request,
 * context and header, binds the task's EBContext to the current thread and hands request, context
 * and params to the process. Whatever happens, the finally block drops the task id from the
 * DefaultBankTaskExecutor bean and clears the thread's EBContext, so a pooled thread starts its
 * next task without a leftover context.
 */
package kd.ebg.aqap.common.framework.async;

import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Task body run either on a per-login pool thread or on the caller's thread. A failure is logged
 * and passed on, so syncInvoke and directInvoke raise it to their caller.
 */
public class BankTaskWorker implements Callable<BankTaskResult> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankTaskWorker.class);

    private IProcess process;
    private BankTask task;

    /**
     * A null process or task fails here with IllegalArgumentException, so call() never sees either
     * as null.
     */
    public BankTaskWorker(IProcess process, BankTask task){
        this.process = process;
        this.task = task;

        if (process == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("process不能为空值。", "BankTaskWorker_0", "ebg-aqap-common",new Object[0]));
        }

        if (task == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("task不能为空值。", "BankTaskWorker_1", "ebg-aqap-common",new Object[0]));
        }
    }

    @Override
    public BankTaskResult call() {
        BankTaskResult result = new BankTaskResult();
        try {
            BankRequest request = task.getRequest();
            // 公共参数 从外部透传
            request.getHeader().setLogBizSeqID(task.getBizSeqID());
            EBContext context = task.getContext();
            Map<String, Object> params = task.getParams();
            if (request == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("request不能为空值。", "BankTaskWorker_2", "ebg-aqap-common",new Object[0]));
            }
            if (context == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("context不能为空值。", "BankTaskWorker_3", "ebg-aqap-common",new Object[0]));
            }
            BankHeader header = request.getHeader();
            if (header == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("header不能为空值。", "BankTaskWorker_4", "ebg-aqap-common",new Object[0]));
            }
            String bankVersionID = header.getBankVersionID();
            String bankLoginID = header.getBankLoginID();

            // Binds the context to this thread only after every check has passed; the finally
            // block removes it again.
            EBContext.setContext(context);
            logger.info("开始执行 银行异步任务 bankVersionID:{} , bankLoginID:{}", bankVersionID, bankLoginID);

            EBBankResponse response = this.process.execute(request, context, params);
            // A null response from the process is replaced by an empty EBBankResponse, so a
            // successful result always carries a non-null response.
            result.setResponse(null == response ? new EBBankResponse() : response);
            result.setContext(context);
            result.setParams(task.getParams());
        } catch (Exception e) {
            logger.error("异步执行异常", e);
            // Rethrown unchanged: on a pool thread the FutureTask turns it into the
            // ExecutionException seen by syncInvoke, while directInvoke catches it directly.
            throw e;
        } finally {
            // finally 代码块总是会被执行
            // 在方法返回值之前执行该代码块
            SpringContextUtil.getBean(DefaultBankTaskExecutor.class).removeTaskId(task.getId());
            // 清理掉 EBContext 中的线程变量值，防止内存泄露
            EBContext.destroy();
        }
        return result;
    }
}
