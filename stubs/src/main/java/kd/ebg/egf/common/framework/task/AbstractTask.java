// Stand-in for the gateway framework's background task. A task runs either on a pool (submitted
// as a Callable, which runs doBiz) or from the scheduler (execute); a subclass overrides the one
// it needs, and each entry falls back on the other.
package kd.ebg.egf.common.framework.task;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask extends kd.bos.schedule.executor.AbstractTask implements Callable<Object> {

    private String taskId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Object doBiz() {
        execute(RequestContext.get(), Collections.<String, Object>emptyMap());
        return null;
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        doBiz();
    }

    @Override
    public Object call() {
        return doBiz();
    }
}
