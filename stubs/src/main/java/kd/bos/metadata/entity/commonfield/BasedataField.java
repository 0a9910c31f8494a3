// Stand-in for the host platform's base data field metadata: the entity whose rows it holds and
// the property shown.
package kd.bos.metadata.entity.commonfield;

public class BasedataField extends Field {

    private String baseEntityId;
    private String displayProp;

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
