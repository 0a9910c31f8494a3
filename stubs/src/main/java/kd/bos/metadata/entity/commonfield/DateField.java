// Stand-in for the host platform's date field metadata and the format it is shown in.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field {

    private String format;

    public void setFormat(String format) {
        this.format = format;
    }
}
