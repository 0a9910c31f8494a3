/*
 * Serializable holder for a bank file: its name, type and full content as one String, with the
 * tenant, bank version, account, transaction date and creation time it belongs to. Plain getters
 * and setters only.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * BankFile
 */
public class BankFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The whole content is kept in memory as a String, so every instance, and its serialized form,
     * costs the full size of the file.
     */
    private String fileContent;
    private String fileName;
    private String customID;
    /**
     * A primitive long, so an unset id reads 0, not null.
     */
    private long id;
    /**
     * Spelled bankVersionId with a lower-case d, so bean tools see the property as bankVersionId.
     */
    private String bankVersionId;
    private String accNo;
    private String fileType;
    /**
     * transDate is a date only, while createTime also carries the time of day.
     */
    private LocalDate transDate;
    private LocalDateTime createTime;

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
