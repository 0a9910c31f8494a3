/*
 * Lets the user edit one payment-rule parameter value and hand it back to the form that opened
 * this dialog. The opener passes custom parameters "key" (which rule) and "value" (its current
 * text). afterCreateNewData hides all five input fields, shows and fills only the one matching the
 * key, and click reads that same field back. The key-to-field mapping in the two methods must stay
 * identical, or the value returned will come from a hidden, empty field.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Only the "btnok" button is wired to this listener, so click runs solely for confirmation.
 */
public class PayRuleValuePlugin extends AbstractFormPlugin implements ClickListener {
    @Override
    public void registerListener(EventObject e) {
        Button btnOK = this.getControl("btnok");
        btnOK.addClickListener(this);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        // The confirm button returns the value and closes the dialog only when the chosen field is
        // non-null; otherwise the dialog stays open with a tip.
        if ("btnok".equalsIgnoreCase(control.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String key = (String) formShowParameter.getCustomParam("key");
            Object value=null;
            if(PayRuleEnum.SUB_BIZ_TYPE.getName().equalsIgnoreCase(key)){
                value=this.getModel().getValue("sub_biz_type");
            }else if(PayRuleEnum.CURRENCY.getName().equalsIgnoreCase(key)){
                // The currency field holds a base-data object, so its "number" is returned rather
                // than the object, matching how afterCreateNewData set it by number.
                DynamicObject dynamicObject = (DynamicObject)this.getModel().getValue("currency");
                value=dynamicObject == null ? null : dynamicObject.getString("number");
            }else if(PayRuleEnum.AMOUNT.getName().equalsIgnoreCase(key)){
                value=this.getModel().getValue("amount");
            }else if(PayRuleEnum.USE_CN.getName().equalsIgnoreCase(key)|| PayRuleEnum.EXPLANATION.getName().equalsIgnoreCase(key)){
                value=this.getModel().getValue("use");
            }else {
                value=this.getModel().getValue("other");
            }
            if (value==null){
                this.getView().showTipNotification(ResManager.loadKDString("当前配置参数值为空。","PayRuleValuePlugin_0","ebg-aqap-formplugin"));
            }else {
                this.getView().returnDataToParent(value);
                this.getView().close();
            }
        }
    }

    /**
     * Runs once when the dialog's data is created, before the user sees it, so the visibility set
     * here decides the only field available for editing.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 默认隐藏entry
        this.getView().setVisible(false, "sub_biz_type");
        this.getView().setVisible(false, "currency");
        this.getView().setVisible(false, "other");
        this.getView().setVisible(false, "amount");
        this.getView().setVisible(false, "use");
        String key = (String) formShowParameter.getCustomParam("key");
        String value = (String) formShowParameter.getCustomParam("value");
        if(PayRuleEnum.SUB_BIZ_TYPE.getName().equalsIgnoreCase(key)){
            this.getView().setVisible(true, "sub_biz_type");
            this.getModel().setValue("sub_biz_type",value);
        }else if(PayRuleEnum.CURRENCY.getName().equalsIgnoreCase(key)){
            this.getView().setVisible(true, "currency");
            BasedataEdit basedataEdit= this.getControl("currency");
            // Currency is chosen by looking up the base-data item by its number string instead of
            // setting the model value directly.
            basedataEdit.setItemByNumber(value);
        }else if(PayRuleEnum.AMOUNT.getName().equalsIgnoreCase(key)){
            this.getView().setVisible(true, "amount");
            this.getModel().setValue("amount",value);
        }else if(PayRuleEnum.USE_CN.getName().equalsIgnoreCase(key)||PayRuleEnum.EXPLANATION.getName().equalsIgnoreCase(key)){
            this.getView().setVisible(true, "use");
            // The shared "use" field is relabelled so the user sees which rule it stands for.
            setCaption("use", key);
            this.getModel().setValue("use",value);
        }else {
            this.getView().setVisible(true, "other");
            setCaption("other", key);
            this.getModel().setValue("other",value);
        }
    }

    /**
     * Replaces a field's caption at runtime with the description of the rule enum whose name
     * equals the key, supplied for the zh_CN locale only.
     */
    private void setCaption(String entryID, String key) {
        Map<String, Object> argMap = new HashMap<String, Object>(1);
        argMap.put("zh_CN", PayRuleEnum.getEnumByName(key).getDesc());
        Map<String, Object> map = new HashMap<String, Object>(1);
        map.put("caption", argMap);
        this.getView().updateControlMetadata(entryID, map);
    }

}
