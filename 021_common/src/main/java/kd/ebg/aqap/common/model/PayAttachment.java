/*
 * Holds the metadata of one payment attachment as a serializable bean: file name, path, download
 * URL and file ID, status codes and messages, bank identifiers, implementation class names,
 * timestamps and reversed slots. Every accessor just stores or returns its field, so fields that
 * are never set stay null. No equals or hashCode is declared, so two instances with the same
 * values are still unequal, and sets or maps compare them by identity.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * PayAttachment
 */
public class PayAttachment implements Serializable {

    /**
     * Explicit UID, so adding fields keeps older serialized forms readable, while changing a
     * field's type does not.
     */
    private static final long serialVersionUID = 1L;

    private String bankVersionID;
    /**
     * Integer wrapper, so it is null until set; assigning it to an int while null throws
     * NullPointerException. enable behaves the same way.
     */
    private Integer status;
    /**
     * statusName and statusMsg are stored independently of status; nothing here keeps the three in
     * step.
     */
    private String statusName;
    private String statusMsg;
    private String fileName;
    private String bankMsg;
    private String filePath;
    /**
     * Only a class name held as a string; this bean neither loads nor checks the class, so a wrong
     * name is not detected here. queryImplClassName is the same.
     */
    private String implClassName;
    private String customID;
    private String bankLoginID;
    private String queryImplClassName;
    /**
     * Unlike PayControl's primitive boolean enable, this is a nullable Integer, so unset, zero and
     * other numbers are three distinct states.
     */
    private Integer enable;
    /**
     * A string status kept alongside the Integer status above; the two are set separately and are
     * not derived from each other.
     */
    private String bankStatus;
    private String bankBatchSeqID;
    private String bankDetailSeqID;
    /**
     * Stored as plain text; it is not parsed or validated as a URL here.
     */
    private String downloadUrl;
    private String id;
    /**
     * LocalDateTime without zone; insertTime and updateTime are not stamped automatically and stay
     * null unless a caller sets them.
     */
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;
    private String fileID;
    /**
     * Reversed slots one to four are bare strings with no behaviour attached.
     */
    private String reversed1;
    private String reversed2;
    private String reversed3;
    private String reversed4;
    private String bankRefID;

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }

    public String getReversed2() {
        return reversed2;
    }

    public void setReversed2(String reversed2) {
        this.reversed2 = reversed2;
    }

    public String getReversed3() {
        return reversed3;
    }

    public void setReversed3(String reversed3) {
        this.reversed3 = reversed3;
    }

    public String getReversed4() {
        return reversed4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }

    public String getBankRefID() {
        return bankRefID;
    }

    public void setBankRefID(String bankRefID) {
        this.bankRefID = bankRefID;
    }
}
