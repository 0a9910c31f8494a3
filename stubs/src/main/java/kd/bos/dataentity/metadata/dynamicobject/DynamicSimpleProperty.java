// Stand-in for the host platform's simple property of a dynamic entity type: a named value, which
// may be the primary key and may be kept out of the database.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty {

    private String name;
    private boolean primaryKey;
    private boolean dbIgnore;

    public DynamicSimpleProperty() {
    }

    public DynamicSimpleProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /** Whether the value is kept only in the form and not saved. */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }
}
