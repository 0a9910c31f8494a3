/*
 * Add form for one extra field of a bank version, opened by the extra-field list with its custom
 * params. beforeBindData copies those params into the header, and on an add (addnew "1") fills the
 * interface combo through setDefaultData. The combo offers the biz codes of the bank's IDetail and
 * IHisDetail implementations that have no extra-field interface yet. On "btn_save",
 * beforeDoOperation requires an extra field on the first entry row. saveData then has isRight
 * check that an interface is chosen and that "bankVersionID|extraField" is unused before save
 * inserts the record.
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillPlugin;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.aqap.common.model.repository.DetailExtraFieldRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class saveExtraFieldPlugin extends AbstractFormPlugin implements IBillPlugin {


    /**
     * Looked up from the Spring context in the constructor; serves the duplicate check and the
     * interface filter.
     */
    private DetailExtraFieldRepository detailExtraFieldRepository;

    /**
     * Supplies the bank version object stored in the record's group field.
     */
    private BankVersionRepository bankVersionRepository;

    public saveExtraFieldPlugin() {
        this.detailExtraFieldRepository =(DetailExtraFieldRepository) SpringContextUtil.getBean(DetailExtraFieldRepository.class);
        this.bankVersionRepository = (BankVersionRepository) SpringContextUtil.getBean(BankVersionRepository.class);
    }

    /**
     * Nothing runs after load; the form is filled in beforeBindData instead.
     */
    @Override
    public void afterLoadData(EventObject e) {


    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();

        if ("btn_save".equals(formOperate.getOperateKey())) {
            IEntryOperate entryOperate = this.getModel();

            DynamicObjectCollection collection = entryOperate.getEntryEntity("entryentity");

            // Only the first entry row is read; one record holds one extra field.
            DynamicObject entryRow = collection.get(0);

            String finalField = entryRow.getString("extra_field");

            // A null or empty field cancels the save before any other check runs.
            if(!StringUtils.isNotEmpty(finalField)){
                this.getView().showTipNotification(ResManager.loadKDString("扩展字段为必填项。", "saveExtraFieldPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            // Runs inside beforeDoOperation, so a failed check can still cancel the operation
            // through args.
            saveData(args);
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    void setDefaultData() {

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();

        List<ComboItem> data = new ArrayList<>();

        Map<String,Integer> bizCodes = new HashMap<>();

        // Classes that BankBundleManager registers for this bank version, once for current details
        // and once for historical details.
        List<Class<? extends IBankService>> IDtailClassList = BankBundleManager.getInstance().getImpl((String) paramMap.get("bankVersionID"), IDetail.class);
        List<Class<? extends IBankService>> IHisDtailClassList = BankBundleManager.getInstance().getImpl((String) paramMap.get("bankVersionID"), IHisDetail.class);

        for (Class<? extends IBankService> cls: IDtailClassList) {
            try {
                // Each class is instantiated with its no-arg constructor only to read its biz code
                // string. A string may hold several codes split on ';', ' ' or ','; for example
                // "A;B,C" gives A, B and C. Any exception skips that class without a message.
                String bizCodeStr = cls.newInstance().getBizCode();
                String [] codes = bizCodeStr.split("[; ,]");
                for(String code: codes) {
                    // The map serves as a set; the value 1 is never read, and a code from both
                    // lists is kept once.
                    if(!bizCodes.containsKey(code)) {
                        bizCodes.put(code,1);
                    }
                }
            } catch (Exception e) {
            }
        }

        for (Class<? extends IBankService> cls: IHisDtailClassList) {
            try {
                String bizCodeStr = cls.newInstance().getBizCode();
                String [] codes = bizCodeStr.split("[; ,]");
                for(String code: codes) {
                    if(!bizCodes.containsKey(code)) {
                        bizCodes.put(code,1);
                    }
                }
            } catch (Exception e) {
            }
        }
        // Codes that the repository reports as already having an interface for this bank version
        // are dropped; each remaining code is both the label and the value. Item order follows
        // HashMap iteration.
        for(String bizCode : bizCodes.keySet() ) {
            if(!detailExtraFieldRepository.hasInterface((String) paramMap.get("bankVersionID"),bizCode)) {
                data.add(new ComboItem(new LocaleString(bizCode), bizCode));
            }
        }

        // 绑定
        ComboEdit comboEdit = this.getControl("combofield");
        comboEdit.setComboItems(data);

    }

    void saveData(BeforeDoOperationEventArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        String bankVersionID = paramMap.get("bankVersionID").toString();
        String isNew = paramMap.get("addnew").toString();
        // isRight runs first and cancels args itself on failure; the insert happens only when it
        // passes and the form was opened as an add.
        if (isRight(bankVersionID,args) && "1".equalsIgnoreCase(isNew)) {
            save(bankVersionID);
            getView().showTipNotification(MultiLang.getAddNewSuccessTip());
        }
    }

    /**
     * Builds a new detail_extra_field_r record from the form. The number
     * "bankVersionID|extraField" is the key the list splits, deletes by, and isRepeat checks.
     * custom_id gets the tenant id and updatename the current user.
     */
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

        SaveServiceHelper.save(new DynamicObject[]{dataEntity});

    }

    /**
     * Checks run in order, interface choice first and duplicate second. The first failure shows an
     * error, cancels the operation and returns false.
     */
    private boolean isRight(String bankVersionID, BeforeDoOperationEventArgs args) {


        String combofield = (String) getModel().getDataEntity().get("combofield");
        if (StringUtil.isNil(combofield)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，交易明细接口必选。", "saveExtraFieldPlugin_1", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        } else if (isRepeat(bankVersionID)) {
            this.getView().showErrorNotification(ResManager.loadKDString("保存失败，扩展字段重复。", "saveExtraFieldPlugin_2", "ebg-aqap-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }



        return true;
    }

    /**
     * Builds the same number save would write, for example "V1|remark", and treats any existing
     * record with it as a duplicate.
     */
    private Boolean isRepeat(String bankVersionID) {

        DynamicObject dynamicObject = getModel().getEntryRowEntity("entryentity", 0);

        String number = bankVersionID + "|" + dynamicObject.getString("extra_field");

        List<DetailExtraField> result = detailExtraFieldRepository.findByNumber(number);

        return result.size()>0;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();


        getModel().setValue("bankversion", paramMap.get("bankName"));
        getModel().setValue("bankversionid", paramMap.get("bankVersionID"));
        getModel().setValue("modifier", paramMap.get("modifier"));
        // The date shown is formatted here from the current time; the date string passed by the
        // list is not used.
        getModel().setValue("modifieddate", DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        if ("1".equalsIgnoreCase(paramMap.get("addnew").toString())) {
            setDefaultData();
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Closing skips the unsaved-data prompt. "create_success" is returned on every close,
        // saved or not, and makes the list refresh.
        e.setCheckDataChange(false);

        this.getView().returnDataToParent("create_success");

    }


}
