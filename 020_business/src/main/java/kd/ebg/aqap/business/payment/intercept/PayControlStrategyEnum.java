package kd.ebg.aqap.business.payment.intercept;

/**
 * The payment control strategies, by the name a stored control carries. Each strategy is served
 * by an IPayControl bean that reports it; none is defined yet.
 */
public enum PayControlStrategyEnum {
    /**
     * This lone semicolon ends an empty constant list. New constants go before it, each with a
     * description.
     */
    ;

    private String desc;

    PayControlStrategyEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
