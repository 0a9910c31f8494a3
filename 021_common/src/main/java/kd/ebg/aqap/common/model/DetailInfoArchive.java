/*
 * Extends DetailInfo with one archiveTime value, so an instance carries every DetailInfo field and
 * the inherited JSON extras plus that LocalDateTime, which is null until set.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * DetailInfoArchive
 */
public class DetailInfoArchive extends DetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDateTime archiveTime;

    public LocalDateTime getArchiveTime() {
        return archiveTime;
    }

    public void setArchiveTime(LocalDateTime archiveTime) {
        this.archiveTime = archiveTime;
    }
}
