// Stand-in for the gateway framework's tracker of running business tasks: each request gets a task
// id, is marked processing, then finished (and forgotten).
package kd.ebg.egf.common.framework.task;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

public final class BizTaskTool {
    private static final EBGLogger LOGGER = EBGLogger.getInstance().getLogger(BizTaskTool.class);
    private static final BizTaskTool INSTANCE = new BizTaskTool();

    private final Map<String, BizTask> tasks = new ConcurrentHashMap<>(16);

    private BizTaskTool() {
    }

    public static BizTaskTool getInstance() {
        return INSTANCE;
    }

    public String createBizTask(EBContext context) {
        String taskID = UUID.randomUUID().toString().replace("-", "");
        BizTask task = new BizTask();
        task.bizName = context == null ? null : context.getBizName();
        task.bankLoginID = context == null ? null : context.getBankLoginID();
        task.createTime = System.currentTimeMillis();
        task.status = "CREATED";
        tasks.put(taskID, task);
        return taskID;
    }

    public void setTaskProcessing(String taskID) {
        BizTask task = tasks.get(taskID);
        if (task != null) {
            task.status = "PROCESSING";
        }
    }

    public void setTaskFinish(String taskID) {
        BizTask task = tasks.remove(taskID);
        if (task != null) {
            LOGGER.info("业务任务{}完成，业务：{}，银行登录：{}，耗时{}毫秒", taskID, task.bizName, task.bankLoginID,
                    System.currentTimeMillis() - task.createTime);
        }
    }

    private static final class BizTask {
        private String bizName;
        private String bankLoginID;
        private long createTime;
        private volatile String status;
    }
}
