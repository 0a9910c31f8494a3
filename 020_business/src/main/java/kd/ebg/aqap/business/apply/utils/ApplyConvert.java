/*
 * Builds the bank-side cancel request from a client CancelApplyRequest. The header's customer ID
 * comes from the client header, and the bank version and login come from the thread's EBContext.
 * It also gets a fresh request sequence and the stored account found by account number and
 * customer ID.
 */
package kd.ebg.aqap.business.apply.utils;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.apply.CancelApplyRequest;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;

/**
 * Builds the bank-side apply request from the client's cancel request and the current context.
 */
public class ApplyConvert {

    /**
     * Needs an EBContext on the current thread, since the bank version and login are read from it.
     */
    public static BankApplyRequest convert(CancelApplyRequest request) {
        EBContext context = EBContext.getContext();
        String customID = request.getHeader().getCustomId();
        String accNo = request.getBody().getAccNo();
        BankHeader header = new BankHeader();
        header.setCustomerID(customID);
        header.setBankVersionID(context.getBankVersionID());
        header.setBankLoginID(context.getBankLoginID());
        header.setBizType("cancelApply");
        header.setRequestSeqID(Sequence.genSequence());
        // The lookup takes accNo first, then customID. The header's account is whatever the
        // service returns for that pair.
        header.setAcnt(BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, customID));
        BankApplyRequest bankRequest = new BankApplyRequest();
        bankRequest.setHeader(header);
        bankRequest.setAccNo(accNo);
        return bankRequest;
    }
}
