/*
 * Balance service that hands request building to TodayBalancePacker and response reading to
 * TodayBalanceParser. Each instance keeps its own packer and parser, and neither holds any state
 * between calls.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

/**
 * 当日余额查询实现
 */
public class BalanceImpl  extends AbstractBalanceImpl implements IBalance {
    /**
     * Per-instance helpers. They keep no request data, so one instance can be reused across
     * requests.
     */
    TodayBalancePacker todayBalancePacker = new TodayBalancePacker();
    TodayBalanceParser todayBalanceParser = new TodayBalanceParser();

    @Override
    public String pack(BankBalanceRequest bankRequest){
        return todayBalancePacker.packTodayBalance(bankRequest);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankRequest, String responseMsg){
        return todayBalanceParser.parseTodayBalance(bankRequest, responseMsg);
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("王明", "BalanceImpl_0", "ebg-aqap-banks-bjrcb-cmp");
    }

    @Override
    public String getBizCode() {
        // No business code is defined for this service; callers receive null.
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", "BalanceImpl_1", "ebg-aqap-banks-bjrcb-cmp");
    }

}
