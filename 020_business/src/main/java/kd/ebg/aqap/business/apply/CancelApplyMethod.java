/*
 * Handles a client request to cancel an online agreement for one bank account, with apply type
 * "D". executeClientRequest requires an account number, loads the account by that number and the
 * header's customer ID, and admits only three bank version IDs. It then calls apply, which picks
 * the bank-specific IApply for that version, writes the version and login into the context,
 * converts the request and runs the bank call. The response body is marked successful whenever
 * apply returns without throwing.
 */
package kd.ebg.aqap.business.apply;

import com.google.common.base.Preconditions;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.aqap.business.apply.utils.ApplyConvert;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyRequest;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyResponse;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

import org.slf4j.MDC;

public class CancelApplyMethod implements EBServiceMethod<CancelApplyRequest, CancelApplyResponse> {

    /**
     * Assigned from the Spring context inside executeClientRequest on each call, so it stays null
     * until the first call.
     */
    private BankAcntRepository bankAcntRepository; // 银行账户表

    @Override
    public CancelApplyResponse executeClientRequest(CancelApplyRequest cancelApplyRequest, EBContext ebContext) {

        CancelApplyResponse response = new CancelApplyResponse();

        String accNo = cancelApplyRequest.getBody().getAccNo();
        // Only a null account number is rejected here; an empty string passes and goes on to the
        // repository lookup, where finding no account leads to the exception below.
        Preconditions.checkArgument(Objects.nonNull(accNo), MultiLang.getAccountEmptyTip());

        // 获取账户表中的账户信息
        bankAcntRepository = (BankAcntRepository) SpringContextUtil.getBean(BankAcntRepository.class);
        String customID = cancelApplyRequest.getHeader().getCustomId();
        // The lookup is keyed on both the account number and the customer ID from the request
        // header.
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(cancelApplyRequest.getBody().getAccNo(), customID);

        if (bankAcnt == null) {
            throw EBExceiptionUtil.preCheckException(MultiLang.getAccountIsEmptyTip());
        }

        // 对银行版本 id 进行校验
        String bankVersionID = bankAcnt.getBankVersionId();
        // Any other bank version ID, including null, fails these equals checks and ends in the
        // precheck exception.
        if (!"PAB_OPA".equals(bankVersionID)
                && !"GDB_OPA".equals(bankVersionID)
                && !"BOCOM_OPA".equals(bankVersionID)) {  // 平安银行、广发银行、交通银行
            throw EBExceiptionUtil.preCheckException(
                    ResManager.loadKDString("当前银行暂不支持在线解约。", "CancelApplyMethod_0", "ebg-aqap-business", new Object[0]));
        }

        // 解约请求
        String applyType = "D";    // 解约
        // The bank's reply is not read here, so a failure has to surface as an exception from
        // apply to stop the success response below.
        apply(bankVersionID, bankAcnt.getBankLoginId(), cancelApplyRequest, ebContext, applyType);


        // 构建返回类
        CancelApplyResponseBody cancelApplyResponseBody = new CancelApplyResponseBody();
        cancelApplyResponseBody.setSuccess(true);
        response.setBody(cancelApplyResponseBody);

        return response;
    }


    public EBBankApplyResponse apply(String bankVersionID, String bankLoginId, CancelApplyRequest cancelApplyRequest,
                                     EBContext ebContext, String applyType) {

        // The implementation is chosen by bank version ID before the context is changed below.
        IApply iApply = BankBundleManager.getInstance().getImpl(bankVersionID, IApply.class, cancelApplyRequest);

        // Bank version and login are written into the context before EBContext.initParameter()
        // runs and before the bank call.
        ebContext.setBankVersionID(bankVersionID);
        ebContext.setBankLoginID(bankLoginId);
        EBContext.initParameter();
        BankApplyRequest bankApplyRequest = ApplyConvert.convert(cancelApplyRequest);
        bankApplyRequest.setApplyType(applyType);

        // The finally block sets the key to "bussiness_process" whether apply returns or throws;
        // it does not restore any earlier value.
        MDC.put("bussiness_type", "bussiness_bank");
        try {
            return iApply.apply(bankApplyRequest);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
        }

    }

    /**
     * Returns false for this method.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    /**
     * Identifies this method as "cancelApply".
     */
    public String bizName() {
        return "cancelApply";
    }
}
