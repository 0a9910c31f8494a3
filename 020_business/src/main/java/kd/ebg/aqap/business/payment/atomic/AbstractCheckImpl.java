/*
 * Base class for checking payment parameters before a payment is made. It supplies fixed
 * descriptive metadata, matches every PaymentInfo, and leaves doBiz returning null.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 支付前，相关参数的合法性验证。
 *
 */
public abstract class AbstractCheckImpl implements ICheck {
    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getDeveloper() {
        return "cw";
    }


    public String getBizCode() {
        return "Check THE PARAM";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("检查单据传入的参数。", "AbstractCheckImpl_0", "ebg-aqap-business", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo info) {
        return true;
    }
}
