/*
 * Validates and saves IP whitelist entries edited on a form, using the form model's "number" field
 * as the IP address and its localized "name" field as the remark. Before any operation,
 * beforeDoOperation cancels it when either field is blank. For save, it also rejects addresses
 * longer than 255 characters and, in add-new status, addresses already stored in aqap_white_list.
 * After a successful save, afterDoOperation reloads the record by its address, sets enable to "1"
 * and status to "C", and saves it a second time. A failed save shows an error instead.
 */
package kd.ebg.aqap.formplugin.plugin.safe;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.util.StringUtil;

/**
 * IP白名单添加
 */
public class IPWhiteListPlugin extends AbstractFormPlugin implements ClickListener {
    /**
     * Entity queried by the existence check and reloaded after save, so both steps read the same
     * table.
     */
    public static String entity = "aqap_white_list";

    /**
     * Counts Java chars, so a 256-character string is rejected and a 255-character one passes.
     */
    private boolean isIPAddressOverLength(String address) {
        return address.length() > 255;
    }

    /**
     * True when any stored whitelist record already has this address as its number.
     */
    private boolean isExist(String address) {
        QFilter filter = QFilter.of("number=?", new Object[] {address});
        return QueryServiceHelper.exists(entity, filter.toArray());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        String ip = (String) this.getModel().getValue("number");
        OrmLocaleValue localDesc = (OrmLocaleValue) this.getModel().getValue("name");
        String desc = localDesc.getLocaleValue();
        BaseShowParameter baseShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        // Status is compared by enum name, ignoring case, and only add-new status turns on the
        // duplicate check below.
        boolean isAddNew = "ADDNEW".equalsIgnoreCase(baseShowParameter.getStatus().name());
        // These blank checks run for every operation key, not only save, so any operation is
        // cancelled while either field is empty. The both-empty case comes first so that a single
        // combined message is shown.
        if (StringUtil.isNil(ip) && StringUtil.isNil(desc)) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“IP地址”、“备注”。", "IPWhiteListPlugin_4",
                "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        } else if (StringUtil.isNil(ip)) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“IP地址”。", "IPWhiteListPlugin_5",
                "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        } else if (StringUtil.isNil(desc)) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“备注”。", "IPWhiteListPlugin_6",
                "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        } else if ("save".equalsIgnoreCase(operateKey)) {
            // Cancel first so each early return below leaves the save blocked; only passing both
            // checks clears the flag.
            args.setCancel(true);
            if (isIPAddressOverLength(ip)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("IP地址长度超过255。", "IPWhiteListPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                return;
            } else if (isAddNew && isExist(ip)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("IP地址已经存在。", "IPWhiteListPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                return;
            } else {
                args.setCancel(false);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Results of operations other than save are ignored.
        if (!"save".equalsIgnoreCase(((FormOperate) args.getSource()).getOperateKey())) {
            return;
        }
        OperationResult operationResult = args.getOperationResult();
        String ip = (String) this.getModel().getValue("number");
        if (operationResult != null && operationResult.isSuccess()) {
            // Found by address rather than id, so the record just saved is the one with this
            // number.
            QFilter filter = QFilter.of("number=?", new Object[] {ip});
            DynamicObject dynamicObject =
                BusinessDataServiceHelper.loadSingle(entity, "enable,status", filter.toArray());
            dynamicObject.set("enable", "1");
            dynamicObject.set("status", "C");
            SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
        } else {
            this.getView().showErrorNotification(
                ResManager.loadKDString("保存失败。", "IPWhiteListPlugin_3", "ebg-aqap-formplugin", new Object[0]));
        }

    }
}
