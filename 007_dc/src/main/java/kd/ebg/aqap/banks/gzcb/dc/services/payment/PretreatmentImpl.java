/*
 * Prepares each payment before sending. It picks the payment class from the sub-business type and
 * builds a grouping key, and appendData writes both onto the payment. doBiz and the describing
 * methods return null, and match accepts every payment.
 */
package kd.ebg.aqap.banks.gzcb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat
{

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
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
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    /**
     * The key joins payer account, same-bank flag and urgent flag, each ending in ';'. For
     * example, account 123, in-bank and not urgent give "accNo=123;sameBank=true;urgent=false;".
     */
    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(";");
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());
        packageKey.append(";");
        String subBizType = paymentInfo.getSubBizType();
        // Salary payments are rejected, "pay_for_capital_allocation" and "pay" go to PaymentImpl,
        // and "pay_for_linkpay" gets a null class name. Any other value, null included, throws
        // with the type in the message.
        if("pay_for_salary".equals(subBizType)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("广州银行暂未实现代发业务。", "PretreatmentImpl_0",
                    "ebg-aqap-banks-gzcb-dc",
                    new Object[0]));

        }else if("pay_for_capital_allocation".equals(subBizType)
                || "pay".equals(subBizType) ){
            busiImplInfo.setImplName(PaymentImpl.class.getName());

        }else if("pay_for_linkpay".equals(subBizType) ){
            busiImplInfo.setImplName(null);

        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "未实现该种业务类型%s, 请检查该业务类型是否正确。",
                    "PretreatmentImpl_3", "ebg-aqap-banks-gzcb-dc",
                    new Object[0]), subBizType));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // getBusiImplInfo runs before any setter, so when it throws the payment is left unchanged.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }
}
