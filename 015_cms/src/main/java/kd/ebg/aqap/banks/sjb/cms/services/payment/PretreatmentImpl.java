/*
 * Routes each outgoing payment to the class that will carry it out, choosing company, salary or
 * capital-allocation payment through the isPay checks and recording the chosen class name on the
 * PaymentInfo with setImplClassName. appendData runs this routing first and then records the route
 * trace, so the class name is in place before the trace is written. A payment that fits none of
 * the three kinds stops with a service exception.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.sjb.cms.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        // The checks run in order, so a payment that passes isPay goes to CompanyPayImpl even if a
        // later check would also pass.
        if (isPay(paymentInfo)) {
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        } else if (isPay_for_salary(paymentInfo)) {
            setImplClassName(paymentInfo, SalaryPayImpl.class.getName());
        } else if (isPay_for_capital_allocation(paymentInfo)) {
            setImplClassName(paymentInfo, AllocationPayImpl.class.getName());
        } else {
            // Any other payment type stops here with a service exception naming its sub
            // business type.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现此业务类型：%s。", "PretreatmentImpl_4", "ebg-aqap-banks-sjb-cms", new Object[0]), subBizType));
        }
        // The returned BusiImplInfo is new and nothing is set on it; the routing result travels on
        // paymentInfo through setImplClassName.
        return busiImplInfo;
    }

    public void appendData(PaymentInfo paymentInfo) {
        // The return value is dropped; the call matters for the class name it sets and for its
        // exception on an unsupported type, which also keeps setPayRouteTrace from running.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("盛京银行付款路由", "PretreatmentImpl_3", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

	/**
	 * Returning true makes this routing step apply to every payment.
	 */
	@Override
	public boolean match(PaymentInfo paymentInfo) {
		return true;
	}
}
