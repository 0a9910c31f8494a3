/*
 * Lists the payment sub-business types, each with the code a request carries, default description
 * text and a resource key. The codes are not all in one style: overseaPay is camel case, the
 * others are lower snake case.
 */
package kd.ebg.aqap.business.payment.route;

import kd.bos.dataentity.resource.ResManager;

/**
 * Payment sub-business types as the requests carry them (compared ignoring case).
 */
public enum PayTypeEnum {
    PAY("pay", "普通付款", "PayTypeEnum_0"),
    PAY_FOR_SALARY("pay_for_salary", "代发工资", "PayTypeEnum_1"),
    SALARY("salary", "工资单", "PayTypeEnum_2"),
    PAY_FOR_CAPITAL_ALLOCATION("pay_for_capital_allocation", "资金调拨", "PayTypeEnum_3"),
    ALLOCATION("allocation", "调拨", "PayTypeEnum_4"),
    PAY_FOR_LINKPAY("pay_for_linkpay", "联动支付", "PayTypeEnum_5"),
    PAY_FOR_AGENTPAY("pay_for_agentpay", "代理付款", "PayTypeEnum_6"),
    OVERSEA_PAY("overseaPay", "境外付款", "PayTypeEnum_7"),
    INCOME("income", "代收", "PayTypeEnum_8");

    /**
     * getName returns this code, not the constant's name: OVERSEA_PAY.name() is "OVERSEA_PAY", but
     * OVERSEA_PAY.getName() is "overseaPay".
     */
    private final String name;
    private final String desc;
    private final String resKey;

    PayTypeEnum(String name, String desc, String resKey) {
        this.name = name;
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "ebg-aqap-business");
    }
}
