/*
 * Edits a bank interface record whose class_name field names an implementation class that is
 * loaded by reflection. After data binding, an empty number is filled with the group number plus a
 * generated id. The save, submit, audit and check buttons are shown only for tenants listed in
 * EBSITListPlugin.TENANT_LIST. Saving is blocked when Class.forName cannot load class_name. The
 * check button routes by package prefix: kd.ebg.aqap classes are instantiated as IBankServiceDesc
 * and their code and description are copied into bank_code and name, while receipt, note and other
 * classes only get a tip.
 */
package kd.ebg.aqap.formplugin.plugin.bank;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.ebg.aqap.formplugin.plugin.common.EBSITListPlugin;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * 银行接口表单插件
 *
 */
public class BankInterfacePlugin extends AbstractFormPlugin implements ClickListener {

    @Override
    public void afterBindData(EventObject e) {
        // Generates a number only when the field is empty, so an existing record keeps the number
        // it already has.
        updateNumber();

        String tenantID = RequestContext.get().getTenantId();
        boolean isHide = EBSITListPlugin.TENANT_LIST.contains(tenantID);
        // Passing true makes the buttons visible, so they appear only when the current tenant id
        // is in TENANT_LIST.
        getView().setVisible(isHide, new String[]{"bar_save", "bar_submit", "bar_audit", "check"});
    }

    @Override
    public void registerListener(EventObject e) {
        Button btn = this.getControl("check");
        // Without this listener, click() would never run for the check button.
        btn.addClickListener(this);
    }

    private void updateNumber() {
        if (StringUtils.isEmpty((String) getModel().getValue("number"))) {

            BasedataEdit basedataEdit = (BasedataEdit) this.getControl("group");
            // A group number of ABC yields ABC_ followed by a newly generated string id.
            String bankVersion = basedataEdit.getModel().getDataEntity().getString("group.number");
            String number = bankVersion + "_" + ID.genStringId();
            getModel().setValue("number", number);
            getView().updateView("number");
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Matches the operation key case-insensitively, so "SAVE" is checked too.
        if ("save".equalsIgnoreCase(operateKey)) {
            String className = (String) this.getModel().getValue("class_name");
            try {
                // Save checks only that the class can be loaded; whether it implements
                // IBankServiceDesc is tested only by the check button.
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("%s不存在，请检查【接口实现类名】参数值。",
                        "BankInterfacePlugin_6",
                        "ebg-aqap-formplugin", new Object[0]), className));
                getView().showTipNotification(localeString.getLocaleValue());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void click(EventObject event) {

        String className = (String) this.getModel().getValue("class_name");
        try {
            Class<?> bankServiceDesc = Class.forName(className);
            // The prefixes are tested in order; a name outside all three packages gets the "not a
            // bank-enterprise cloud application" tip.
            if (className.startsWith("kd.ebg.aqap")) {
                check4AQAP(bankServiceDesc);
            } else if (className.startsWith("kd.ebg.receipt")) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("回单应用的类暂不支持检测。",
                        "BankInterfacePlugin_1",
                        "ebg-aqap-formplugin", new Object[0])).getLocaleValue());
            } else if (className.startsWith("kd.ebg.note")) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("电票应用的类暂不支持检测。",
                        "BankInterfacePlugin_2",
                        "ebg-aqap-formplugin", new Object[0])).getLocaleValue());
            } else {
                LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("%s输入有误，不属于银企云应用。",
                        "BankInterfacePlugin_7",
                        "ebg-aqap-formplugin", new Object[0]),className));
                this.getView().showTipNotification(localeString.getLocaleValue());
            }
        } catch (ClassNotFoundException e) {
            LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("%s不存在，请检查【接口实现类名】参数值。",
                    "BankInterfacePlugin_6",
                    "ebg-aqap-formplugin", new Object[0]),className));
            this.getView().showTipNotification(localeString.getLocaleValue());
        }
    }

    /**
     * 检查AQAP的类
     *
     * @param bankServiceDesc 银行服务描述
     */
    private void check4AQAP(Class<?> bankServiceDesc) {
        try {
            // newInstance needs an accessible no-argument constructor; a class that is not an
            // IBankServiceDesc fails the cast and gets the tip in the ClassCastException branch.
            IBankServiceDesc bankService = (IBankServiceDesc) bankServiceDesc.newInstance();
            String bankCode = bankService.getBizCode();
            String name = bankService.getBizDesc();
            // Fields are filled before the success notice, so the form already shows the detected
            // values when the notice appears.
            updateView(name, bankCode);
            this.getView().showSuccessNotification(
                    new LocaleString(ResManager.loadKDString("检测通过。",
                            "BankInterfacePlugin_4",
                            "ebg-aqap-formplugin", new Object[0])).getLocaleValue());
        } catch (IllegalAccessException | InstantiationException e) {
        } catch (ClassCastException e) {
            this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("当前类不是标准业务接口实现类。",
                    "BankInterfacePlugin_5",
                    "ebg-aqap-formplugin", new Object[0])).getLocaleValue());
        }
    }

    private void updateView(String name, String bankCode) {
        // Each field is updated on its own and only when the value is not nil, so a blank
        // description or code leaves the current field value untouched.
        if (StringUtil.isNotNil(name)) {
            this.getModel().setValue("name", name);
            this.getView().updateView("name");
        }
        if (StringUtil.isNotNil(bankCode)) {
            this.getModel().setValue("bank_code", bankCode);
            this.getView().updateView("bank_code");
        }
    }
}
