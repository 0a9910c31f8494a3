/*
 * Builds the cross-bank transfer message by reusing the inner-bank payment class and overriding
 * its payee-bank hook, so each record also carries the payee bank's name, its CNAPS number and an
 * urgency flag.
 */
package kd.ebg.aqap.banks.tccb.dc.services.payment.outter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.tccb.dc.services.payment.inner.InnerBankPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 跨行转账（B2eOuterTransfer）：行内转账的报文加上收款行名、联行号和加急标志。
 */
public class OutterBankPayImpl extends InnerBankPayImpl {

    @Override
    protected void addPayeeBank(Element record, PaymentInfo info) {
        JDomUtils.addChild(record, "RecvBankName", info.getIncomeBankName());
        JDomUtils.addChild(record, "RecvBankNo", info.getIncomeCnaps());
        JDomUtils.addChild(record, "UrgentFlag", info.is2Urgent() ? "1" : "0");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only "pay" payments to another bank match, and the letter case of "pay" is ignored;
        // equalsIgnoreCase also turns a null sub-business type into a non-match rather than an
        // error.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2SameBank();
    }

    @Override
    public String getBizCode() {
        return "B2eOuterTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "OutterBankPayImpl_0", "ebg-aqap-banks-tccb-dc", new Object[0]);
    }
}
