/*
 * Pairs one document type with its required copy count, both as strings, so a count such as "3"
 * must be parsed by the reader.
 */
package kd.ebg.aqap.common.entity.biz.credit;

public class Docs implements java.io.Serializable {
    // 单据类型
    private String docType;
    // 每种单据的份数
    private String docCount;

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocCount() {
        return docCount;
    }

    public void setDocCount(String docCount) {
        this.docCount = docCount;
    }
}
