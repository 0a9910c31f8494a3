/*
 * Routes a payment to the class that will send it to the bank. For ordinary payments and
 * capital-allocation transfers, a payee at the same bank gets SamePaymentImpl and any other payee
 * gets OtherPaymentImpl, recorded by class name through setImplClassName inherited from
 * PretreatmentTrace. appendData is the entry point: it runs this routing and then records the
 * route trace. match always returns false and doBiz returns null.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.gdnxs.dc.services.payment.same.SamePaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    public PretreatmentImpl() {
        super();
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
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
        return ResManager.loadKDString("付款路由", "PretreatmentImpl_0", "ebg-aqap-banks-gdnxs-dc");
    }



    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {

        // The returned BusiImplInfo is never filled in; the routing choice is written onto
        // paymentInfo instead.
        BusiImplInfo busiImplInfo = new BusiImplInfo();

        //普通付款和资金调拨：同行走行内付款，否则走跨行付款
        if (isPay(paymentInfo) || isPay_for_capital_allocation(paymentInfo)) {
            if (isSameBank(paymentInfo)) {
                setImplClassName(paymentInfo, SamePaymentImpl.class.getName());
            } else if (!isSameBank(paymentInfo)) {
                setImplClassName(paymentInfo, OtherPaymentImpl.class.getName());
            }
        }

        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The BusiImplInfo result is discarded. The class name is set on paymentInfo before
        // setPayRouteTrace runs.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

}
