/*
 * Each public pack method starts from newParam, which builds the GXNXEBankData/opReq tree with a
 * new serial number and returns ReqParam. The method then adds its trade fields to ReqParam and
 * hands it to sign. sign climbs back to the root, concatenates the leaf texts of opReq, obtains
 * the signature from SignImpl, appends signInfo and serializes the tree in the request charset.
 * All fields therefore have to be in place before sign is called, because anything added later is
 * not covered by the signature. decodeResponse is the inverse step for answers.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.utils;

import java.io.UnsupportedEncodingException;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.GxrcuMetaDataImpl;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.sign.AbstractSignImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the request bodies: opReq (customer number, serial number, request time and the
 * ReqParam of the trade), then signInfo with the signature of every value of opReq in document
 * order, each followed by "|", made by the signing service of the login (signPort, signProtocol).
 */
public class Packer {

    /** Rows per detail page; DetailImpl moves its position on by the same number. */
    private static final String PAGE_SIZE = "20";

    public static String packBalance(BankBalanceRequest request) {
        Element param = newParam();
        JDomUtils.addChild(param, "accountNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(param, "currencyType", request.getBankCurrency());
        return sign(param);
    }

    /**
     * page is the start position chosen by the caller, and the number of rows shown is always
     * PAGE_SIZE.
     */
    public static String packDetail(BankDetailRequest request, String page) {
        // Both dates are sent as yyyyMMdd, for example 20240105.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyyMMdd");
        Element param = newParam();
        JDomUtils.addChild(param, "accountNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(param, "beginDate", request.getStartDate().format(day));
        JDomUtils.addChild(param, "endDate", request.getEndDate().format(day));
        JDomUtils.addChild(param, "turnPageBeginPos", page);
        JDomUtils.addChild(param, "turnPageShowNum", PAGE_SIZE);
        return sign(param);
    }

    public static String packSameBankPay(BankPayRequest request) {
        // Only the first payment is sent, so each request carries a single payment. The false flag
        // leaves out the receiving bank's name and CNAPS number.
        return sign(addPayment(newParam(), request.getPaymentInfos().get(0), false));
    }

    public static String packDiffBankPay(BankPayRequest request) {
        return sign(addPayment(newParam(), request.getPaymentInfos().get(0), true));
    }

    /** A group payment: the sub-account pays under the group the login has signed. */
    public static String packSubAcntPay(BankPayRequest request) {
        Element param = newParam();
        // groupNo is added before the payment fields, so it also comes first in the signed text of
        // ReqParam.
        JDomUtils.addChild(param, "groupNo", RequestContextUtils.getBankParameterValue(GxrcuMetaDataImpl.GROUP_NO));
        PaymentInfo info = request.getPaymentInfos().get(0);
        // The receiving bank fields are added only when the payee is at another bank.
        return sign(addPayment(param, info, !info.is2SameBank()));
    }

    public static String packQueryPay(BankPayRequest request) {
        Element param = newParam();
        // The order number is the first payment's bank detail sequence ID, which is the same value
        // addPayment sent as orderNo.
        JDomUtils.addChild(param, "orderNo", request.getPaymentInfos().get(0).getBankDetailSeqID());
        return sign(param);
    }

    public static String packQuerySubAcntPay(BankPayRequest request) {
        Element param = newParam();
        JDomUtils.addChild(param, "groupNo", RequestContextUtils.getBankParameterValue(GxrcuMetaDataImpl.GROUP_NO));
        JDomUtils.addChild(param, "orderNo", request.getPaymentInfos().get(0).getBankDetailSeqID());
        return sign(param);
    }

    /** One salary batch under the account's salary agreement, one row per employee. */
    public static String packSalaryPay(BankPayRequest request) {
        // The payer, the salary agreement codes and the currency are all taken from the first
        // payment.
        PaymentInfo first = request.getPaymentInfos().get(0);
        Element param = newParam();
        JDomUtils.addChild(param, "batchNo", request.getBankBatchSeqID());
        JDomUtils.addChild(param, "payAccount", first.getAccNo());
        JDomUtils.addChild(param, "payAccountName", first.getAccName());
        // busCode and busName are looked up by the payer account.
        JDomUtils.addChild(param, "busCode", BankBusinessConfig.getSalaryBusCode(first.getAccNo()));
        JDomUtils.addChild(param, "busName", BankBusinessConfig.getSalaryBusName(first.getAccNo()));
        JDomUtils.addChild(param, "currencyType", first.getCurrency());
        // totalCount is the number of payments, so three rows give "3".
        JDomUtils.addChild(param, "totalCount", String.valueOf(request.getPaymentInfos().size()));
        // The total comes from the request, while each row amount comes from its own payment. Both
        // are formatted by plain2.
        JDomUtils.addChild(param, "totalAmount", BigDecimalHelper.plain2(request.getTotalAmount()));
        Element list = JDomUtils.addChild(param, "list");
        for (PaymentInfo info : request.getPaymentInfos()) {
            Element row = JDomUtils.addChild(list, "row");
            // Each row's orderNo is the bank detail sequence ID, which QuerySalaryPayImpl matches
            // against the answer.
            JDomUtils.addChild(row, "orderNo", info.getBankDetailSeqID());
            JDomUtils.addChild(row, "recAccount", info.getIncomeAccNo());
            JDomUtils.addChild(row, "recAccountName", info.getIncomeAccName());
            JDomUtils.addChild(row, "amount", BigDecimalHelper.plain2(info.getAmount()));
            JDomUtils.addChild(row, "remark", info.getExplanation());
        }
        return sign(param);
    }

    public static String packQuerySalaryPay(BankPayRequest request) {
        Element param = newParam();
        // Only the batch number is sent. The answer lists the rows.
        JDomUtils.addChild(param, "batchNo", request.getBankBatchSeqID());
        return sign(param);
    }

    /** The answer's body is the bank's XML in Base64. */
    public static String decodeResponse(String body) {
        try {
            // The MIME decoder skips line separators inside the Base64 text, and trim removes
            // surrounding whitespace. The bytes are read in the request's charset.
            return new String(Base64.getMimeDecoder().decode(body.trim()), RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Children are added in a fixed order, and the signature follows document order, so reordering
     * these lines changes the signed text.
     */
    private static Element addPayment(Element param, PaymentInfo info, boolean diffBank) {
        JDomUtils.addChild(param, "orderNo", info.getBankDetailSeqID());
        JDomUtils.addChild(param, "payAccount", info.getAccNo());
        JDomUtils.addChild(param, "payAccountName", info.getAccName());
        JDomUtils.addChild(param, "recAccount", info.getIncomeAccNo());
        JDomUtils.addChild(param, "recAccountName", info.getIncomeAccName());
        if (diffBank) {
            JDomUtils.addChild(param, "recBankName", info.getIncomeBankName());
            JDomUtils.addChild(param, "recBankNo", info.getIncomeCnaps());
        }
        JDomUtils.addChild(param, "amount", BigDecimalHelper.plain2(info.getAmount()));
        JDomUtils.addChild(param, "currencyType", info.getCurrency());
        JDomUtils.addChild(param, "remark", info.getExplanation());
        return param;
    }

    private static Element newParam() {
        // The tree is built three levels deep, and sign relies on this depth.
        Element root = JDomUtils.createRoot("GXNXEBankData");
        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "customNo", RequestContextUtils.getBankParameterValue(GxrcuMetaDataImpl.CUSTOM_NO));
        // A new serial number is generated for every message.
        JDomUtils.addChild(opReq, "serialNo", Sequence.genSequence());
        JDomUtils.addChild(opReq, "reqTime", DateUtil.formatDateTime(new Date()));
        return JDomUtils.addChild(opReq, "ReqParam");
    }

    private static String sign(Element param) {
        // param has to be the ReqParam returned by newParam; two levels up is the GXNXEBankData
        // root.
        Element root = param.getParentElement().getParentElement();
        StringBuilder origin = new StringBuilder();
        // Only opReq is signed. signInfo is added afterwards, so it is not part of its own
        // signature.
        signText(root.getChild("opReq"), origin);
        Element signInfo = JDomUtils.addChild(root, "signInfo");
        JDomUtils.addChild(signInfo, "signedData", new SignImpl(origin.toString()).doBiz());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    private static void signText(Element element, StringBuilder origin) {
        // An element with children adds nothing itself. For example, customNo C1, serialNo S1,
        // reqTime T and ReqParam/orderNo O1 give "C1|S1|T|O1|".
        if (element.getChildren().isEmpty()) {
            origin.append(element.getText()).append("|");
        }
        for (Element child : element.getChildren()) {
            signText(child, origin);
        }
    }

    /** The signing service takes the text and answers its signature. */
    private static class SignImpl extends AbstractSignImpl {
        private final String origin;

        SignImpl(String origin) {
            this.origin = origin;
        }

        @Override
        public String pack() {
            return origin;
        }

        @Override
        public String parse(String responseXml) {
            // The answer is trimmed so that surrounding whitespace does not end up in signedData.
            return responseXml.trim();
        }

        @Override
        public String getConnectionURI() {
            return null;
        }

        @Override
        public Map<String, String> getHttpHeader() {
            return null;
        }
    }
}
