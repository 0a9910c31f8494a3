// Stand-in for the host platform's field metadata: key, caption, whether it must be filled, and its
// default value.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class Field {

    private String key;
    private LocaleString name;
    private boolean mustInput;
    private String defValue;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }
}
