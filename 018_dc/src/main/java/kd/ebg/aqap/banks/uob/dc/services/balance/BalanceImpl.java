/*
 * Queries one account's current balance over the bank's JSON gateway. pack puts the account number
 * and bank currency into a payload that UobApi.sign turns into the signed request body, and
 * configFactory points the connection at the balance path. parse maps the answer's data into a
 * single BalanceInfo holding the ledger, available and previous-day balances.
 */
package kd.ebg.aqap.banks.uob.dc.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.utils.UobApi;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Current balance of one account (accounts/balance).
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        // JSONObject(true) keeps keys in insertion order, so the signed payload lists its fields
        // in the order they are put.
        JSONObject payload = new JSONObject(true);
        payload.put("accountNo", request.getAcnt().getAccNo());
        payload.put("currency", request.getBankCurrency());
        return UobApi.sign(payload);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        // getData throws when the answer's code is not the success code, so a refused query never
        // reaches the mapping below.
        JSONObject data = UobApi.getData(response);
        BalanceInfo balance = new BalanceInfo();
        balance.setBankAcnt(request.getAcnt());
        // The currency is taken from the bank's answer, not from the request.
        balance.setBankCurrency(data.getString("currency"));
        // asOf must be an ISO-8601 local date-time without an offset; any other form makes
        // LocalDateTime.parse throw.
        balance.setBalanceDateTime(LocalDateTime.parse(data.getString("asOf")));
        setCurrentBalance(balance, data.getString("ledgerBalance"));
        setAvailableBalance(balance, data.getString("availableBalance"));
        setLastDayAvlBalance(balance, data.getString("previousDayBalance"));
        // The response holds exactly one balance, for the requested account.
        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        UobApi.configFactory(factory, "/api/v1/accounts/balance");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "accounts/balance";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_0", "ebg-aqap-banks-uob-dc");
    }
}
