/*
 * Same-bank payments to individuals reuse the company payment's packing and parsing. Only the
 * transaction code, the description and the query class that follows a payment up are changed
 * here.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Single payment to a person's account at this bank (CFRT21); the message is that of the company
 * payment.
 */
public class IndividualPayImpl extends CompanyPayImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualQueryPayImpl.class;
    }

    @Override
    public String getBizCode() {
        return "CFRT21";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔对私付款 (CFRT21交易)", "IndividualPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Chosen only when all three hold: sub-business type "pay" in any letter case (so "PAY"
        // also matches), a payee who is an individual, and a payee account at the same bank.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Individual() && paymentInfo.is2SameBank();
    }
}
