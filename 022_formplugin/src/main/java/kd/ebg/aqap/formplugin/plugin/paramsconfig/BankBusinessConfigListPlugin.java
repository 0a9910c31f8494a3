/*
 * Guards the "new" and "delete" operations of the bank business configuration list. For "new", a
 * non-root node in the bank tree must have focus. That node's id is resolved to the aqap_bank
 * number (the bank version), and the operation is cancelled when an aqap_bank_business record
 * already has that group number. For "delete", each selected record's bank version and InfoService
 * business name select the aqap_object_properties rows to remove. The superclass handler always
 * runs first.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.business.other.service.InfoService;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class BankBusinessConfigListPlugin extends EbcAddBankListPlugin implements ClickListener {

    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";
    private static final String ENTITY_KEY_BANK_BUSINESS = "aqap_bank_business";

    private static final String KEY_BANK = "aqap_bank";

    /**
     * Taken from the Spring context in the constructor; the delete branch uses it to get the
     * business name.
     */
    private InfoService infoService;

    public BankBusinessConfigListPlugin() {
        infoService = SpringContextUtil.getBean(InfoService.class);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = (TreeView) getView().getControl("treeview");
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
            String text = focusNode == null ? null : (String) focusNode.get("text");
            // The root node is matched by its localized text, so it must equal the "全部" resource
            // in the current language. With no focused node no bank is chosen either.
            if (focusNode == null || ResManager.loadKDString("全部", "BankBusinessConfigListPlugin_0", "ebg-aqap-formplugin", new Object[0]).equalsIgnoreCase(text)) {
                this.getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            } else {
                // The tree node id is a string and is parsed as a long, so a non-numeric id throws
                // NumberFormatException.
                String id = (String) focusNode.get("id");
                QFilter filter = QFilter.of("id = ?", Long.parseLong(id));
                DynamicObjectCollection datas = QueryServiceHelper.query(KEY_BANK, "number", filter.toArray());
                // Assumes the bank exists; an empty result makes get(0) throw.
                DynamicObject dynamicObject = datas.get(0);
                String bankVersion = (String) dynamicObject.get("number");
                // Any existing business record grouped under this bank number cancels the new
                // operation, so this path allows one record per bank version.
                DynamicObjectCollection bankBusinessDatas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "id", new QFilter("group.number", "=", bankVersion).toArray());
                if (CollectionUtil.isNotEmpty(bankBusinessDatas)) {
                    this.getView().showTipNotification(MultiLang.getAddNewRepeatTip());
                    args.setCancel(true);
                    return;
                }
            }
        } else if (StringUtils.equals("delete", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                //如果选中的多条并且失败的话 连带删除功能没有提示。
                listSelectedRowCollection.forEach(selectedRow -> {
                    // The primary key must be a boxed Long for this cast.
                    Long bankBusinessId = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_BANK_BUSINESS, "group.number", new QFilter[]{
                            new QFilter("id", "=", bankBusinessId)
                    });
                    DynamicObject dynamicObject = datas.get(0);
                    String bankVersion = (String) dynamicObject.get("group.number");
                    String businessName = infoService.getBusinessName(bankVersion);
                    // Rows are matched on both object_id equal to the bank version and object_name
                    // equal to the business name. This happens inside beforeDoOperation, before
                    // the selected records themselves are deleted.
                    DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES, new QFilter[]{
                            new QFilter("object_id", "=", bankVersion),
                            new QFilter("object_name", "=", businessName)
                    });
                });
            }
        }
    }

}
