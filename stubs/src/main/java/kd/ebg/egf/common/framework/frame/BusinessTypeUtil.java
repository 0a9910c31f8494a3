// Stand-in for the gateway framework's reading of business names (see BizTypeEnum).
package kd.ebg.egf.common.framework.frame;

import kd.ebg.egf.common.framework.biz.BizTypeEnum;

public enum BusinessTypeUtil {
    INSTANCE;

    /**
     * Whether the business is answered within the request (as opposed to submitted and followed
     * up later); unknown names count as synchronous.
     */
    public boolean isSynBusiness(String bizName) {
        BizTypeEnum type = BizTypeEnum.getBizTypeEnumByName(bizName);
        return type == null || type.isSyn();
    }

    /**
     * The title of the business, or the name itself when it is unknown.
     */
    public String getBusinessType(String bizName) {
        BizTypeEnum type = BizTypeEnum.getBizTypeEnumByName(bizName);
        return type == null ? bizName : type.getDesc();
    }
}
