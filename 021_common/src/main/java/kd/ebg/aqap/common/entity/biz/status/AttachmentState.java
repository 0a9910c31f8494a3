/*
 * Lists the upload states of an attachment, each with a numeric id, an English name and a display
 * text loaded through MultiLangEnumBridge. Three lookups map an id, an English name or a display
 * text back to a constant, and they fall back to ERROR when nothing matches.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum AttachmentState {
    INITIAL(0, "INITIAL", new MultiLangEnumBridge("尚未上传", "AttachmentState_0", "ebg-aqap-common")),
    SUBMITED(1, "SUBMITED", new MultiLangEnumBridge("银行处理中", "AttachmentState_1", "ebg-aqap-common")),
    SUCCESS(2, "SUCCESS", new MultiLangEnumBridge("上传成功", "AttachmentState_2", "ebg-aqap-common")),
    FAIL(3, "FAIL", new MultiLangEnumBridge("上传失败", "AttachmentState_3", "ebg-aqap-common")),
    UNKNOWN(4, "UNKNOWN", new MultiLangEnumBridge("上传异常，结果未知", "AttachmentState_4", "ebg-aqap-common")),
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "PaymentState_10", "ebg-aqap-common"));;

    private int id;
    private String enName;
    private MultiLangEnumBridge cnName;

    /**
     * Compares case-sensitively with each constant's text as loaded at call time, so the result
     * depends on what loadKDString returns then. A null argument matches nothing and yields ERROR.
     */
    public static AttachmentState getEnumByCnName(String cnName) {
        for (AttachmentState state : values()) {
            if (state.getCnName() != null && state.getCnName().equals(cnName)) {
                return state;
            }
        }
        return ERROR;
    }

    public static AttachmentState getEnumByEnName(String enName) {
        for (AttachmentState state : values()) {
            if (state.getEnName() != null && state.getEnName().equals(enName)) {
                return state;
            }
        }
        return ERROR;
    }

    /**
     * Ids are unique, so the first match is the only one. getEnumById(-1) returns ERROR as a real
     * match, and getEnumById(7) returns ERROR as the fallback.
     */
    public static AttachmentState getEnumById(int id) {
        for (AttachmentState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }
        return ERROR;
    }

    AttachmentState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }
}
