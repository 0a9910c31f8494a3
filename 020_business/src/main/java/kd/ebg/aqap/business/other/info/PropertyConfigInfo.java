package kd.ebg.aqap.business.other.info;

import java.util.List;

/**
 * A group of configuration items and the object name their values are stored under.
 */
public class PropertyConfigInfo {
    private String propertyName;
    private List<PropertyConfigItemInfo> configItems;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public List<PropertyConfigItemInfo> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<PropertyConfigItemInfo> configItems) {
        this.configItems = configItems;
    }
}
