// Stand-in for the host platform's list column showing a text field.
package kd.bos.entity.list.column;

public class TextColumnDesc extends AbstractColumnDesc {

    public TextColumnDesc(String key) {
        super(key);
    }
}
