// Stand-in for the gateway framework's service of object properties (entity
// "aqap_object_properties"): a property holds one value or a comma-separated list, or, when a value
// itself holds a comma (e.g. a range "7,0"), a JSON array of values.
package kd.ebg.egf.common.framework.service.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;

@Service
public class ObjectPropertyService {
    private static final String ENTITY = "aqap_object_properties";

    /**
     * The values of the property, or an empty list when it is not set.
     */
    public List<String> getPropertyValues(ObjectPropertiesKey key) {
        ObjectProperties property = ObjectPropertiesRepository.getInstance().findById(key);
        if (property == null || property.getAttrValue() == null) {
            return new ArrayList<>();
        }
        if (property.getAttrValue().isEmpty()) {
            return new ArrayList<>();
        }
        if (property.getAttrValue().startsWith("[")) {
            return new ArrayList<>(JSON.parseArray(property.getAttrValue(), String.class));
        }
        return new ArrayList<>(Arrays.asList(property.getAttrValue().split(",")));
    }

    /**
     * The (first) value of the property, or null when it is not set.
     */
    public String getPropertyValue(ObjectPropertiesKey key) {
        List<String> values = getPropertyValues(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public void setPropertyValue(ObjectPropertiesKey key, String value, String desc) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{
                new QFilter("attr_key", "=", key.getAttrKey()), new QFilter("object_name", "=", key.getObjectName()),
                new QFilter("object_id", "=", key.getObjectID()), new QFilter("custom_id", "=", key.getCustomID())});
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("attr_key", key.getAttrKey());
            row.set("object_name", key.getObjectName());
            row.set("object_id", key.getObjectID());
            row.set("custom_id", key.getCustomID());
        }
        row.set("attr_value", value);
        row.set("description", desc);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    public void setPropertyValues(ObjectPropertiesKey key, List<String> values, String desc) {
        boolean comma = values != null && values.stream().anyMatch(v -> v != null && v.contains(","));
        setPropertyValue(key, values == null ? null : comma ? JSON.toJSONString(values) : String.join(",", values), desc);
    }
}
