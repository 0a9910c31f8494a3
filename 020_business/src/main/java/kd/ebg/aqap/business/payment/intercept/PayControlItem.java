package kd.ebg.aqap.business.payment.intercept;

import java.util.List;

/**
 * One strategy of a customer's payment controls with all the values it forbids.
 */
public class PayControlItem {
    private PayControlStrategyEnum strategy;
    /**
     * Values are held as text with no parsing or trimming here. The list is null until it is set.
     */
    private List<String> values;

    public PayControlStrategyEnum getStrategy() {
        return strategy;
    }

    public void setStrategy(PayControlStrategyEnum strategy) {
        this.strategy = strategy;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }
}
