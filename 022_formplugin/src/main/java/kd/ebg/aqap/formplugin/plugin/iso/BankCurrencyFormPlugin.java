/*
 * Maintains a record that maps one ISO currency to a bank currency for one bank version. Choosing
 * an ISO currency copies its number and name into the record, and the ISO picker is restricted by
 * a listener that is attached when the view registers its listeners. On save in add-new status, a
 * query on the same entity cancels the save if the bank version and number pair already exists.
 * After a successful save, an operation log entry records whether the mapping was added or
 * changed.
 */
package kd.ebg.aqap.formplugin.plugin.iso;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

public class BankCurrencyFormPlugin extends AbstractListPlugin implements BeforeF7SelectListener {
    /**
     * Key of the ISO currency field, shared by the change handler, the F7 filter and listener
     * registration.
     */
    private static final String FIELD_KEY_ISO = "iso";
    private static final String ENTITY_KEY_BANK_CURRENCY = "aqap_bank_currency";

    /**
     * Reacts only to the iso field and reads the referenced record through dotted paths, so the
     * number it copies is the ISO code that the duplicate check in beforeDoOperation later
     * queries.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(FIELD_KEY_ISO, fieldKey)) { //ISO币种改变联动编码名称变化
            IDataModel model = this.getModel();
            model.setValue("number", model.getDataEntity().get("iso.number"));
            model.setValue("name", model.getDataEntity().get("iso.name"));
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        if(StringUtils.equals(fieldKey, FIELD_KEY_ISO)){
            ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
            //不显示已审核状态的数据
            showParameter.setShowApproved(false);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The control may be absent from the layout, hence the null check; without this
        // registration beforeF7Select is never called.
        BasedataEdit fieldEdit = (BasedataEdit) this.getView().getControl(FIELD_KEY_ISO);
        if (fieldEdit != null) {
            fieldEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())){
            // Status comes from the show parameter, so a record opened for editing skips the
            // duplicate check and can be saved again under its existing number.
            String statusName = getView().getFormShowParameter().getStatus().name();
            //新增状态
            if ("ADDNEW".equalsIgnoreCase(statusName)) {
                String bankVersion = (String) this.getModel().getDataEntity().get("bank_version.number");
                String number = (String) this.getModel().getValue("number");
                // Both filters must match: for example, if version A already has a record numbered
                // USD, the query returns its id and the save is stopped.
                QFilter[] qFilters = new QFilter[]{new QFilter("bank_version.number", "=", bankVersion),
                        new QFilter("number", "=", number)};
                DynamicObjectCollection bankBusinessDatas = QueryServiceHelper.query(ENTITY_KEY_BANK_CURRENCY, "id",
                        qFilters);
                if (CollectionUtil.isNotEmpty(bankBusinessDatas)){
                    this.getView().showTipNotification(ResManager.loadKDString("当前银行已经存在此币种映射记录，请勿重复添加。",
                            "BankCurrencyFormPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                    // Cancelling here keeps the duplicate from reaching the save operation;
                    // afterDoOperation then sees no successful save and writes no log.
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Failed saves and other operations write no log entry.
        if (args.getOperationResult().isSuccess() && StringUtils.equals("save", formOperate.getOperateKey())) {
            String statusName = getView().getFormShowParameter().getStatus().name();
            String bankVersion = (String) this.getModel().getDataEntity().get("bank_version.number");
            String number = (String) this.getModel().getValue("number");
            String value = (String) this.getModel().getValue("bank_currency");
            //新增状态
            if ("ADDNEW".equalsIgnoreCase(statusName)) {
                // Placeholders are filled in order: bank version, ISO number, then bank currency
                // value.
                String message = String.format(ResManager.loadKDString("银行版本：%1$s，新增ISO币种[%2$s]映射银行币种[%3$s]。",
                        "BankCurrencyFormPlugin_1", "ebg-aqap-formplugin", new Object[0]), bankVersion,
                        number, value);
                OperationLogUtil.recordInvoke(message, "aqap", formOperate);
            } else { //非新增状态
                String message = String.format(ResManager.loadKDString("银行版本：%1$s，修改ISO币种[%2$s]映射银行币种[%3$s]。",
                        "BankCurrencyFormPlugin_2", "ebg-aqap-formplugin", new Object[0]), bankVersion,
                        number, value);
                OperationLogUtil.recordInvoke(message, "aqap", formOperate);
            }
        }
    }
}
