/*
 * Holds one JSON text tied to a bank version, a custom number and a detail id, with creation and
 * modification times. Accessors only read and overwrite fields; the JSON is kept as a raw String
 * and is never parsed or validated here.
 */
package kd.ebg.aqap.common.model.receipt;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * TradeDetailJson
 */
public class TradeDetailJson implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so null marks an id not yet assigned.
     */
    private Long id;
    private String bankVersionId;
    private String customNo;
    private String detailId;
    /**
     * Stored verbatim, with no length or format check.
     */
    private String json;
    /**
     * Zone-less times that change only when a caller sets them.
     */
    private LocalDateTime modifytime;
    private LocalDateTime createtime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getCustomNo() {
        return customNo;
    }

    public void setCustomNo(String customNo) {
        this.customNo = customNo;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }
}
