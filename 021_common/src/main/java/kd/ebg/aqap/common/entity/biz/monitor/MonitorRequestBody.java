/*
 * Serializable payload of a monitor request, made of a business type, a sub type and a data
 * string. Each is set and read through plain accessors with no checks, so any of them may be null.
 */
package kd.ebg.aqap.common.entity.biz.monitor;

import java.io.Serializable;

public class MonitorRequestBody implements Serializable {

    private String bizType;
    private String subType;
    private String data;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
