/*
 * Holds one extra-field setting for details as a serializable bean: the field itself, a custom id,
 * an interface value, a number, a description, a spare value, who updated it and a modify time.
 * Fields and accessors keep underscore and lowercase names such as custom_id and getCustom_id, so
 * any code that maps properties by name must use that exact spelling.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * DetailExtraField
 */
public class DetailExtraField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String extra_field;
    private String custom_id;
    private String detail_interface;
    private String number;
    private String spare;
    private String updatename;
    private String des;
    /**
     * LocalDateTime without a zone; nothing here sets it automatically, so it stays null until
     * setModifytime is called.
     */
    private LocalDateTime modifytime;

    public String getExtra_field() {
        return extra_field;
    }

    public void setExtra_field(String extra_field) {
        this.extra_field = extra_field;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    public String getDetail_interface() {
        return detail_interface;
    }

    public void setDetail_interface(String detail_interface) {
        this.detail_interface = detail_interface;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSpare() {
        return spare;
    }

    public void setSpare(String spare) {
        this.spare = spare;
    }

    public String getUpdatename() {
        return updatename;
    }

    public void setUpdatename(String updatename) {
        this.updatename = updatename;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public LocalDateTime getModifytime() {
        return modifytime;
    }

    public void setModifytime(LocalDateTime modifytime) {
        this.modifytime = modifytime;
    }
}
