/*
 * Runs before sending to choose, for each payment, which implementation class handles it and how
 * payments are grouped into packages. getBusiImplInfo builds a grouping key from the payer
 * account, the same-bank flag and the urgency flag, and picks an implementation from the
 * sub-business type. appendData copies the chosen names onto the PaymentInfo. match accepts every
 * payment.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 支付预处理
 *
 */
public class PretreatmentImpl implements IPretreat {

    /**
     * Throws a service exception for any sub-business type other than "pay" and "pay_for_salary".
     * A salary payment that is not same-bank, or that UseConvertor does not see as salary, gets no
     * implementation name.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        // Payments that agree on all three parts get the same key. For example, account 6222, same
        // bank and not urgent gives "accNo=6222;sameBank=true;urgent=false".
        StringBuilder packageKey = new StringBuilder();
        //根据accNo、是否同行等PaymentInfo信息，进行报文分包
        packageKey.append("accNo=").append(paymentInfo.getAccNo()).append(";")
                .append("sameBank=").append(paymentInfo.is2SameBank()).append(";")
                .append("urgent=").append(paymentInfo.is2Urgent());

        //根据子业务类型，配置实现类
        String subBizType = paymentInfo.getSubBizType();
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        if ("pay".equals(subBizType)) {
            //对外支付
            busiImplInfo.setImplName(PaymentImpl.class.getName());
        } else if ("pay_for_salary".equals(subBizType)) {
            //同行且为代发工资时，使用代发工资实现类
            if (paymentInfo.is2SameBank() && UseConvertor.isSalary(paymentInfo)) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary.PaymentImpl.class.getName());
            }
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("未实现此业务类型：%1$s。", "PretreatmentImpl_1", "ebg-aqap-banks-jjccb-cmp"), subBizType)
            );
        }

        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }


    @Override
    public void appendData(PaymentInfo paymentInfo) {
        //此方法属于支付的预处理阶段时调用的方法，主要用于设置一些支付和查询的实现类
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);

        // The query class name is copied from BusiImplInfo as is; getBusiImplInfo itself never
        // sets one.
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPayRoute());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankRequest) {
        return null;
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


}
