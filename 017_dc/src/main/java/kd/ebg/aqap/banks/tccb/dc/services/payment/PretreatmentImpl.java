/*
 * Routes a payment to the class that will pack it, based on its sub-business type and whether the
 * payee is at the same bank. Only "pay" and "pay_for_capital_allocation" are routed; batch debit,
 * salary, linked payment and any unknown type throw a service exception. appendData runs that
 * routing and copies the chosen class name, query class name and package key onto the PaymentInfo.
 */
package kd.ebg.aqap.banks.tccb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.tccb.dc.services.payment.inner.InnerBankPayImpl;
import kd.ebg.aqap.banks.tccb.dc.services.payment.outter.OutterBankPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat {

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The package key joins account, same-bank and urgent flags, for example
        // "accNo=123;sameBank=true;urgent=false".
        StringBuilder packageKey = new StringBuilder();
        //获取账号，同行，加急
        packageKey.append("accNo=").append(paymentInfo.getAccNo()).append(";")
                .append("sameBank=").append(paymentInfo.is2SameBank()).append(";")
                .append("urgent=").append(paymentInfo.is2Urgent());

        // Matching ignores case; a null sub-type matches no branch and reaches the final exception
        // as "null".
        String subBizType = paymentInfo.getSubBizType();
        if ("income".equalsIgnoreCase(subBizType)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("暂不支持批扣业务。", "PretreatmentImpl_0", "ebg-aqap-banks-tccb-dc", new Object[0])
            );
        } else if ("pay_for_salary".equalsIgnoreCase(subBizType)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("暂不支持代发业务。", "PretreatmentImpl_1", "ebg-aqap-banks-tccb-dc", new Object[0])
            );
        } else if ("pay_for_capital_allocation".equalsIgnoreCase(subBizType)) {
            // Capital allocation is forced to non-individual and routed like an ordinary payment.
            paymentInfo.setIndividual(false);
            // A same-bank payee goes to InnerBankPayImpl and any other payee to OutterBankPayImpl;
            // "pay" below uses the same split.
            if (paymentInfo.is2SameBank()) {
                busiImplInfo.setImplName(InnerBankPayImpl.class.getName());
            } else {
                busiImplInfo.setImplName(OutterBankPayImpl.class.getName());
            }
        } else if ("pay_for_linkpay".equalsIgnoreCase(subBizType)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("联动支付暂不支持。", "PretreatmentImpl_2", "ebg-aqap-banks-tccb-dc", new Object[0])
            );
        } else if ("pay".equalsIgnoreCase(subBizType)) {
            if (paymentInfo.is2SameBank()) {
                busiImplInfo.setImplName(InnerBankPayImpl.class.getName());
            } else {
                busiImplInfo.setImplName(OutterBankPayImpl.class.getName());
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("未实现此业务类型：%1$s。", "PretreatmentImpl_5", "ebg-aqap-banks-tccb-dc", new Object[0]),
                    subBizType
                    )
            );
        }
        // This is reached only after a supported type was routed, so rejected payments never get a
        // package key.
        busiImplInfo.setPackageKey(packageKey.toString());
        // The route description records the sub-business type and the current method name.
        busiImplInfo.appendNode(getPaymentPropertyTranslate("subBizType=") + paymentInfo.getSubBizType());
        busiImplInfo.appendNode(getMethodName());
        return busiImplInfo;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款路由：支付分类。", "PretreatmentImpl_4", "ebg-aqap-banks-tccb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returning true makes this routing apply to every payment offered to it.
        return true;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // This mutates paymentInfo in place, and any routing exception propagates before a field
        // is set.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }
}
