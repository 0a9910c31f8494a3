// Stand-in for a bank plug-in that no folder of this project holds: the services of account cancel and
// balance reconciliation (IApply, IBalanceStatement, IBalanceReconciliation, IQueryBalanceReconciliation)
// for bank version PAB_OPA, speaking to stubs.bank.demo.DemoBankServer.
package kd.ebg.aqap.banks.demo;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractQueryBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

/**
 * The result of a feedback: DONE when the bank has booked it, otherwise still in process; a
 * feedback the bank does not hold is FAIL.
 */
public class QueryBalanceReconciliationImpl extends AbstractQueryBalanceReconciliationImpl implements IQueryBalanceReconciliation {

    @Override
    public String pack(BankQueryBalanceReconciliationRequest request) {
        BalanceReconciliationDetail detail = request.getDetail();
        return DemoMessages.pack("feedbackResult", "accNo", detail.getAccNo(), "month", detail.getMonth(),
                "statementNo", detail.getStatementNo());
    }

    @Override
    public EBBankQueryBalanceReconciliationResponse parse(BankQueryBalanceReconciliationRequest request, String responseStr) {
        JSONObject answer = DemoMessages.read(responseStr);
        BalanceReconciliationDetail detail = request.getDetail();
        BalanceReconciliationState state = !DemoMessages.SUCCESS_CODE.equals(answer.getString("code")) ? BalanceReconciliationState.FAIL
                : "DONE".equals(answer.getString("status")) ? BalanceReconciliationState.SUCCESS : BalanceReconciliationState.SUBMITED;
        ReconciliationBusinessUtil.setBalanceReconciliationState(detail, state, answer.getString("code"), answer.getString("msg"));
        return new EBBankQueryBalanceReconciliationResponse(detail);
    }

    @Override
    public boolean match(BankQueryBalanceReconciliationRequest request) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "feedbackResult";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账反馈结果查询", "QueryBalanceReconciliationImpl_0", "ebg-aqap-banks-demo");
    }
}
