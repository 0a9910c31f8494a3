/*
 * Dialog for choosing detail-note fields and the logic that joins them for one bank version. When
 * the dialog opens, a JSON list in the customnoteselectdetail parameter rebuilds the entry grid,
 * loading each aqap_custom_note by id. The field_name F7 list is limited to notes of the
 * bankversion parameter. On OK the rows are checked: both columns must be filled and every row
 * must use the same logic. They are then returned to the parent as maps with the keys id, field,
 * name and logic, and the dialog closes. updateEntryData reads id and logic back, so a returned
 * list can be passed in again to restore the grid.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class DetailNoteConfigFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String bankVersion = (String) this.getView().getFormShowParameter().getCustomParam("bankversion");
        this.getPageCache().put("bank_version", bankVersion);

        String customnoteselectdetail = (String) this.getView().getFormShowParameter().getCustomParam("customnoteselectdetail");
        if (!StringUtils.isEmpty(customnoteselectdetail)) {
            // Each element becomes a map; updateEntryData needs the keys id and logic in it.
            List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(customnoteselectdetail, Map.class);
            if (CollectionUtil.isNotEmpty(list)) {
                updateEntryData("entryentity", list);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
        BasedataEdit field_name_edit = (BasedataEdit) this.getView().getControl("field_name");
        // This plugin filters the F7 list of the field_name column before it opens.
        field_name_edit.addBeforeF7SelectListener(this);
        field_name_edit.addAfterF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            List<Map<String, Object>> paraList = getMaps("entryentity");
            // A null list means validation failed and the error is already shown; the dialog stays
            // open and nothing is returned.
            if (paraList == null) {
                return;
            }
            this.getView().returnDataToParent(paraList);
            this.getView().close();
        }
    }

    private List<Map<String, Object>> getMaps(String entityName) {
        // Holds the distinct logic values seen so far. For rows with logic and, and, or, the set
        // reaches size 2 at the third row, which shows the error and returns null.
        Set<String> logicSet = new HashSet<>(2);
        DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entityName);
        List<Map<String, Object>> paraList = new ArrayList<>(entryEntityData.size());
        for (int i = 0; i < entryEntityData.size(); i++) {
            DynamicObject dynamicObject = (DynamicObject) entryEntityData.get(i);
            // The first row missing a required value ends the whole conversion.
            if (!checkValid(dynamicObject)) {
                return null;
            }
            logicSet.add((String) dynamicObject.get("logic").toString());
            if (logicSet.size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("逻辑配置只能选择相同的，请检查。",
                        "DetailNoteConfigFormPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                return null;
            }
            Map<String, Object> para = new HashMap<>(5);
            // field_name holds the selected custom-note base data; its number becomes the "field"
            // key and its name the "name" key.
            DynamicObject fieldName = (DynamicObject) dynamicObject.get("field_name");
            String number = fieldName.get("number").toString();
            String name = fieldName.get("name").toString();
            para.put("id", fieldName.get("id").toString());
            para.put("field", number);
            para.put("name", name);
            para.put("logic", dynamicObject.get("logic").toString());
            paraList.add(para);
        }
        return paraList;
    }

    private boolean checkValid(DynamicObject dynamicObject) {
        // A row is valid only when both field_name and logic are non-blank.
        if (StringUtils.isBlank(dynamicObject.get("field_name"))
                || StringUtils.isBlank(dynamicObject.get("logic"))
        ) {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项。",
                    "DetailNoteConfigFormPlugin_1", "ebg-aqap-formplugin", new Object[0]));
            return false;
        }
        return true;
    }


    private void updateEntryData(String entryName, List<Map<String, Object>> dataList) {
        // An empty list leaves the current grid rows untouched.
        if (!dataList.isEmpty()) {
            this.getModel().beginInit();
            this.getModel().deleteEntryData(entryName);
            // Old rows are removed and exactly dataList.size() new rows are created, so grid row i
            // is filled from list element i.
            this.getModel().batchCreateNewEntryRow(entryName, dataList.size());
            DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entryName);
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> item = dataList.get(i);
                DynamicObject dynamicObject = (DynamicObject) entryEntityData.get(i);
                // The id is read through toString, so it may arrive as a number or a string. A
                // non-numeric value throws NumberFormatException.
                QFilter filter = QFilter.of("id=?", Long.valueOf(item.get("id").toString()));
                DynamicObject field = BusinessDataServiceHelper.loadSingle("aqap_custom_note", "id,number,name,bank_version", filter.toArray());
                dynamicObject.set("field_name", field);
                dynamicObject.set("logic", item.get("logic"));
            }
            this.getModel().endInit();
            this.getView().updateView(entryName);
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The bank version is read again from the form's custom parameter, not from the page
        // cache.
        String bankVersion = (String) this.getView().getFormShowParameter().getCustomParam("bankversion");
        String billFormId = showParameter.getBillFormId();
        // Only F7 lists of aqap_custom_note are filtered, to notes whose bank_version number
        // equals this dialog's bank version.
        if ("aqap_custom_note".equalsIgnoreCase(billFormId)) {
            showParameter.getListFilterParameter().setFilter(new QFilter("bank_version.number", "=", bankVersion));
        }
    }

}
