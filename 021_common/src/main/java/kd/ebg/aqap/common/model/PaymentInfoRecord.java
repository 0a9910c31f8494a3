/*
 * Holds a small serializable record of an id, a creation time, a last-update time and an update
 * counter, each behind plain accessors.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * PaymentInfoRecord
 */
public class PaymentInfoRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so it starts at 0. The setter accepts any int, including negative values,
     * and nothing here increments it, so counting up is the caller's job.
     */
    private int updateCount;
    /**
     * Neither time field is set automatically; both stay null until a caller assigns them.
     */
    private LocalDateTime updateTime;
    private String id;
    private LocalDateTime createTime;

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
