/*
 * Edit form for an extra field, opened by the list in EDIT status with the record's id and number.
 * beforeBindData caches the id, fills the header and calls setDefaultDataWhenUpdate. That method
 * loads the record by number, pins the combo to its one interface and rebuilds a single entry row.
 * On "btn_save", saveData validates through isRight, then replaces the record. The page-cache keys
 * "number" and "id" are shared by save, saveData and isRepeat, so later saves in the same form act
 * on the record just written.
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillPlugin;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.aqap.common.model.repository.DetailExtraFieldRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * Edit form for an existing extra field. It saves by deleting the record found by its number (the
 * one it was opened with, or the one it was last saved under) and then inserting a new one from
 * the form values.
 */
public class updateExtraFieldPlugin extends AbstractFormPlugin implements IBillPlugin {


    /**
     * Looked up from the Spring context; used to load the record and to find duplicates.
     */
    private DetailExtraFieldRepository detailExtraFieldRepository;

    /**
     * Supplies the bank version object stored in the record's group field.
     */
    private BankVersionRepository bankVersionRepository;

    public updateExtraFieldPlugin() {
        this.detailExtraFieldRepository =(DetailExtraFieldRepository) SpringContextUtil.getBean(DetailExtraFieldRepository.class);
        this.bankVersionRepository = (BankVersionRepository) SpringContextUtil.getBean(BankVersionRepository.class);
    }



    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();

        if ("btn_save".equals(formOperate.getOperateKey())) {
            // saveData does its own validation through isRight, which cancels args on failure.
            saveData(args);
        }

    }



    void setDefaultDataWhenUpdate(){
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        // The number passed in is the one the record had when the form opened. It is used both for
        // loading and for the first delete.
        String bankVersionIDAndExtraField = paramMap.get("number").toString();

        // Only the first record found by this number is used.
        List<DetailExtraField> tmp = detailExtraFieldRepository.findByNumber(bankVersionIDAndExtraField);

        DetailExtraField detailExtraField = tmp.get(0);

        String detailInterface = detailExtraField.getDetail_interface();

        List<ComboItem> data = new ArrayList<>();


        // The combo gets a single item, the stored interface, so no other interface can be picked
        // here.
        data.add(new ComboItem(new LocaleString(detailInterface), detailInterface));

        // 绑定
        ComboEdit comboEdit = this.getControl("combofield");
        comboEdit.setComboItems(data);

        // Set on the data entity directly so that isRight finds a non-empty combo value.
        getModel().getDataEntity().set("combofield",detailInterface);

        IEntryOperate entryOperate = this.getModel();
        // The entry is cleared and one row is created, so row 0, which save and isRepeat read,
        // holds this record.
        entryOperate.deleteEntryData("entryentity");
        int row = entryOperate.createNewEntryRow("entryentity");

        getModel().setValue("extra_field", detailExtraField.getExtra_field(), row);
        getModel().setValue("description", detailExtraField.getDes(), row);


    }


    void saveData(BeforeDoOperationEventArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String bankVersionID = paramMap.get("bankVersionID").toString();

        // The cached number exists only after a save in this form. If "V1|a" is opened and saved
        // as "V1|b", the next save deletes "V1|b", not "V1|a".
        String savedNumber = getPageCache().get("number");
        String bankVersionIdAndExtraField = savedNumber != null ? savedNumber : paramMap.get("number").toString();

        // Validation runs before the delete, so a failed check leaves the stored record untouched.
        boolean right = isRight(bankVersionID,args);

        if(right){
            // Delete comes before insert: when the field is unchanged, the old and new numbers are
            // equal, and deleting after the insert would remove the new record as well.
            deleteOne(bankVersionIdAndExtraField);
            save(bankVersionID);
            getView().showTipNotification(MultiLang.getAddNewSuccessTip());
        }

    }

    void save(String bankVersionID) {

        String customID = RequestContext.get().getTenantId();
        String modifier = RequestContext.get().getUserName();
        String detailInterface = (String) this.getModel().getValue("combofield");

        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("detail_extra_field_r");

        IEntryOperate entryOperate = this.getModel();

        DynamicObjectCollection collection = entryOperate.getEntryEntity("entryentity");

        DynamicObject entryRow = collection.get(0);

        String finalField = entryRow.getString("extra_field");
        String des = entryRow.getString("description");

        dataEntity.set("number", bankVersionID + "|" + finalField);
        dataEntity.set("group", bankVersionRepository.loadDynamicObjectByBankVersionID(bankVersionID));
        dataEntity.set("detail_interface", detailInterface);
        dataEntity.set("custom_id", customID);
        dataEntity.set("extra_field", finalField);
        dataEntity.set("description", des);
        dataEntity.set("spare", "");
        dataEntity.set("bank_version_id", bankVersionID);
        dataEntity.set("updatename", modifier);
        dataEntity.set("modifytime", new Date());

        Object[] saved = SaveServiceHelper.save(new DynamicObject[]{dataEntity});
        // The new number and primary key are cached so the next save deletes this record and
        // isRepeat counts it as its own.
        getPageCache().put("number", bankVersionID + "|" + finalField);
        getPageCache().put("id", String.valueOf(((DynamicObject) saved[0]).getPkValue()));

    }

    private boolean isRight(String bankVersionID, BeforeDoOperationEventArgs args) {


        String combofield = (String) getModel().getDataEntity().get("combofield");

        if (StringUtil.isNil(combofield)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，交易明细接口必选。", "updateExtraFieldPlugin_0", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }else if(isRepeat(bankVersionID)){
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，扩展字段重复。", "updateExtraFieldPlugin_2", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }

        return true;
    }

     void deleteOne(String bankversionidAndExtraField) {
        QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", bankversionidAndExtraField)};
        DeleteServiceHelper.delete("detail_extra_field_r", qFilters);
    }

    /**
     * In ADDNEW status any match is a duplicate; the list opens this form as EDIT, so the id
     * branch normally runs.
     */
    private Boolean isRepeat(String bankVersionID) {

        OperationStatus operationStatus = getView().getFormShowParameter().getStatus();

        DynamicObject dynamicObject = getModel().getEntryRowEntity("entryentity", 0);

        String number = bankVersionID + "|" + dynamicObject.getString("extra_field");
        if (operationStatus == OperationStatus.ADDNEW) {
            List<DetailExtraField> result = detailExtraFieldRepository.findByNumber(number);
            return result.size()>0;
        }
        // This is the id of the record being edited, cached in beforeBindData and after each save.
        // A match with that same id is not a duplicate, so a record can be saved without changing
        // its field.
        String id = getPageCache().get("id");

        // Editing id 10 to "V1|b" while record 12 holds "V1|b" returns true; a match with id 10,
        // or no match, returns false.
        DynamicObject itemDynamicObject = detailExtraFieldRepository.queryOne(number);

        if(itemDynamicObject != null){
            return !itemDynamicObject.getString("id").equalsIgnoreCase(id);
        }


        return false;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        // Cached before setDefaultDataWhenUpdate; isRepeat compares against it until a save
        // replaces it.
        getPageCache().put("id", (String) paramMap.get("id"));

        getModel().setValue("bankversion", paramMap.get("bankName"));
        getModel().setValue("bankversionid", paramMap.get("bankVersionID"));
        getModel().setValue("modifier", paramMap.get("modifier"));
        getModel().setValue("modifieddate", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

        setDefaultDataWhenUpdate();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Same close behaviour as the add form: no data-change prompt, and "create_success" always
        // makes the list refresh.
        e.setCheckDataChange(false);

        this.getView().returnDataToParent("create_success");

    }


}
