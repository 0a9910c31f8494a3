/*
 * Classifies an account number by its leading letters (FTE, FTN, NRA) and returns the matching
 * type text, or DEFAULT's empty string when none fits. Both lookups scan candidates in order and
 * stop at the first case-insensitive prefix match.
 */
package kd.ebg.aqap.banks.abc.dc.service.acctype;

import kd.ebg.egf.common.utils.string.StringUtils;

public enum AccTypeEnum {
    FTE(0, "FTE"),
    FTN(1, "FTN"),
    NRA(2, "NRA"),
    DEFAULT(999, "");

    private String type;
    private int id;

    AccTypeEnum(int id, String type){
        this.id = id;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static String getAccNoType(String accNo){
        AccTypeEnum result = DEFAULT;
        if(StringUtils.isNotEmpty(accNo)){
            for(AccTypeEnum accTypeEnum : AccTypeEnum.values()){
                // DEFAULT's type is empty, so substring(0, 0) matches it. values() lists it last,
                // so it is reached only when no real prefix fits. For example, "ftn123" yields
                // FTN.
                if (accTypeEnum.getType().equalsIgnoreCase(
                        accNo.substring(0, accTypeEnum.getType().length()))) {
                    result = accTypeEnum;
                    break;
                }
            }
        }
        return result.getType();
    }

    public static String getAccNoType(String accNo, AccTypeEnum... includeTypes){
        AccTypeEnum result = DEFAULT;
        if(StringUtils.isNotEmpty(accNo)){
            // Only the caller's types are tried, in the order given. If none matches, DEFAULT's
            // empty string is returned.
            for(AccTypeEnum accTypeEnum : includeTypes){
                if (accTypeEnum.getType().equalsIgnoreCase(
                        accNo.substring(0, accTypeEnum.getType().length()))) {
                    result = accTypeEnum;
                    break;
                }
            }
        }
        return result.getType();
    }

}
