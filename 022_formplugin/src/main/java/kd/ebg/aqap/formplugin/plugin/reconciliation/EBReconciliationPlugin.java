/*
 * Guards list operations on reconciliation rules (aqap_reconciliation_rule) by stepping in before
 * the platform runs them. afterBindData shows the new, modify and delete toolbar buttons only for
 * tenants named in TENANT_LIST. beforeDoOperation first lets the parent plugin run and stops if
 * that plugin cancelled the operation. Enable and disable are then handled entirely here: the
 * first selected rule is loaded by number, its state is written, and the platform operation is
 * cancelled. Delete copies each selected rule into aqap_rc_history_rule and then lets the deletion
 * continue.
 */
package kd.ebg.aqap.formplugin.plugin.reconciliation;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;

public class EBReconciliationPlugin extends EbcAddBankListPlugin {

    /**
     * Tenant IDs for which the toolbar edit buttons are made visible; every other tenant sees them
     * hidden.
     */
    public static List<String> TENANT_LIST = Arrays.asList("tenant_feature_sit_fi_test", "tenant_devfi_dev");

    /**
     * Runs after data binding, so button visibility is worked out again each time the list binds;
     * the tenant comes from the current request context.
     */
    public void afterBindData(EventObject e) {
        String tenantID = RequestContext.get().getTenantId();
        boolean showButtons = TENANT_LIST.contains(tenantID);
        getView().setVisible(showButtons, "tblnew", "tblmodify", "tbldel");
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.isCancel()) {
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        // Both keys are compared case-insensitively; state becomes "1" for enable and "0" for
        // disable, which are the values stored in the rule's state field.
        if ("enable".equalsIgnoreCase(operateKey) || "disable".equalsIgnoreCase(operateKey)) {
            String state = "enable".equalsIgnoreCase(operateKey) ? "1" : "0";
            if ((listSelectedRowCollection != null) && (listSelectedRowCollection.size() > 0)) {
                // Only the first selected row is used, so selecting several rules changes just one
                // of them. The rule is reloaded by number to read its current state and preset
                // flag.
                ListSelectedRow selectedRow = listSelectedRowCollection.get(0);
                QFilter qFilter = QFilter.of("number=?", new Object[]{selectedRow.getNumber()});
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_reconciliation_rule", qFilter.toArray());
                // A change is saved only when the stored state differs. For example, disabling a
                // rule whose state is already "0" falls through to the "already disabled" tip.
                if (!state.equalsIgnoreCase(dynamicObject.getString("state"))) {
                    // Boolean.parseBoolean yields true only for the text "true" in any case, so a
                    // null or other flag value counts as not preset. Preset rules may be enabled
                    // but never disabled.
                    boolean isBankRef = Boolean.parseBoolean(dynamicObject.getString("is_bank_ref"));
                    if ((isBankRef) && ("0".equalsIgnoreCase(state))) {
                        getView().showTipNotification(ResManager.loadKDString("预设数据不允许禁用。",
                                "ReconciliationFormPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                    } else {
                        dynamicObject.set("state", state);
                        SaveServiceHelper.update(dynamicObject);
                        getView().showSuccessNotification(ResManager.loadKDString("数据状态变更成功。",
                                "EBReconciliationPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                        // Refreshes the list so the new state shows, since the platform operation
                        // itself is cancelled below.
                        getView().invokeOperation("refresh");
                    }
                } else if ("1".equalsIgnoreCase(state)) {
                    getView().showTipNotification(ResManager.loadKDString("数据已为启用状态。",
                            "EBReconciliationPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                } else {
                    getView().showTipNotification(ResManager.loadKDString("数据已为禁用状态。",
                            "EBReconciliationPlugin_3", "ebg-aqap-formplugin", new Object[0]));
                }
            } else {
                getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                        "EBReconciliationPlugin_4", "ebg-aqap-formplugin", new Object[0]));
            }
            // Cancels the platform's own enable or disable in every branch, including when nothing
            // is selected, so the update above is the only state change.
            args.setCancel(true);
        }else if ("delete".equalsIgnoreCase(operateKey)) {
            if ((listSelectedRowCollection != null) && (listSelectedRowCollection.size() > 0)) {
                for (ListSelectedRow selectedRow : listSelectedRowCollection) {
                QFilter qFilter = QFilter.of("number=?", new Object[]{selectedRow.getNumber()});
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_reconciliation_rule", qFilter.toArray());
                DynamicObject hisDynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_rc_history_rule");
                // Each history row gets a freshly generated long id, carries status "A" and
                // operate "delete", and copies the rule's fields as they were before deletion.
                hisDynamicObject.set("id", ID.genLongId());
                hisDynamicObject.set("group", dynamicObject.get("group"));
                hisDynamicObject.set("number", dynamicObject.get("number"));
                hisDynamicObject.set("name", dynamicObject.get("name"));
                hisDynamicObject.set("biz_type", dynamicObject.get("biz_type"));
                hisDynamicObject.set("interface_code", dynamicObject.get("interface_code"));
                hisDynamicObject.set("content_type", dynamicObject.get("content_type"));
                hisDynamicObject.set("node_name", dynamicObject.get("node_name"));
                hisDynamicObject.set("node_path", dynamicObject.get("node_path"));
                hisDynamicObject.set("bank_field_size", dynamicObject.get("bank_field_size"));
                hisDynamicObject.set("kd_flag", dynamicObject.get("kd_flag"));
                hisDynamicObject.set("kd_size", dynamicObject.get("kd_size"));
                hisDynamicObject.set("is_merge", dynamicObject.get("is_merge"));
                hisDynamicObject.set("is_bank_ref", dynamicObject.get("is_bank_ref"));
                hisDynamicObject.set("state", dynamicObject.get("state"));
                hisDynamicObject.set("status", "A");
                hisDynamicObject.set("operate", "delete");
                SaveServiceHelper.save(new DynamicObject[]{hisDynamicObject});
                }
                return;
            }

            return;
        }
    }
}
