// Stand-in for a bank plug-in that no folder of this project holds: the services of account cancel and
// balance reconciliation (IApply, IBalanceStatement, IBalanceReconciliation, IQueryBalanceReconciliation)
// for bank version PAB_OPA, speaking to stubs.bank.demo.DemoBankServer.
package kd.ebg.aqap.banks.demo;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

/**
 * Feeds back whether the customer agrees with a statement's balance; the bank takes it for
 * processing (SUBMITED) or refuses it (FAIL, with the bank's code and message).
 */
public class BalanceReconciliationImpl extends AbstractBalanceReconciliationImpl implements IBalanceReconciliation {

    @Override
    public String pack(BankBalanceReconciliationRequest request) {
        BalanceReconciliationDetail detail = request.getDetail();
        return DemoMessages.pack("feedback", "accNo", detail.getAccNo(), "currency", detail.getCurrency(),
                "month", detail.getMonth(), "statementNo", detail.getStatementNo(), "balance", detail.getBalance(),
                "checkStatus", detail.getCheckStatus());
    }

    @Override
    public EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest request, String responseStr) {
        JSONObject answer = DemoMessages.read(responseStr);
        BalanceReconciliationDetail detail = request.getDetail();
        boolean taken = DemoMessages.SUCCESS_CODE.equals(answer.getString("code"));
        ReconciliationBusinessUtil.setBalanceReconciliationState(detail,
                taken ? BalanceReconciliationState.SUBMITED : BalanceReconciliationState.FAIL,
                answer.getString("code"), answer.getString("msg"));
        return new EBBankBalanceReconciliationResponse(detail);
    }

    @Override
    public boolean match(BankBalanceReconciliationRequest request) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "feedback";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账反馈", "BalanceReconciliationImpl_0", "ebg-aqap-banks-demo");
    }
}
