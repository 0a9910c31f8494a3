// Stand-in for the host platform's list column showing a drop-down field.
package kd.bos.entity.list.column;

public class ComboColumnDesc extends AbstractColumnDesc {

    public ComboColumnDesc(String key) {
        super(key);
    }
}
