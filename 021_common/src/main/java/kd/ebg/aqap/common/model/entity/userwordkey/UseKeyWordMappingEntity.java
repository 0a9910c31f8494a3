/*
 * Maps a keyword used on this side to a bank's keyword, scoped by bank version, interface name and
 * custom id, with an int type. Getters and setters only read and overwrite the fields, validating
 * nothing.
 */
package kd.ebg.aqap.common.model.entity.userwordkey;

import java.io.Serializable;

public class UseKeyWordMappingEntity implements Serializable {

    /**
     * The primitive fields id and type read as 0 when never set, not null.
     */
    private long id;
    private String bankVersion;
    private String interfaceName;
    private String customId;
    /**
     * An int with no range enforced here; an unset value reads as 0, so 0 cannot be told apart
     * from absent.
     */
    private int type;
    private String useKeyword;
    private String bankKeyWord;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUseKeyword() {
        return useKeyword;
    }

    public void setUseKeyword(String useKeyword) {
        this.useKeyword = useKeyword;
    }

    public String getBankKeyWord() {
        return bankKeyWord;
    }

    public void setBankKeyWord(String bankKeyWord) {
        this.bankKeyWord = bankKeyWord;
    }
}
