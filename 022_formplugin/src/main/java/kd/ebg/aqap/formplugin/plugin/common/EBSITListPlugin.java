/*
 * Extends the bank list with two additions: some toolbar buttons are shown only to tenants in
 * TENANT_LIST, and an "editbatchsize" operation is handled. For exactly one selected pay-interface
 * row, it loads the record and checks its bank type, business type and per-batch limit. If all
 * checks pass, it opens aqap_pay_limit_edit as a modal form. When that form closes, the callback
 * id routes to closedCallBack, which refreshes the list. The parent's handlers run first in both
 * beforeDoOperation and closedCallBack.
 */
package kd.ebg.aqap.formplugin.plugin.common;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.constant.BankTypeEnum;

public class EBSITListPlugin extends EbcAddBankListPlugin {

    /**
     * Matched exactly against the tenant id of the current request.
     */
    public static List<String> TENANT_LIST = Arrays.asList("tenant_feature_sit_fi_test", "tenant_devfi_dev");

    private static final String PAY_BIZ_TYPE = "pay";

    /**
     * Action id that ties the modal edit form back to closedCallBack.
     */
    private static final String CALLBACKID_MYCALLBACK = "refresh";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tenantID = RequestContext.get().getTenantId();
        // The listed tenants see the buttons and all others have them hidden.
        boolean showButtons = TENANT_LIST.contains(tenantID);
        getView().setVisible(showButtons, new String[]{"tblnew", "baritemap1", "tbldel", "tblsubmit", "tblaudit", "tbldisable", "tblnamehistory"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();

        // 编辑每批笔数
        if (StringUtils.equals("editbatchsize", formOperate.getOperateKey())) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // Any selection other than exactly one row does nothing and shows no tip.
            if (listSelectedData.size() == 1) {
                ListSelectedRow listSelectedRow = listSelectedData.get(0);
                //获取业务包ID
                Long value = (Long) listSelectedRow.getPrimaryKeyValue();
                //加载业务包
                QFilter filter = QFilter.of("id=?", value);
                // The group and business-type fields are read through their related base data
                // using the dotted paths.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                        "aqap_pay_interface",
                        "group.number,biz_type.number,limit_num,group.bank_type",
                        filter.toArray());
                if (dynamicObject != null) {
                    int limitNum = dynamicObject.getInt("limit_num");
                    String bizType = dynamicObject.getString("biz_type.number");
                    String bankVersion = dynamicObject.getString("group.number");
                    String bankType = dynamicObject.getString("group.bank_type");
                    // bank_type is compared as the string form of the enum values; only these two
                    // bank types pass.
                    if (!String.valueOf(BankTypeEnum.guoyou.getValue()).equals(bankType) && !String.valueOf(BankTypeEnum.quanguo.getValue()).equals(bankType)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("当前只支持修改【国有商业银行】和【全国性股份制商业银行】"
                                        , "EBSITListPlugin_3"
                                        , "ebg-aqap-formplugin"));
                        return;
                    }
                    if (!PAY_BIZ_TYPE.equals(bizType)) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("业务类型非【付款】，不支持修改"
                                        , "EBSITListPlugin_0"
                                        , "ebg-aqap-formplugin"));
                        return;
                    }
                    // For example, limit_num 1 is refused, while 5 opens the editor.
                    if (limitNum <= 1) {
                        this.getView().showTipNotification(
                                ResManager.loadKDString("【每批最大笔数】没有大于1，不支持修改"
                                        , "EBSITListPlugin_1"
                                        , "ebg-aqap-formplugin"));
                        return;
                    }
                    formShowParameter.setStatus(OperationStatus.EDIT);
                    // The record's primary key, the row name and the group number are passed to
                    // the edit form as custom params.
                    formShowParameter.setCustomParam("value", value);
                    formShowParameter.setCustomParam("name", listSelectedRow.getName());
                    formShowParameter.setCustomParam("number", bankVersion);
                    formShowParameter.setAppId("aqap");
                    formShowParameter.setFormId("aqap_pay_limit_edit");
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACKID_MYCALLBACK));
                    this.getView().showForm(formShowParameter);
                }
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // super runs first, but the parent acts only when a list selection is returned, so this
        // branch only refreshes.
        if (CALLBACKID_MYCALLBACK.equals(closedCallBackEvent.getActionId())) {
            this.getView().invokeOperation("refresh");

        }
    }

}
