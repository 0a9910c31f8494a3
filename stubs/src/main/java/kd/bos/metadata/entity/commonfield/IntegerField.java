// Stand-in for the host platform's integer field metadata and its allowed range.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field {

    private Integer min;
    private Integer max;

    public void setMin(Integer min) {
        this.min = min;
    }

    public void setMax(Integer max) {
        this.max = max;
    }
}
