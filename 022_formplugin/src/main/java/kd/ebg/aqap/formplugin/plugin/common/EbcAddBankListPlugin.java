/*
 * Tree list over the tenant bank archive aqap_bank, with nodes ordered by sort_num and then
 * number. The "add_bank" operation opens a multi-select list of aqap_bank_list entries. When it
 * closes with selected rows, closedCallBack matches each row by number against the tenant banks
 * and sets any match that is not both enabled and approved to enabled and approved. Each bank
 * updated this way is also added under the tree root, and the view is then refreshed. Selected
 * rows with no matching tenant bank are skipped. The "new" operation is blocked unless a specific
 * bank node has focus.
 */
package kd.ebg.aqap.formplugin.plugin.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.StyleCss;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.business.other.info.BankVersionInfo;
import kd.ebg.aqap.business.other.service.InfoService;

/**
 * @Description 银行启用
 */

public class EbcAddBankListPlugin extends AbstractTreeListPlugin {

    /**
     * 租户银行档案实体
     */
    private final static String ENTITY_KEY_BANK = "aqap_bank";

    /**
     * 云平台银行档案实体
     */
    private final static String ENTITY_KEY_BANK_LIST = "aqap_bank_list";

    /**
     * Fetched from the Spring context when the plugin is created; getBankNameMap uses it to map
     * version ids to bank names.
     */
    private InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        initTreeListModel();
    }

    /**
     * TreeListView 树形模型数据初始化
     */
    public void initTreeListModel() {
        TreeListModel model = (TreeListModel)this.getTreeListView().getTreeModel();
        // The ordering is put into the tree model's query parameters when the tree toolbar is
        // initialised.
        model.getQueryParas().put("order", "sort_num asc, number asc");
    }

    private void refreshTreeView() {
        // If the tree control is missing, the refresh is skipped.
        TreeView tree = (TreeView)this.getView().getControl("treeview");
        if (tree != null) {
            ListView listView = (ListView)tree.getView();
            listView.refresh();
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // 银行启用
        if (StringUtils.equals("add_bank", formOperate.getOperateKey())) {
            ListShowParameter
                    listShowParameter = ShowFormHelper.createShowListForm(ENTITY_KEY_BANK_LIST, true, 0, true);
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            // 弹出页面大小
            listShowParameter.getOpenStyle().setInlineStyleCss(style);

            listShowParameter.setCaption(ResManager.loadKDString("银行启用",
                    "EbcAddBankListPlugin_0", "ebg-aqap-formplugin"));
            // 设置回调函数
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "test"));

            this.getView().showForm(listShowParameter);

        }

        // Creating a record needs a bank chosen in the tree.
        if (StringUtils.equals("new", formOperate.getOperateKey())) {
            TreeView treeView = (TreeView)this.getView().getControl("treeview");
            // A focused node may be absent; then no bank is chosen, as on the root node.
            Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();

            String text = focusNode == null ? null : (String)focusNode.get("text");
            // The root node is recognised by its localized "全部" label, loaded through the same
            // resource key so the match follows the current language.
            if (focusNode == null || ResManager.loadKDString("全部", "BankAcntListPlugin_1", "ebg-aqap-formplugin")
                    .equals(text)) {
                this.getView().showTipNotification(MultiLang.getSelectBankTip());
                args.setCancel(true);
                return;
            }
        }

    }

    /**
     * 启用的回调函数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        // 获取列表树
        TreeView tree = (TreeView)this.getView().getControl("treeview");
        // If the root cannot be reached, the exception is ignored and rootNode stays null, so tree
        // updates are skipped but records are still saved.
        TreeNode rootNode = null;
        try {
            rootNode = ((TreeListView)((ListView)tree.getView()).getTreeListView()).getRoot();
        } catch (Exception ignore) {
        }
        // 只处理列表选择返回的数据
        if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
            // 获取选中的行
            ListSelectedRowCollection selectCollections =
                    (ListSelectedRowCollection)closedCallBackEvent.getReturnData();

            // Both lookups are built once, before the loop over the selected rows.
            Map<String, DynamicObject> map = getAvailableBankVersionMap();
            Map<String, String> bankNameMap = getBankNameMap();
            for (ListSelectedRow row : selectCollections) {
                String number = row.getNumber();
                String name = row.getName();
                String bankName = bankNameMap.get(number);
                // 银行档案
                DynamicObject bankVersionData = map.get(number);
                // 获取到实体，说明已存在该银行档案
                if (bankVersionData != null) {
                    // enable "1" with status "C" means the bank is already active, so nothing is
                    // done for it.
                    if ("1".equals(bankVersionData.get("enable")) && "C".equals(bankVersionData.get("status"))) {
                        continue;
                    } else {
                        // update
                        update(bankVersionData, number, name, bankName);
                        if (rootNode != null) {
                            // The new node takes the record id as its id and the selected row's
                            // name as its text.
                            rootNode.addChild(new TreeNode(rootNode.getId(), bankVersionData.getString("id"), name));
                        }
                    }
                }
            }
            // The success tip is shown even when every selected row was skipped.
            this.getView().showSuccessNotification(ResManager.loadKDString("启用成功。",
                    "EbcAddBankListPlugin_1", "ebg-aqap-formplugin"));

            if (rootNode != null) {
                tree.updateNode(rootNode);
            }
            refreshTreeView();
            getView().invokeOperation("refresh");
        }
    }


    /**
     * 获取所有租户银行档案数据。
     */
    DynamicObject[] getBankVersionDatas() {
        // 带主键的全量数据
        QFilter filter = QFilter.of("id > ?", 0);
        // id > 0 loads every tenant bank, with only the listed fields.
        return BusinessDataServiceHelper.load(
                ENTITY_KEY_BANK,
                "id, number, name, bank_name, status, enable",
                filter.toArray());
    }

    /**
     * 获取按编码索引的银行版本map
     */
    Map<String, DynamicObject> getAvailableBankVersionMap() {
        DynamicObject[] bankVersionDatas = getBankVersionDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (bankVersionDatas != null && bankVersionDatas.length > 0) {
            for (DynamicObject bankVersionData : bankVersionDatas) {
                // If two records share a number, the later one in the array replaces the earlier
                // one.
                map.put((String)bankVersionData.get("number"), bankVersionData);
            }
        }
        return map;
    }

    /**
     * 获取银行父级名称
     */
    Map<String, String> getBankNameMap() {
        Map<String, String> map = new HashMap<>(16);
        List<BankVersionInfo> bankVersionInfos = infoService.getBankVersionInfoList();
        // Keyed by bank version id, which closedCallBack looks up with the selected row's number;
        // an entry that is missing gives a null bank name.
        bankVersionInfos.stream().forEach(
                bankVersionInfo -> map.put(bankVersionInfo.getBankVersionID(), bankVersionInfo.getBankName()));
        return map;
    }

    /**
     * 保存银行版本
     */
    void save(String number, String name, String bankName) {
        // Builds a new tenant bank record that is already approved and enabled, then saves it
        // through the save operation.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BANK);
        dataEntity.set("status", "C");
        dataEntity.set("enable", "1");
        dataEntity.set("number", number);
        dataEntity.set("name", name);
        dataEntity.set("bank_name", bankName);
        SaveServiceHelper.saveOperate(ENTITY_KEY_BANK, new DynamicObject[]{dataEntity}, OperateOption.create());
    }

    /**
     * 更新银行版本，设为启用和已审核状态
     */
    void update(DynamicObject bankVersionData, String number, String name, String bankName) {
        // Only number, status and enable are written; name and bank_name keep their loaded values.
        bankVersionData.set("number", number);
        bankVersionData.set("status", "C");
        bankVersionData.set("enable", "1");
        // Saved with the record's own entity type.
        SaveServiceHelper.save(bankVersionData.getDataEntityType(), new DynamicObject[]{bankVersionData});
    }

}
