/*
 * Extends PaymentInfo with a single extra timestamp, archiveTime, which stays null until set; all
 * other data and behaviour come from PaymentInfo.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * PaymentInfoArchive
 */
public class PaymentInfoArchive extends PaymentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDateTime archiveTime;

    public LocalDateTime getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(LocalDateTime archiveTime) {
        this.archiveTime = archiveTime;
    }
}
