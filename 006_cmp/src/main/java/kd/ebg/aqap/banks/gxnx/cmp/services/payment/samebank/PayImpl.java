/*
 * Sends a single same-bank transfer from an account that is not a sub-account, and turns the
 * bank's immediate reply into a payment state. pack prefixes the body built by Packer with the
 * transaction code CBE003. parse removes that prefix, decodes the body with Packer and reads the
 * result code from the XML reply. A successful reply only marks the payment as submitted, and the
 * querypay QueryPayImpl named by defaultQueryClass is the class that checks its status later.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.samebank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @desc 行内转账
 */
public class PayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The request body is XML text, sent as UTF-8 to this bank path.
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // Each request carries one payment, but parse still updates every PaymentInfo in the
        // request's list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String sameBankPay = Packer.packSameBankPay(bankPayRequest);
        // The message is the transaction code, then "|#", then the packed body, so parse can split
        // it on the first '#'.
        return "CBE003|#" + sameBankPay;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // For "CBE003|#<xml>" the '#' sits at index 7, so the body starts at index 8; with no '#'
        // indexOf returns -1 and substring(0) keeps the whole string.
        int index = rspStr.indexOf("#");
        String body = rspStr.substring(index + 1);

        // The reply body is decoded by Packer before it is read as XML in the request charset.
        body = Packer.decodeResponse(body);

        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");

        //错误代码:  成功：000000  失败：非000000
        String errorCode = JDomUtils.getChildText(opResult, "errorCode");
        //错误原因
        String errorMessage = JDomUtils.getChildText(opResult, "errorMessage");

        // Only "000000" (case ignored) means the bank accepted the order, and the payment becomes
        // SUBMITED, not SUCCESS.
        if ("000000".equalsIgnoreCase(errorCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]), errorCode, errorMessage);
        } else {
            // Any other code, and a null one when errorCode is absent, gives UNKNOWN rather than
            // FAIL, and the bank's code and message are still stored.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]), errorCode, errorMessage);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Must stay the same as the prefix written in pack.
        return "CBE003";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内转账", "PayImpl_5", "ebg-aqap-banks-gxnx-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Three checks must all hold: the paying account is not a sub-account, the sub business
        // type is "pay" (case ignored), and the payee is at the same bank.
        return !BankBusinessConfig.isSubAcnt(paymentInfo.getAccNo())
                && "pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                && paymentInfo.is2SameBank();
    }
}
