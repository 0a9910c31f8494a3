// Stand-in for a bank plug-in that no folder of this project holds: the services of account cancel and
// balance reconciliation (IApply, IBalanceStatement, IBalanceReconciliation, IQueryBalanceReconciliation)
// for bank version PAB_OPA, speaking to stubs.bank.demo.DemoBankServer.
package kd.ebg.aqap.banks.demo;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.atomic.AbstractApplyImpl;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Cancels (apply type "D") the account's agreement with the bank; a refusal is the bank's message.
 */
public class CancelApplyImpl extends AbstractApplyImpl implements IApply {

    @Override
    public String pack(BankApplyRequest request) {
        return DemoMessages.pack("apply", "accNo", request.getAccNo(), "accName", request.getHeader().getAcnt().getAccName(),
                "applyType", request.getApplyType());
    }

    @Override
    public EBBankApplyResponse parse(BankApplyRequest request, String responseStr) {
        JSONObject answer = DemoMessages.read(responseStr);
        if (!DemoMessages.SUCCESS_CODE.equals(answer.getString("code"))) {
            throw EBExceiptionUtil.serviceException(answer.getString("code") + " " + answer.getString("msg"));
        }
        return new EBBankApplyResponse();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "apply";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户解约", "CancelApplyImpl_0", "ebg-aqap-banks-demo");
    }
}
