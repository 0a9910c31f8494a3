/*
 * Drives the edit form for a single reconciliation rule. afterBindData fills derived fields from
 * the chosen group and generates a number for a record that has none. On save, beforeDoOperation
 * refuses a preset rule saved with state "0". It also rejects a rule whose node name and path
 * repeat another rule for the same interface and group. On edit, it writes the stored version of
 * the rule into aqap_rc_history_rule before the save. registerListener hooks beforeF7Select onto
 * the interface_code field, so the picker shows interfaces of the current group and business type.
 */
package kd.ebg.aqap.formplugin.plugin.reconciliation;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;

public class ReconciliationFormPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener {

    /**
     * Fields read from each rule in the save check; the history copy takes its values from these
     * fields.
     */
    public static String properties = "id,group,number,name,biz_type,interface_code,content_type,node_name,node_path," +
            "bank_field_size,kd_flag,kd_size,is_merge,is_bank_ref,state";

    public void afterBindData(EventObject e) {
        updateNumber();
    }

    /**
     * bank_version_code mirrors the group's number. Each value that is set is followed by
     * updateView, so the control shows the changed model value.
     */
    private void updateNumber() {
        BasedataEdit basedataEdit = (BasedataEdit) getControl("group");
        String bankVersion = basedataEdit.getModel().getDataEntity().getString("group.number");
        getModel().setValue("bank_version_code", bankVersion);
        getView().updateView("bank_version_code");

        String number = (String) getModel().getValue("number");
        // An empty number marks a record not yet numbered. It receives a generated string id and
        // its name defaults to the group number, while records that already have a number keep
        // both.
        if (StringUtils.isEmpty(number)) {
            number = ID.genStringId();
            getModel().setValue("number", number);
            getModel().setValue("name", bankVersion);
            getView().updateView("number");
            getView().updateView("name");
        }
        // op_time is stamped with the current time on every bind, whether the record is new or
        // existing.
        String dateTimeStr = DateTimeUtils.format(new Date());
        getModel().setValue("op_time", dateTimeStr);
        getView().updateView("op_time");
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Form status separates adding (ADDNEW) from editing (EDIT); the duplicate check and the
        // history write below depend on it.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("save".equalsIgnoreCase(operateKey)) {
            // Same preset rule as the list plugin: only the text "true" marks a preset, and a
            // preset rule saved with state "0" is refused.
            boolean isBankRef = Boolean.parseBoolean((String) getModel().getValue("is_bank_ref"));
            String state = (String) getModel().getValue("state");
            if ((isBankRef) && ("0".equalsIgnoreCase(state))) {
                getView().showTipNotification(ResManager.loadKDString("预设数据不允许禁用。",
                        "ReconciliationFormPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                String number = (String) getModel().getValue("number");
                String nodeName = (String) getModel().getValue("node_name");
                String nodePath = (String) getModel().getValue("node_path");
                DynamicObject interfaceDO = (DynamicObject) getModel().getValue("interface_code");
                Long interfaceCode = interfaceDO.getLong("id");
                DynamicObject bankVersionDO = (DynamicObject) getModel().getValue("group");
                Long bankVersion = bankVersionDO.getLong("id");
                // Loads every rule that shares this interface id and group id; node name and path
                // are compared within that set.
                QFilter qFilter = QFilter.of("interface_code=? and group=?", new Object[]{interfaceCode, bankVersion});
                List<DynamicObject> dynamicObjectList = QueryCacheUtil.getDynamicObjectList("aqap_reconciliation_rule", properties, qFilter.toArray());
                if (dynamicObjectList.size() > 0) {
                    for (DynamicObject dynamicObject : dynamicObjectList) {
                        boolean isSame = true;
                        // When adding, every loaded rule is a possible duplicate; when editing,
                        // the rule's own stored row (same number) is skipped in the comparison.
                        // Example: editing R1 while R1 and R2 are stored compares only R2, and
                        // cancels the save if R2 has the same node_name and node_path.
                        if ((status == OperationStatus.ADDNEW) || (!number.equals(dynamicObject.getString("number")))) {
                            isSame = (isSame) && (nodeName.equals(dynamicObject.getString("node_name")));
                            isSame = (isSame) && (nodePath.equals(dynamicObject.getString("node_path")));
                            if (isSame) {
                                getView().showTipNotification(ResManager.loadKDString("已存在当前银行接口对账码字段的规则。",
                                        "ReconciliationFormPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                                args.setCancel(true);
                            }
                        }else if(status == OperationStatus.EDIT){
                            DynamicObject hisDynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_rc_history_rule");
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
                            hisDynamicObject.set("operate", "update");
                            SaveServiceHelper.save(new DynamicObject[]{hisDynamicObject});
                        }
                    }
                }
            }
        }
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The null check covers a form without an interface_code control; when the control is
        // present, beforeF7Select runs before its picker opens.
        BasedataEdit fieldEdit = (BasedataEdit) getView().getControl("interface_code");
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String bizType = (String) getModel().getValue("biz_type");
        BasedataEdit basedataEdit = (BasedataEdit) getControl("group");
        // The group number read here filters both the picker's tree, to the node whose number
        // matches, and its list, to interfaces under that group.
        String bankVersionID = basedataEdit.getModel().getDataEntity().getString("group.number");
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> qFilterList = new ArrayList<>(1);
        qFilterList.add(new QFilter("number", "=", bankVersionID));
        showParameter.getTreeFilterParameter().setQFilters(qFilterList);
        // The list is further narrowed to the rule's current biz_type, so changing the business
        // type changes the interfaces offered.
        showParameter.getListFilterParameter().setFilter(new QFilter("group.number", "=", bankVersionID)
                .and(new QFilter("biz_type.number", "=", bizType)));
    }
}
