package kd.ebg.aqap.common.framework.route;

import java.io.Serializable;

/**
 * One condition of an interface route: the request field, how to match it and the value to match
 * (read from the route's extData JSON).
 */
public class RouteMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All three are plain strings as read from extData. This class does not check matchType
     * against any list.
     */
    private String matchFieldName;
    private String matchType;
    private String matchFieldValue;

    public String getMatchFieldName() {
        return matchFieldName;
    }

    public void setMatchFieldName(String matchFieldName) {
        this.matchFieldName = matchFieldName;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getMatchFieldValue() {
        return matchFieldValue;
    }

    public void setMatchFieldValue(String matchFieldValue) {
        this.matchFieldValue = matchFieldValue;
    }
}
