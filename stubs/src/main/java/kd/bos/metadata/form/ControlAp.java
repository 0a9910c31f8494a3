// Stand-in for the host platform's layout metadata of a control: key, caption, whether hidden, the
// statuses it is locked in, style and tip. It gives the control's description for the client and
// the runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.control.Control;

public class ControlAp {

    private String key;
    private LocaleString name;
    private boolean hidden;
    private String lock;
    private Style style;
    private Tips ctlTips;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setCtlTips(Tips ctlTips) {
        this.ctlTips = ctlTips;
    }

    /** The control's description as sent to the client. */
    public Map<String, Object> createControl() {
        // Style and ctlTips are stored but left out of this map, unlike the platform's control
        // description.
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("key", key);
        meta.put("name", name == null ? null : name.getLocaleValue());
        meta.put("hidden", hidden);
        meta.put("lock", lock);
        return meta;
    }

    /** The control the running form uses for this metadata. */
    public Control buildRuntimeControl() {
        return new Control(key);
    }
}
