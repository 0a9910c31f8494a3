// Stand-in for the host's operation log as the gateway framework writes it: one row per operation
// in the entity "bos_operationlog".
package kd.ebg.egf.common.utils.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class OperationLogUtil {
    private static final String ENTITY = "bos_operationlog";

    private OperationLogUtil() {
    }

    public static void recordInvoke(String message, String appId, String entityId, String operationName) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        log.set("bizappid", appId);
        log.set("bizobjid", entityId);
        log.set("opname", operationName);
        log.set("opdescription", message);
        RequestContext context = RequestContext.get();
        log.set("user", context == null ? null : context.getUserId());
        log.set("opdate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    /** Records the operation of a form: the form's entity and the operation's key. */
    public static void recordInvoke(String message, String appId, FormOperate operate) {
        recordInvoke(message, appId, operate.getView().getEntityId(), operate.getOperateKey());
    }
}
