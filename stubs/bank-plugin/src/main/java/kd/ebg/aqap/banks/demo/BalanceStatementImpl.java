// Stand-in for a bank plug-in that no folder of this project holds: the services of account cancel and
// balance reconciliation (IApply, IBalanceStatement, IBalanceReconciliation, IQueryBalanceReconciliation)
// for bank version PAB_OPA, speaking to stubs.bank.demo.DemoBankServer.
package kd.ebg.aqap.banks.demo;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.MonthUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * The month-end balance statements the bank issued for an account in a range of months.
 */
public class BalanceStatementImpl extends AbstractBalanceStatementImpl implements IBalanceStatement {

    @Override
    public String pack(BankBalanceStatementRequest request) {
        return DemoMessages.pack("statements", "accNo", request.getAccNo(), "currency", request.getCurrency(),
                "startMonth", request.getStartMonth(), "endMonth", request.getEndMonth());
    }

    @Override
    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String responseStr) {
        JSONObject answer = DemoMessages.read(responseStr);
        if (!DemoMessages.SUCCESS_CODE.equals(answer.getString("code"))) {
            throw EBExceiptionUtil.serviceException(answer.getString("code") + " " + answer.getString("msg"));
        }
        List<BalanceReconciliationDetail> details = new ArrayList<>();
        for (JSONObject statement : answer.getJSONArray("statements").toJavaList(JSONObject.class)) {
            BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
            detail.setAccNo(statement.getString("accNo"));
            detail.setCurrency(statement.getString("currency"));
            detail.setMonth(statement.getString("month"));
            detail.setSyncDate(MonthUtil.parserMonth(statement.getString("month")));
            detail.setBalance(statement.getString("balance"));
            detail.setStatementNo(statement.getString("statementNo"));
            details.add(detail);
        }
        return new EBBankBalanceStatementResponse(details);
    }

    @Override
    public boolean match(BankBalanceStatementRequest request) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "statements";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账单查询", "BalanceStatementImpl_0", "ebg-aqap-banks-demo");
    }
}
