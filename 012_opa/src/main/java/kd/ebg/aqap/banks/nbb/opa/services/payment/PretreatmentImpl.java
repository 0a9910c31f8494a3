/*
 * Picks, for each payment, the implementation class that will carry it out and records the route
 * for tracing. appendData runs getBusiImplInfo, which stores the chosen class name on the payment
 * through setImplClassName, and then setPayRouteTrace. match accepts every payment, so this step
 * applies to all payments of this bank.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.BatchPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.oversea.TTPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Routes a payment to its implementation class by business type: an ordinary payment alone in its
 * request goes to the single implementation, other ordinary and salary payments to the batch
 * implementation, overseas payments to the TT implementation.
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();

        // Order matters: the single-count test must come before the general pay test, or a lone
        // ordinary payment would go to the batch class. Example: an ordinary payment with
        // totalCount 1 goes to SinglePaymentImpl; with totalCount 3 it goes to BatchPaymentImpl.
        if (isPay(paymentInfo) && paymentInfo.getTotalCount() == 1) {
            setImplClassName(paymentInfo, SinglePaymentImpl.class.getName());
        } else if (isPay(paymentInfo) || isPay_for_salary(paymentInfo)) {
            setImplClassName(paymentInfo, BatchPaymentImpl.class.getName());
        } else if (isPay_for_overseaPay(paymentInfo)) {
            setImplClassName(paymentInfo, TTPaymentImpl.class.getName());
        } else {
            // Any other business type stops pretreatment with a service exception.
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("不支持的业务类型", "PretreatmentImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]));
        }
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The return value is ignored; the call is made for its effect on paymentInfo.
        getBusiImplInfo(paymentInfo);

        // The route trace is recorded after the implementation class name has been set.
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

}
