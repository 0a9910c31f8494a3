/*
 * Serializable holder for one routing rule. It holds a match type and a match value for each of
 * three criteria (sub-business, use and explanation), a class name and extra data, all as plain
 * strings. Nothing here evaluates a match.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;

/**
 * BankInterfaceRoute
 */
public class BankInterfaceRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each match value pairs with the match type of the same prefix; setting one does not set the
     * other.
     */
    private String subBizMatchValue;
    private String useMatchValue;
    private String explanationMatchValue;
    /**
     * A free-form string; no format is parsed here.
     */
    private String extData;
    private String subBizMatchType;
    private String useMatchType;
    private String explanationMatchType;
    /**
     * Held as text only; this class neither loads nor checks the class.
     */
    private String className;

    public String getSubBizMatchValue() {
        return subBizMatchValue;
    }

    public void setSubBizMatchValue(String subBizMatchValue) {
        this.subBizMatchValue = subBizMatchValue;
    }

    public String getUseMatchValue() {
        return useMatchValue;
    }

    public void setUseMatchValue(String useMatchValue) {
        this.useMatchValue = useMatchValue;
    }

    public String getExplanationMatchValue() {
        return explanationMatchValue;
    }

    public void setExplanationMatchValue(String explanationMatchValue) {
        this.explanationMatchValue = explanationMatchValue;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getSubBizMatchType() {
        return subBizMatchType;
    }

    public void setSubBizMatchType(String subBizMatchType) {
        this.subBizMatchType = subBizMatchType;
    }

    public String getUseMatchType() {
        return useMatchType;
    }

    public void setUseMatchType(String useMatchType) {
        this.useMatchType = useMatchType;
    }

    public String getExplanationMatchType() {
        return explanationMatchType;
    }

    public void setExplanationMatchType(String explanationMatchType) {
        this.explanationMatchType = explanationMatchType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
