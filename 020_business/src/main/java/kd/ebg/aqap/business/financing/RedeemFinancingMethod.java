package kd.ebg.aqap.business.financing;

import kd.ebg.aqap.common.framework.biz.BizName;

/**
 * Service entry point for redeeming financing products: each detail names the contract of the
 * purchase and the shares; the state is asked with queryBuyFinancing under bizType
 * redeemFinancing.
 */
public class RedeemFinancingMethod extends BuyFinancingMethod {

    @Override
    protected String bizType() {
        // Contains no "buy", so FinancingUtil.query sends the status query of this batch as a
        // redemption query.
        return "redeemFinancing";
    }

    @Override
    public String bizName() {
        return BizName.REDEEM_FINANCING.name();
    }
}
