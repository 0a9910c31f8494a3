/*
 * Before the list data provider is built, detail-note settings kept in aqap_object_properties are
 * copied into aqap_detail_note_config records. It collects the bank versions that already have a
 * config. It reads object_ids from "detail_note_select" properties and loads the
 * "detail_note_select_detail" properties for those ids. For each property whose object_id has no
 * config, it saves a new config with header fields and a group link to the aqap_bank of that
 * number. Rule entries come from the JSON attr_value, and field_name is a summary string built
 * from them. In afterBindData, toolbar items are shown only for tenants in TENANT_LIST.
 */
package kd.ebg.aqap.formplugin.plugin.paramsconfig;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;

import org.apache.commons.lang3.StringUtils;

public class DetailNoteRuleConfigListPlugin extends EbcAddBankListPlugin {


    public static List<String> TENANT_LIST = Arrays.asList(
            "tenant_feature_sit_fi_test",
            "tenant_devfi_dev"
    );

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tenantID = RequestContext.get().getTenantId();
        // setVisible takes this flag as is, so the four toolbar items are visible only for listed
        // tenants and hidden for all others.
        boolean isHide = false;
        if (TENANT_LIST.contains(tenantID)) {
            isHide = true;
        }
        getView().setVisible(isHide, "tblnew", "baritemap1", "tbldel", "tblnamehistory");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        // Bank versions that already have a config. The set is filled once here and not updated
        // while new configs are created below.
        Set<String> bankVersion = new HashSet<>();
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("aqap_detail_note_config", "bank_version", null);
        dynamicObjectCollection.forEach(aqap_detail_note_config ->
                bankVersion.add(aqap_detail_note_config.getString("bank_version")));

        DynamicObjectCollection detailNoteConfigs = getDetailNoteConfig();
        List<String> bankList = Lists.newArrayList();
        // Collects object_ids of "detail_note_select" properties; they become the IN filter for
        // the detail query.
        detailNoteConfigs.forEach(detailNoteConfig -> bankList.add(detailNoteConfig.getString("object_id")));

        DynamicObjectCollection detailNoteDetailConfigs = getDetailNoteDetailConfig(bankList);
        detailNoteDetailConfigs.forEach(detailNoteDetailConfig -> {
            String attr_value = detailNoteDetailConfig.getString("attr_value");
            String object_id = detailNoteDetailConfig.getString("object_id");
            // Object_ids that already have a config are skipped, so repeated list loads do not
            // create a second config for them.
            if (!bankVersion.contains(object_id)) {
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_detail_note_config");
                DynamicObjectCollection aqap_detail_note_rule = dynamicObject.getDynamicObjectCollection("aqap_detail_note_rule");
                DynamicObjectType dynamicObjectType = aqap_detail_note_rule.getDynamicObjectType();
                // One generated id serves as both id and masterid of the new config.
                long fid = ID.genLongId();
                dynamicObject.set("id", fid);
                dynamicObject.set("status", "C");
                dynamicObject.set("creator", RequestContext.get().getCurrUserId());
                dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
                dynamicObject.set("enable", "1");
                // The current system-zone time is used for both the creation time and the
                // modification time.
                Date insertTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
                dynamicObject.set("createtime", insertTime);
                dynamicObject.set("modifytime", insertTime);
                dynamicObject.set("masterid", fid);

                DynamicObject data = BusinessDataServiceHelper.loadSingle("aqap_bank",
                        "id, number", new QFilter[]{new QFilter("number", "=", object_id)});
                // When no aqap_bank has this number, group is left unset and the config is still
                // saved.
                if (data != null) {
                    dynamicObject.set("group", data.getLong("id"));
                }

                dynamicObject.set("bank_version", object_id);

                List<Map<String, String>> lists = Lists.newArrayList();
                if (StringUtils.isNotBlank(attr_value)) {
                    // attr_value is a JSON array of maps with the keys field, id and logic, the
                    // same keys DetailNoteConfigFormPlugin.getMaps returns. A blank value gives no
                    // rule entries.
                    lists = SerializationUtils.fromJsonStringToList(attr_value, Map.class);
                }

                StringBuilder fieldName = new StringBuilder();
                for (int i = 0; i < lists.size(); i++) {
                    Map<String, String> configMap = lists.get(i);
                    String field = configMap.get("field");
                    String id = configMap.get("id");
                    String logic = configMap.get("logic");

                    String append = ",";
                    // "or" (any case) separates fields with "/", and any other logic with ",".
                    // Fields a then b with logic and build "a,b,", which is trimmed to "a,b"
                    // below; with or the result is "a/b". A null logic throws
                    // NullPointerException.
                    if (logic.equalsIgnoreCase("or")) {
                        append = "/";
                    }
                    fieldName.append(field).append(append);

                    DynamicObject entity = new DynamicObject(dynamicObjectType);
                    entity.set("id", ID.genLongId());
                    entity.set("detail_field", fid);
                    // Sequence numbers start at 1 and follow the order of the JSON list.
                    entity.set("seq", i + 1);
                    // This later assignment wins, so detail_field holds the id from the map.
                    entity.set("detail_field", id);
                    entity.set("logic", logic);
                    aqap_detail_note_rule.add(i, entity);
                }
                // The trailing separator is cut off. With no rule entries field_name becomes a
                // single space.
                if (StringUtils.isNotBlank(fieldName.toString())) {
                    dynamicObject.set("field_name", fieldName.substring(0, fieldName.length() - 1));
                } else {
                    dynamicObject.set("field_name", " ");
                }
                // A generated string id after the bank version keeps the number unique, for
                // example bankversion_ followed by the new id.
                String number = object_id + "_" + ID.genStringId();
                dynamicObject.set("number", number);
                // Each new config is saved on its own, inside the loop.
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            }
        });
        // The superclass handler runs only after all missing configs are saved.
        super.beforeCreateListDataProvider(args);
    }

    private DynamicObjectCollection getDetailNoteDetailConfig(List<String> bankList) {
        QFilter qFilter = QFilter.of("attr_key=?", "detail_note_select_detail");
        // Both conditions apply together: attr_key must be detail_note_select_detail and object_id
        // must be in bankList.
        qFilter.and(new QFilter("object_id", "in", bankList));
        return QueryServiceHelper.query("aqap_object_properties",
                "id, attr_key, attr_value, object_id", qFilter.toArray());
    }

    DynamicObjectCollection getDetailNoteConfig() {
        QFilter qFilter = QFilter.of("attr_key=?", "detail_note_select");
        return QueryServiceHelper.query("aqap_object_properties",
                "id, attr_key, attr_value, object_id", qFilter.toArray());
    }

    DynamicObjectCollection getAvailableBankVersionDatas() {
        // Selects banks whose status is C and whose enable is 1.
        QFilter qFilter = QFilter.of("status=? and enable=?", "C", "1");
        return QueryServiceHelper.query("aqap_bank", "id, number, name, bank_name, status, enable,note_status"
                , qFilter.toArray());
    }
}
