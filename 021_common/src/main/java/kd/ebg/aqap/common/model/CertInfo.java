/*
 * Holds one certificate record as a serializable bean: its file content and name, ids, password,
 * type, source, download path, expiry time and alert settings. Every field is read and written
 * through a plain accessor that stores the value as given, with no validation or conversion.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * CertInfo
 */
public class CertInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileContent;
    private String customID;
    private String certID;
    private String certPassword;
    /**
     * LocalDateTime has no zone or offset, so comparing it with the current time depends on which
     * zone the caller uses for now().
     */
    private LocalDateTime expireTime;
    private String fileName;
    private String certType;
    /**
     * Primitive boolean, so a new instance starts with alerting off; its getter is named isAlert,
     * as bean tools expect for a boolean.
     */
    private boolean alert;
    private String certSource;
    /**
     * Kept as text and never parsed here, so callers must convert it to a day count and handle a
     * null or non-numeric value.
     */
    private String alertDay;
    private String downLoadPath;

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getCertID() {
        return certID;
    }

    public void setCertID(String certID) {
        this.certID = certID;
    }

    public String getCertPassword() {
        return certPassword;
    }

    public void setCertPassword(String certPassword) {
        this.certPassword = certPassword;
    }

    public LocalDateTime getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(LocalDateTime expireTime) {
        this.expireTime = expireTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public String getCertSource() {
        return certSource;
    }

    public void setCertSource(String certSource) {
        this.certSource = certSource;
    }

    public String getAlertDay() {
        return alertDay;
    }

    public void setAlertDay(String alertDay) {
        this.alertDay = alertDay;
    }

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }
}
