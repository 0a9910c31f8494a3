/*
 * Backs the tree list of detail extra fields. It sorts the bank tree and takes over three toolbar
 * operations before the platform runs them. "tblnew" reads the focused bank node, looks up its
 * number in aqap_bank and opens the add form. "updatefield" splits the selected row's
 * "bankVersionID|extraField" number and opens the edit form. "delete" removes each selected record
 * by number itself. Both forms open through showFormPage with this plugin as close callback, and
 * closedCallBack refreshes the list when a form returns "create_success".
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.aqap.formplugin.lang.MultiLang;

import org.springframework.util.CollectionUtils;

public class DetailExtraPlugin extends AbstractTreeListPlugin {

    /**
     * Bank entity read by both open paths: "tblnew" finds the row by primary key, "updatefield" by
     * number.
     */
    private static final String ENTITY_KEY_BANK = "aqap_bank";

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);

        TreeListModel model = (TreeListModel) getTreeListView().getTreeModel();
        // Tree nodes are ordered by sort_num first, with ties broken by number.
        model.getQueryParas().put("order", "sort_num asc, number asc");

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // The operate key picks the branch; any other key passes through to the platform
        // unchanged.
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        if ("tblnew".equals(operateKey)) {
            TreeView treeView = this.getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();

            // Text is read before the check so the root test can use it; it stays null when no
            // node has focus.
            String text = focusNode == null ? null : (String) focusNode.get("text");
            // The root node is shown with the localized text for "all" and is not a bank; nor is a
            // missing focus node. The tip is shown and the operation is cancelled before the id is
            // parsed as a Long.
            if (focusNode == null || ResManager.loadKDString("全部", "DetailExtraPlugin_0", "ebg-aqap-formplugin", new Object[0]).equals(text)) {
                this.getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            }


            Map<String, Object> customParams = new HashMap<>(16);
            // The node id is the bank's primary key held as a string; a non-numeric id throws
            // NumberFormatException here.
            Long fid = Long.parseLong((String) focusNode.get("id"));

            QFilter qFilter = QFilter.of("id=?", fid);
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable", qFilter.toArray());
            // A primary-key filter matches at most one bank; its number is what the forms call the
            // bank version ID.
            String bankversionID = dynamicObjectCollection.get(0).getString("number");

            // The bank name passed on is the node's display text, not a value read from aqap_bank.
            customParams.put("bankName", text);
            customParams.put("bankVersionID", bankversionID);
            customParams.put("modifier", RequestContext.get().getUserName());
            customParams.put("modifieddate", new Date().toString());
            // "1" makes the add form fill its interface combo and insert on save; the update path
            // never sends this key.
            customParams.put("addnew", "1");

            showFormPage("detail_extra_field_add", customParams, OperationStatus.ADDNEW, this.getView());

        } else if ("updatefield".equals(operateKey)) {
            // Only the first selected row is used. If nothing is selected, a tip is shown and the
            // operation is cancelled.
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            String bankversionidAndextraField = "";
            String id = "";
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                // A row number has the form "bankVersionID|extraField", as the forms' save methods
                // build it; for "V1|remark", res[0] is "V1" and res[1] is "remark".
                bankversionidAndextraField =listSelectedRowCollection.get(0).getNumber();
                id = String.valueOf(listSelectedRowCollection.get(0).getPrimaryKeyValue());
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "DetailExtraPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            Map<String, Object> customParams = new HashMap<>(16);

            String[] res = bankversionidAndextraField.split("\\|");
            // Only banks with status "C" and enable "1" match; the name of the first match is
            // shown in the edit form.
            QFilter qFilter = QFilter.of("status=? and enable=? and number =?","C","1", res[0]);
            DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ENTITY_KEY_BANK, "id, number, name, bank_name, status, enable", qFilter.toArray());
            String bankName = dynamicObjectCollection.get(0).getString("name");

            // The edit form caches this primary key to tell its own record apart from a duplicate.
            customParams.put("id", id);
            customParams.put("number", bankversionidAndextraField);
            customParams.put("bankVersionID", res[0]);
            customParams.put("extraField", res[1]);
            customParams.put("bankName", bankName);
            customParams.put("modifier", RequestContext.get().getUserName());
            customParams.put("modifieddate", new Date().toString());

            showFormPage("detail_extra_field_update", customParams, OperationStatus.EDIT, this.getView());
        }
        else if ("delete".equals(operateKey)) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            String bankversionidAndInterface = "";
            // One delete call per selected row, each by that row's number; with no selection
            // nothing is deleted, but the tip and refresh below still run.
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                for (int i = 0; i < listSelectedRowCollection.size(); i++) {
                    bankversionidAndInterface = listSelectedRowCollection.get(i).getNumber();
                    deleteOne(bankversionidAndInterface);
                }
            }
            // Cancels the standard delete, because the records have already been removed through
            // DeleteServiceHelper. The list is then refreshed to show the change.
            args.setCancel(true);
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "DetailExtraPlugin_1", "ebg-aqap-formplugin", new Object[0]));
            this.getView().invokeOperation("refresh");
        }
    }

     /**
      * Removes every detail_extra_field_r record whose number equals the given
      * "bankVersionID|extraField" string.
      */
     void deleteOne(String bankversionidAndInterface) {
        QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", bankversionidAndInterface)};
        DeleteServiceHelper.delete("detail_extra_field_r", qFilters);

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);


        // Both forms return "create_success" from beforeClosed on every close, so closing either
        // one refreshes the list.
        if (closedCallBackEvent.getReturnData() != null) {
            String result = (String) closedCallBackEvent.getReturnData();

            if ("create_success".equals(result)) {
                this.getView().invokeOperation("refresh");
            }

        }
    }

    /**
     * Opens the form in a new main tab with the given status (ADDNEW or EDIT). Registering this
     * plugin as close callback is what makes closedCallBack run. Custom params are set only when
     * the map is non-empty.
     */
    public void showFormPage(String entityKey, Map<String, Object> customParams, OperationStatus status, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(entityKey);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "test"));
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.setStatus(status);
        view.showForm(showParameter);
    }

}
