// Stand-in for the gateway framework's repository of object properties, over the host ORM's
// entity "aqap_object_properties" (object_name, object_id, attr_key, attr_value, custom_id).
package kd.ebg.egf.common.repository.properties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.BeanRows;

@Component
public class ObjectPropertiesRepository {
    static final String ENTITY = "aqap_object_properties";
    private static final ObjectPropertiesRepository INSTANCE = new ObjectPropertiesRepository();

    public static ObjectPropertiesRepository getInstance() {
        return INSTANCE;
    }

    /** The property, or null. */
    public ObjectProperties findByAttrKeyAndObjectNameAndObjectID(String attrKey, String objectName, String objectID) {
        return find(attrKey, objectName, objectID, null);
    }

    /** The property, or null; a key without a tenant matches any tenant. */
    public ObjectProperties findById(ObjectPropertiesKey key) {
        return find(key.getAttrKey(), key.getObjectName(), key.getObjectID(), key.getCustomID());
    }

    private static ObjectProperties find(String attrKey, String objectName, String objectID, String customID) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("attr_key", "=", attrKey));
        filters.add(new QFilter("object_name", "=", objectName));
        filters.add(new QFilter("object_id", "=", objectID));
        if (customID != null) {
            filters.add(new QFilter("custom_id", "=", customID));
        }
        return BeanRows.toBean(BusinessDataServiceHelper.loadSingle(ENTITY, "", filters.toArray(new QFilter[0])),
                ObjectProperties.class, null);
    }
}
