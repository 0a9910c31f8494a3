/*
 * Edits one third-party certificate expiry alert record in aqap_bd_cert. When the form is opened
 * with custom param type "update" and an id, beforeBindData copies the stored record into the form
 * fields. On the "save" operation, beforeDoOperation checks the semicolon-separated mobile list,
 * and doSave then either creates a record (type "add") or reloads and overwrites the existing one.
 * After saving it shows a success tip and closes the form. A page-cache flag set after saving lets
 * beforeClosed return TRUE to the parent form. For bank-login certificates, bank_config_name holds
 * the number of the aqap_bank_login record picked in BANK_LOGIN rather than free text.
 */
package kd.ebg.aqap.formplugin.plugin.cacert;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Registers itself as the F7 listener of the bank-login field so that field's selector can also
 * list records that are not yet approved.
 */
public class OtherCertAlertSettingPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * 创建查询时候，指定显示的字段
     */
    private static final String selectProperties = "cert_type, bank_config_name, file_name, expire_time, remark, mobiles, is_alert, alert_day, alert_type, custom_id, type, cert_source";

    /**
     * Page-cache key: doSave sets it to "true" after a successful save, and beforeClosed reads it.
     */
    private String EB_SAVE = "eb_OtherCertAlertSettingPlugin_isSave";

    /**
     * Base-data field used only for bank-login certificates; save stores the number of the
     * selected record in bank_config_name.
     */
    private String BANK_LOGIN = "bank_config_name_b";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is added only if this form actually has the control.
        BasedataEdit bankLoginFieldEdit = this.getView().getControl(BANK_LOGIN);
        if (bankLoginFieldEdit != null) {
            bankLoginFieldEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * F7选择前事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if ((StringUtils.equals(fieldKey, BANK_LOGIN))) {
            // The cast assumes the field opens a list selector, which is what ListShowParameter
            // models.
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            //不限定只显示已审核的档案
            showParameter.setShowApproved(false);
        }
    }

    /**
     * Only type "update" pre-fills the fields; for any other type the form keeps its defaults.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        /*拿到页面的映射参数*/
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        /*拿到所有的自定义参数*/
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        /*按照自定义的参数名称拿*/
        String type = (String) paramMap.get("type");
        /*根据不同的刷新类型处理不同，--修改用*/
        if ("update".equalsIgnoreCase(type)) {
            /*通过单据id来获取单据*/
            Long id = (Long) paramMap.get("id");
            // Reads only the fields in selectProperties; if no row has this id, nothing is bound.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("aqap_bd_cert", selectProperties, new QFilter("id", "=", id).toArray());
            if (dynamicObject != null) {
                String certType = dynamicObject.getString("cert_type");
                getModel().setValue("cert_type", certType);
                // cert_type is stored as text and parsed to compare it with the enum code, so a
                // non-numeric value throws NumberFormatException. Bank-login records bind the
                // aqap_bank_login record whose number equals the stored name; other types show the
                // stored text directly.
                if (CertTypeEnum.BANKLOGIN.getType().equals(Integer.parseInt(certType))) {
                    String bankLoginId = dynamicObject.getString("bank_config_name");
                    DynamicObject bankLogin = BusinessDataServiceHelper.loadSingle("aqap_bank_login",
                            "id, number, name", QFilter.of("number = ?", bankLoginId).toArray());
                    getModel().setValue(BANK_LOGIN, bankLogin);
                } else {
                    getModel().setValue("bank_config_name", dynamicObject.getString("bank_config_name"));
                }
                getModel().setValue("file_name", dynamicObject.getString("file_name"));
                getModel().setValue("expire_time", dynamicObject.getDate("expire_time"));
                getModel().setValue("remark", dynamicObject.getString("remark"));
                getModel().setValue("mobiles", dynamicObject.getString("mobiles"));
                getModel().setValue("alert_day", dynamicObject.getLong("alert_day"));
                getModel().setValue("alert_type", dynamicObject.getString("alert_type"));
                getModel().setValue("is_alert", dynamicObject.getBoolean("is_alert"));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        /*如果是保存*/
        if (StringUtils.equals("save", operateKey)) {
            /*判断必录的信息是否存在*/
            String mobiles = (String) getModel().getValue("mobiles");
            boolean isAlert = (boolean) getModel().getValue("is_alert");
            // Mobiles are required only when alerting is on; with alerting off an empty list
            // passes and still reaches doSave.
            if (isAlert && StringUtils.isEmpty(mobiles)) {
                this.getView().showTipNotification(MultiLang.getMobileNotEmptyTip());
                args.setCancel(true);
            /*如果需要校验手机的话，根据手机分割，进行遍历，判断错误的手机和重复的手机*/
            } else {
                // Empty entries such as the middle one in "a;;b" are skipped but still count in
                // the numbering, so an error in b is reported as position 3.
                String[] res = StringUtils.isEmpty(mobiles) ? new String[0] : mobiles.split("\\;");
                // Maps each mobile to the zero-based index where it first appeared.
                Map<String, Integer> checkRepeatMap = new HashMap<String, Integer>(16);
                for (int i = 0; i < res.length; i++) {
                    String mobile = res[i];
                    if (!StringUtils.isEmpty(mobile)) {
                        if (!StringUtils.isChinaPhoneLegal(mobile)) {
                            // The tip uses a 1-based position, i + 1, and the first bad number
                            // stops the save.
                            this.getView().showTipNotification(MultiLang.getPhoneNumberFormatTip(i + 1));
                            args.setCancel(true);
                            return;
                        }
                        if (checkRepeatMap.get(mobile) != null) {
                            // If the same number sits at indexes 0 and 2, the tip names positions
                            // 1 and 3.
                            int beforeIndex = checkRepeatMap.get(mobile) + 1;
                            this.getView().showTipNotification(MultiLang.getPhoneNumberRepeatTip(beforeIndex, i + 1));
                            args.setCancel(true);
                            return;
                        }
                        checkRepeatMap.put(mobile, i);
                    }
                }
                // The record is written here, inside beforeDoOperation, and only after every entry
                // has passed both checks.
                doSave();
            }
        }
    }

    /**
     * 修改或者新增后
     * 点击保存的操作
     */
    public void doSave() {
        /*拿到页面的映射参数*/
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        /*拿到所有的自定义参数*/
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        /*按照自定义的参数名称拿*/
        String type = (String) paramMap.get("type");
        /*根据不同的刷新类型处理不同*/
        if ("add".equalsIgnoreCase(type)) {
            // Only "add" and "update" save anything; with any other type nothing is written and
            // the form stays open.
            add();
            getView().showSuccessNotification(ResManager.loadKDString("第三方证书过期预警新增成功。", "OtherCertAlertSettingPlugin_0", "ebg-aqap-formplugin"));
            // The flag must be set before close is invoked so that beforeClosed sees it.
            getPageCache().put(EB_SAVE, "true");
            /*关闭动态窗口*/
            getView().invokeOperation("close");
        } else if ("update".equalsIgnoreCase(type)) {
            // Same id custom param that beforeBindData used to fill the form.
            Long id = (Long) paramMap.get("id");
            update(id);
            getView().showSuccessNotification(ResManager.loadKDString("第三方证书过期预警修改成功。", "OtherCertAlertSettingPlugin_1", "ebg-aqap-formplugin"));
            getPageCache().put(EB_SAVE, "true");
            getView().invokeOperation("close");
        }
    }

    /**
     * 新增单据
     */
    public void add() {
        // Starts from an empty entity; save fills every field before writing.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("aqap_bd_cert");
        save(dataEntity);
    }

    /**
     * 修改单据
     */
    public void update(Long id) {
        // Loads the existing record by id so that save overwrites it in place.
        DynamicObject dataEntity = BusinessDataServiceHelper.loadSingle("aqap_bd_cert",
                selectProperties, new QFilter("id", "=", id).toArray());
        save(dataEntity);
    }

    /**
     * 保存单据
     */
    public void save(DynamicObject dataEntity) {
        /*证书类型*/
        String certType = (String) getModel().getValue("cert_type");
        /*银行配置名称*/
        String bankConfigName = (String) getModel().getValue("bank_config_name");
        /*证书名称*/
        String fileName = (String) getModel().getValue("file_name");
        /*到期时间*/
        Date expireTime = (Date) getModel().getValue("expire_time");
        /*接收手机*/
        String mobiles = (String) getModel().getValue("mobiles");
        /*预警时间间隔*/
        int alertDay = (int) getModel().getValue("alert_day");
        /*预警频率*/
        String alertType = (String) getModel().getValue("alert_type");
        /*是否启动预警*/
        boolean isAlert = (boolean) getModel().getValue("is_alert");
        /*备注*/
        String remark = (String) getModel().getValue("remark");
        /*租户id*/
        String customID = RequestContext.get().getTenantId();
        //银行登录类型证书，取绑定的银行登录档案的编码
        if (CertTypeEnum.BANKLOGIN.getType().equals(Integer.parseInt(certType))) {
            // For bank-login certificates the value is taken from the selected record's number,
            // which beforeBindData looks up again when the record is edited.
            bankConfigName = getModel().getDataEntity().getString(BANK_LOGIN + ".number");
        }
        dataEntity.set("cert_type", certType);
        dataEntity.set("bank_config_name", bankConfigName);
        dataEntity.set("file_name", fileName);
        dataEntity.set("expire_time", expireTime);
        dataEntity.set("mobiles", mobiles);
        dataEntity.set("alert_day", alertDay);
        dataEntity.set("alert_type", alertType);
        dataEntity.set("is_alert", isAlert);
        dataEntity.set("remark", remark);
        // Tenant of the current request, so each record is tied to the tenant that saved it.
        dataEntity.set("custom_id", customID);
        // type and cert_source are fixed values here, whatever the user entered.
        dataEntity.set("type", CertType.OTHER_CER.getType());
        dataEntity.set("cert_source", CertSource.OTHER.getSource());
        SaveServiceHelper.save(new DynamicObject[]{dataEntity});
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The parent receives TRUE only after a successful save; closing without saving returns
        // nothing.
        if ("true".equalsIgnoreCase(getPageCache().get(EB_SAVE))) {
            getView().returnDataToParent(Boolean.TRUE);
        }
    }

}
