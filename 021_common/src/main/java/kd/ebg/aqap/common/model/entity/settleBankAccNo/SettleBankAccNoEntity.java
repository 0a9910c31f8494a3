/*
 * Holds one bank key with its settlement account number, plus who created and last changed the
 * record and when, an enable flag and a status. It has no logic: each getter returns its field as
 * stored and each setter overwrites it, so nothing is checked, trimmed or defaulted.
 */
package kd.ebg.aqap.common.model.entity.settleBankAccNo;

import java.io.Serializable;
import java.time.LocalDateTime;

public class SettleBankAccNoEntity implements Serializable {

    /**
     * A primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long id;
    private LocalDateTime createtime;
    private LocalDateTime modifytime;
    private String creatorid;
    private String modifierid;
    /**
     * Kept as an int, not a boolean, with no range enforced here; an unset value reads as 0, so 0
     * cannot be told apart from absent.
     */
    private int enable;
    private String status;
    private String bankKey;
    private String settleAccno;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(String creatorid) {
        this.creatorid = creatorid;
    }

    public String getModifierid() {
        return modifierid;
    }

    public void setModifierid(String modifierid) {
        this.modifierid = modifierid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBankKey() {
        return bankKey;
    }

    public void setBankKey(String bankKey) {
        this.bankKey = bankKey;
    }

    public String getSettleAccno() {
        return settleAccno;
    }

    public void setSettleAccno(String settleAccno) {
        this.settleAccno = settleAccno;
    }
}
