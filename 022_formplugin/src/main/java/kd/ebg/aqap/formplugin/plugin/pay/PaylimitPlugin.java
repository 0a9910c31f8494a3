/*
 * Edits the per-interface payment count limit, identified by the opener's custom parameter "value"
 * (an interface id). beforeBindData shows the stored limit; confirming validates it, then updates
 * or creates the matching t_aqap_pay_limit record. It also copies the limit into the
 * aqap_pay_interface row's limit_num, and saves both in a single new transaction before closing.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PaylimitPlugin extends AbstractFormPlugin implements ClickListener {
    private static final String ENTITY_NAME="t_aqap_pay_limit";
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The "value" parameter must be a Long interface id; it keys both the limit table
        // (interface_id) and the interface table (id).
        Long value = (Long) formShowParameter.getCustomParam("value");
        QFilter filter = QFilter.of("interface_id=?", new Object[]{value});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                "limit", filter.toArray());
        // The stored limit is shown only when exactly one record matches; with none or several,
        // the field keeps its default.
        if(dynamicObjects!=null&&dynamicObjects.length==1){
            int limit=(int)dynamicObjects[0].get("limit");
            this.getModel().setValue("limit",limit);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        Button btnOK = this.getControl("btnok");
        btnOK.addClickListener(this);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        if ("btnok".equalsIgnoreCase(control.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long value = (Long) formShowParameter.getCustomParam("value");
            int limit= (int) this.getModel().getValue("limit");
            formShowParameter.getSettingKey();
            // Limits outside 2 to 5000 inclusive are rejected before anything is loaded or saved:
            // 1 or 5001 shows the tip, while 2 and 5000 pass.
            if (limit<2||limit>5000){
                this.getView().showTipNotification(ResManager.loadKDString("不支持修改,笔数范围应该在【2,5000】","PaylimitPlugin_0","ebg-aqap-formplugin"));
                return;
            }
            QFilter filter = QFilter.of("interface_id=?", new Object[]{value});
            // The limit record is reloaded here rather than reused from beforeBindData so that the
            // save works on current data.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME,
                    "limit", filter.toArray());
            // 更新t_aqap_pay_limit
            if(dynamicObjects!=null&& dynamicObjects.length>0){
                dynamicObjects[0].set("limit",limit);
            }else{
                // With no existing record, a new one is built from the opener's "name" and
                // "number" parameters, enabled ("1") and with status "C".
                dynamicObjects=new DynamicObject[1];
                String name = (String) formShowParameter.getCustomParam("name");
                String number = (String) formShowParameter.getCustomParam("number");
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
                dynamicObject.set("limit",limit);
                dynamicObject.set("name",name);
                dynamicObject.set("interface_id",value);
                dynamicObject.set("number",number);
                dynamicObject.set("enable","1");
                dynamicObject.set("status","C");
                dynamicObjects[0]=dynamicObject;
            }
            // 更新表aqap_pay_interface
            filter = QFilter.of("id=?", new Object[]{value});
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("aqap_pay_interface",
                    "limit_num", filter.toArray());
            if (dynamicObject!=null){
                dynamicObject.set("limit_num",limit);
            }
            // 事务处理
            TXHandle handle = TX.requiresNew();
            try {
                SaveServiceHelper.save(dynamicObjects);
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            } catch (Exception e1) {
                handle.markRollback();
                // The failure is rethrown as a database-save exception after rollback is marked,
                // so the dialog does not close.
                throw EBExceiptionUtil.dbSaveException(ResManager.loadKDString("保存映射表入库出现异常。", "MappingAcctMethod_3",
                        "ebg-aqap-business", new Object[0]), e1);
            } finally {
                // The handle is closed on both paths, which commits unless markRollback was
                // called.
                handle.close();
            }
            this.getView().invokeOperation("close");
        }
    }

}
