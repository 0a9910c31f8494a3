package kd.ebg.aqap.business.payment.route;

import kd.bos.dataentity.resource.ResManager;

/**
 * How a routing step came to its choice, as named in the routing trace.
 */
public enum MatchTypeEnum {
    MATCH_RULE("按规则匹配", "MatchTypeEnum_0");

    private final String desc;
    private final String resKey;

    MatchTypeEnum(String desc, String resKey) {
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getDesc() {
        // The text is resolved on every call through resKey in the ebg-aqap-business resources,
        // with the Chinese text passed along.
        return ResManager.loadKDString(desc, resKey, "ebg-aqap-business");
    }
}
