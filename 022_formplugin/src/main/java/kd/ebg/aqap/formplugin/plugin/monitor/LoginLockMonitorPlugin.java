/*
 * Before a delete on the login-lock monitor list runs, each selected row's stored lock_path is
 * looked up and that Zookeeper node is removed through ClusterManager, with a notification to the
 * user. After a successful delete the list is refreshed. Only operations other than delete are
 * passed on to the superclass in beforeDoOperation.
 */
package kd.ebg.aqap.formplugin.plugin.monitor;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.zookeeper.cluster.ClusterManager;

public class LoginLockMonitorPlugin extends AbstractListPlugin {

    public static final String entityName = "aqap_login_lock_monitor";

    /**
     * Column list handed to the query; of these columns the delete handler reads only lock_path.
     */
    public static final String properties = "time_stamp,thread_name,biz_type,date_time,node,log_no,trace_no," +
            "bank_version,bank_login,lock_path";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            ListSelectedRowCollection selectedRowCollection = args.getListSelectedData();
            for (int i = 0; i < selectedRowCollection.size(); i++) {
                // Each selected row is handled in turn, so every selected row's Zookeeper node is
                // cleaned.
                Object primaryKeyValue = selectedRowCollection.get(i).getPrimaryKeyValue();
                // The cast needs the primary key to be a boxed Long; any other key type throws
                // ClassCastException.
                long pid = (long) primaryKeyValue;
                QFilter filter = QFilter.of("id=?", pid);
                DynamicObjectCollection dynamicObjectCollection =
                        QueryServiceHelper.query(entityName, properties, filter.toArray());
                // When no record matches the id, the row is skipped with no notification.
                if (dynamicObjectCollection.size() > 0) {
                    String nodePath = dynamicObjectCollection.get(0).getString("lock_path");
                    ClusterManager clusterManager = SpringContextUtil.getBean(ClusterManager.class);
                    // A success notice appears only when deleteNode returns true; a false result
                    // shows nothing. A missing node gets the tip below instead.
                    if (clusterManager.isExistedNode(nodePath)) {
                        if (clusterManager.deleteNode(nodePath)) {
                            this.getView().showSuccessNotification(ResManager.loadKDString("前置机锁Zookeeper临时节点清理完成。",
                                    "LoginLockMonitorPlugin_0", "ebg-aqap-formplugin"));
                        }
                    }else {
                        this.getView().showTipNotification(ResManager.loadKDString("前置机锁Zookeeper临时节点已不存在。",
                                "LoginLockMonitorPlugin_1", "ebg-aqap-formplugin"));
                    }
                }
            }
        } else {
            // Delete never reaches the superclass handler.
            super.beforeDoOperation(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ( StringUtils.equals("delete", formOperate.getOperateKey())){
            // The list is refreshed only when the delete succeeded, so the removed rows disappear
            // from the view.
            if (args.getOperationResult().isSuccess()) {
                this.getView().invokeOperation("refresh");
            }
        }
    }
}
