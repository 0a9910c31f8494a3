/*
 * Configures the rules for reading detail notes: it checks the rule rows before a save and fills
 * in the fields derived from them, and it narrows the lookup lists to the selected group. On the
 * save operation, each entry row must have a detail field and a logic value, and all rows must
 * share one logic value. A new bill is refused if a config for the same interface and group
 * already exists. Then field_name, bank_version and number are written onto the data entity. The
 * detail_interface and detail_field lookups are filtered in beforeF7Select, which is reached
 * through the listeners added in registerListener.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EBSITListPlugin;
import kd.ebg.aqap.formplugin.util.StringUtil;

public class DetailNoteRuleConfigPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("aqap_detail_note_rule");
        BasedataEdit basedataEdit = this.getControl("group");
        // The group's number serves as the bank version. It is cached under "bank_version" before
        // any operation, not only save, and beforeF7Select also writes this key.
        String bankVersionID = basedataEdit.getModel().getDataEntity().getString("group.number");
        String group = basedataEdit.getModel().getDataEntity().getString("group.id");
        String detail_interface =
                this.getControl("detail_interface").getModel().getDataEntity().getString("detail_interface.id");
        this.getPageCache().put("bank_version", bankVersionID);
        int rows = dynamicObjectCollection.size();
        String operateKey = formOperate.getOperateKey();
        if (StringUtils.equals("save", operateKey)) {
            // A second distinct value cancels the save at once, so the set never holds more than
            // two values.
            Set<String> logicSet = new HashSet<>(2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rows; i++) {
                DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                DynamicObject detail_field = (DynamicObject) dynamicObject.get("detail_field");
                String logic = dynamicObject.getString("logic");
                // Rows are checked in order, and the first incomplete row stops the save after its
                // notification is shown.
                if (!checkValid(dynamicObject)) {
                    args.setCancel(true);
                    return;
                }
                logicSet.add(dynamicObject.getString("logic"));
                // For example, with rows whose logic is "and" and then "or", the set reaches size
                // 2 at the second row and the save is cancelled.
                if (logicSet.size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("逻辑配置只能选择相同的，请检查。", "DetailNoteConfigFormPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // "and" rows are joined with a comma, all others with a slash
                sb.append(detail_field.get("number")).append(logic.equalsIgnoreCase("and") ? "," : "/");
            }
            // An empty interface is stored as "0" so that Long.valueOf below gets a number for the
            // lookup.
            if (StringUtil.isNil(detail_interface)) {
                detail_interface = "0";
            }
            String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
            // The required group and the duplicate check apply only while the bill is in add-new
            // status. Saving an existing bill skips both.
            if ("ADDNEW".equalsIgnoreCase(statusName)) {
                if (StringUtil.isNil(group)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项。", "DetailNoteConfigFormPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                QFilter qFilter = QFilter.of("detail_interface=? and group=?", new Object[]{Long.valueOf(detail_interface),
                        Long.valueOf(group)});
                boolean exists = QueryServiceHelper.exists("aqap_detail_note_config", qFilter.toArray());
                if (exists) {
                    this.getView().showTipNotification(ResManager.loadKDString("接口代码已存在摘要取值规则，请勿重复新增。", "DetailNoteConfigFormPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            // This removes the trailing separator, so fields A and B with "and" give "A,B," and
            // then "A,B". With no rows, field_name is left as it was.
            if (StringUtils.isNotBlank(sb.toString())) {
                this.getModel().getDataEntity().set("field_name", sb.substring(0, sb.length() - 1));
            }
            this.getModel().getDataEntity().set("bank_version", bankVersionID);
            // The number is the bank version plus a newly generated id, and it is replaced on
            // every save.
            String number = bankVersionID + "_" + ID.genStringId();
            this.getModel().getDataEntity().set("number", number);
        }
    }

    /**
     * Shows the required-field notification and returns false when the row's detail_field or logic
     * is blank.
     */
    private boolean checkValid(DynamicObject dynamicObject) {
        if (StringUtils.isBlank(dynamicObject.get("detail_field")) || StringUtils.isBlank(dynamicObject.get("logic"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项。", "DetailNoteConfigFormPlugin_1", "ebg-aqap-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void afterBindData(EventObject e) {
        String tenantID = RequestContext.get().getTenantId();
        // bar_new and bar_saveandnew are shown only for tenants in EBSITListPlugin.TENANT_LIST and
        // hidden for all others.
        boolean isHide = EBSITListPlugin.TENANT_LIST.contains(tenantID);
        this.getView().setVisible(isHide, new String[]{"bar_new", "bar_saveandnew"});
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Serves both the detail_interface and detail_field lookups. The branch below tells them
        // apart by the list's bill form id.
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("group");
        String bankVersionID = basedataEdit.getModel().getDataEntity().getString("group.number");
        this.getPageCache().put("bank_version", bankVersionID);
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> qFilterList = new ArrayList<>(1);
        qFilterList.add(new QFilter("number", "=", bankVersionID));
        String billFormId = showParameter.getBillFormId();
        // Interface lookup: the tree is limited to the node numbered as the bank version, and the
        // list to that group's interfaces whose business type number is "detail".
        if ("aqap_pay_interface".equalsIgnoreCase(billFormId)) {
            showParameter.getTreeFilterParameter().setQFilters(qFilterList);
            showParameter.getListFilterParameter().setFilter(new QFilter("group.number", "=", bankVersionID)
                    .and(new QFilter("biz_type.number", "=", "detail")));
        } else if ("aqap_custom_note".equalsIgnoreCase(billFormId)) {
            showParameter.getListFilterParameter().setFilter(new QFilter("bank_version.number", "=", bankVersionID));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Both controls send their before and after F7 events to this plugin, which is what lets
        // beforeF7Select filter their lists.
        BasedataEdit basedataEdit = this.getView().getControl("detail_interface");
        basedataEdit.addBeforeF7SelectListener(this);
        basedataEdit.addAfterF7SelectListener(this);
        BasedataEdit detail_fieldEdit = this.getView().getControl("detail_field");
        detail_fieldEdit.addBeforeF7SelectListener(this);
        detail_fieldEdit.addAfterF7SelectListener(this);
    }

}
