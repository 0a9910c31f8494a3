package kd.ebg.aqap.business.currentandfixed;

/**
 * Sub-business types accepted by the current/fixed status query: the query name of each
 * conversion type (see CurAndFixedBizType.getQName) and the notice cancellation.
 */
public enum QueryCurAndFixedBizType {
    QUERY_CURRENT_TO_FIXED("queryCurrentToFixed"),
    QUERY_FIXED_TO_CURRENT("queryFixedToCurrent"),
    QUERY_CURRENT_TO_NOTICE("queryCurrentToNotice"),
    QUERY_NOTICE_TO_CURRENT("queryNoticeToCurrent"),
    NTS_CANCEL("cancelNotification");

    private final String name;

    QueryCurAndFixedBizType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive match on the query name; a null or unknown name gives false.
     */
    public static boolean isExistBiz(String name) {
        for (QueryCurAndFixedBizType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
