// Stand-in for the host platform's description of one column of a list: the field it shows.
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {

    private final String key;

    protected AbstractColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
