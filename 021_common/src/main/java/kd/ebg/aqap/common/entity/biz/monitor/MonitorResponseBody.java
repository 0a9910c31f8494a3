/*
 * Serializable reply payload of a monitor call, holding one data string that is null until set.
 */
package kd.ebg.aqap.common.entity.biz.monitor;

import java.io.Serializable;

public class MonitorResponseBody implements Serializable {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
