/*
 * Holds one reconciliation rule's settings as loaded by the factory, plus the two string
 * operations on its flag. getKDFlagID appends the flag to an id, and parseKDFlagIDFromDetail cuts
 * a field value back to the text before the flag's first occurrence. Two rules are equal when bank
 * version, interface code, node path and flag all match. toString shows the first three for
 * logging.
 */
package kd.ebg.aqap.common.framework.reconciliation;

public class KDRule {
    private String bankVersion;
    private String interfaceCode;
    private String nodePath;
    private String codeRule;
    /**
     * Separator between the id and the rest of a field value; it must not occur inside an id, or
     * parsing cuts the id short.
     */
    private String kdFlag;
    private int kdFlagIDLength;
    private boolean bankRefFlag;
    private boolean mergeFlag;
    private String contentType;
    private String bizType;
    private int explanationSize;    //摘要长度，0表示不检测，大于0标识摘要检查并按照长度截取

    /**
     * The default flag is _KD; a rule loaded by the factory gets its flag from kd_flag instead.
     */
    public KDRule() {
        this.nodePath = "";
        this.codeRule = "";
        this.kdFlag = "_KD";
        this.bankRefFlag = false;
        this.mergeFlag = false;
    }

    /**
     * The booleans stay false by Java default; bank version, interface code, content type and biz
     * type stay null.
     */
    public KDRule(String nodePath, String codeRule, String kdFlag) {
        this.nodePath = nodePath;
        this.codeRule = codeRule;
        this.kdFlag = kdFlag;
    }

    /**
     * Example: B123 with flag _KD gives B123_KD.
     */
    public String getKDFlagID(String id) {
        return id + this.kdFlag;
    }

    public String parseKDFlagIDFromDetail(String value) {
        // Uses the first occurrence, so B123_KDx_KDy parses to B123.
        int index = value.indexOf(this.kdFlag);

        // Index 0 means the value starts with the flag, which also gives an empty id;
        // processDetail treats an empty id as no code found.
        if (index >= 0)
            return value.substring(0, index);

        return "";
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public String getCodeRule() {
        return codeRule;
    }

    public void setCodeRule(String codeRule) {
        this.codeRule = codeRule;
    }

    public String getKdFlag() {
        return kdFlag;
    }

    public void setKdFlag(String kdFlag) {
        this.kdFlag = kdFlag;
    }

    public boolean isBankRefFlag() {
        return bankRefFlag;
    }

    public void setBankRefFlag(boolean bankRefFlag) {
        this.bankRefFlag = bankRefFlag;
    }

    public boolean isMergeFlag() {
        return mergeFlag;
    }

    public void setMergeFlag(boolean mergeFlag) {
        this.mergeFlag = mergeFlag;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizTYpe) {
        this.bizType = bizTYpe;
    }

    public int getKdFlagIDLength() {
        return kdFlagIDLength;
    }

    public void setKdFlagIDLength(int kdFlagIDLength) {
        this.kdFlagIDLength = kdFlagIDLength;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

    public int getExplanationSize() {
        return explanationSize;
    }

    public void setExplanationSize(int explanationSize) {
        this.explanationSize = explanationSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            if (this == obj) {
                return true;
            } else if (obj instanceof KDRule) {
                KDRule o = (KDRule) obj;
                // Compares by calling equals on this rule's own values, so these fields must be
                // set on this rule before comparing.
                boolean flag = this.getBankVersion().equals(o.getBankVersion());
                flag &= this.getInterfaceCode().equals(o.getInterfaceCode());
                flag &= this.getNodePath().equals(o.getNodePath());
                flag &= this.getKdFlag().equals(o.getKdFlag());
                return flag;
            }
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("bankVersion=").append(this.getBankVersion()).append(',')
                .append("interfaceCode=").append(this.getInterfaceCode()).append(',')
                .append("param=").append(this.getNodePath());

        return sb.toString();
    }
}
