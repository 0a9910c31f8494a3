// Stand-in for the gateway framework's holder of one translatable text: the Chinese text, its
// resource key and the resource project, loaded through ResManager when shown.
package kd.ebg.egf.common.framework.lang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * The text in the current language; a text without resource key is shown as it is.
     */
    public String loadKDString() {
        if (resourceID == null || resourceID.isEmpty() || systemType == null) {
            return description;
        }
        return ResManager.loadKDString(description, resourceID, systemType, new Object[0]);
    }

    public String getDescription() {
        return description;
    }
}
