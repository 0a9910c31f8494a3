/*
 * Builds and reads this bank's single-payment messages. pack accepts exactly one payment and
 * builds either an in-bank request (srv006_singleInnerTransfer) or a cross-bank request
 * (srv007_singleOuterTransfer). It signs a '|'-joined copy of the request fields and wraps the XML
 * with a session id through GZCBEBankDataHelper. While it fetches the session and builds the
 * message it holds an access ticket from PayLoginAccessManager, which the finally block releases.
 * The byte length of the wrapped request is kept in contentLength for configFactory's
 * Content-Length header, so pack must run before configFactory on the same instance. parse reads
 * JYZT from the reply and sets the payment's state.
 */
package kd.ebg.aqap.banks.gzcb.dc.services.payment;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.gzcb.dc.GZCBEBankDataHelper;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.limit.PayLoginAccess;
import kd.ebg.aqap.banks.gzcb.dc.limit.PayLoginAccessManager;
import kd.ebg.aqap.banks.gzcb.dc.loginout.LoginAndOut;
import kd.ebg.aqap.banks.gzcb.dc.sign.SignService;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class PaymentImpl extends AbstractPayImpl implements IPay
{

    /**
     * One payment per request, in line with the length check in pack and parse that rejects arrays
     * longer than one.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }


    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // Only more than one entry is rejected here; an empty array passes this check and then
        // fails on index 0 with ArrayIndexOutOfBoundsException.
        if(paymentInfos.length > 1){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("普通付款不支持批量付款。", "PaymentImpl_0", "ebg-aqap-banks-gzcb-dc",
                    new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
        // Routes on is2SameBank: true builds the in-bank message and false builds the cross-bank
        // one, which also needs the payee bank, area and CNAPS code.
        if(paymentInfo.is2SameBank()){
            return pack4SameBank(paymentInfo);
        }else{
            return pack4DiffBank(paymentInfo);
        }
    }

    /**
     * Puts the request values under opReq/ReqParam and joins the same values, in the same order,
     * into the text that SignService signs.
     */
    private String pack4SameBank(PaymentInfo paymentInfo) {
        PayLoginAccess payLoginAccess = PayLoginAccessManager.searchLock();
        try{
            // The access token is taken before the session login, and the finally block releases
            // it whether building returns or throws.
            payLoginAccess.getToken();
            String sessionId = LoginAndOut.getLoginAndOut().loginSessionId4Query();

            //  报文体
            Element GZCBEBankData = new Element("GZCBEBankData");

            //opReq，操作数据请求信息
            Element opReq = JDomUtils.addChild(GZCBEBankData, "opReq");
            String serialNo = paymentInfo.getBankDetailSeqId();//流水号
            JDomUtils.addChild(opReq, "serialNo", serialNo);
            // The time is formatted once so reqTime and the signature text carry the identical
            // string.
            String date = DateUtil.formatDateTime(new
                    Date());
            JDomUtils.addChild(opReq, "reqTime", date);
            Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
            JDomUtils.addChild(ReqParam, "FKZH", paymentInfo.getAccNo());
            JDomUtils.addChild(ReqParam, "FKHM", paymentInfo.getAccName());
            JDomUtils.addChild(ReqParam, "SKZH", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(ReqParam, "SKHM", paymentInfo.getIncomeAccName());
            // plain2 is used both here and in the signature text, so the amount text in both
            // places comes from the same call.
            JDomUtils.addChild(ReqParam, "JYJE", BigDecimalHelper.plain2(paymentInfo.getAmount()));
            JDomUtils.addChild(ReqParam, "BIZH", paymentInfo.getCurrency());
            JDomUtils.addChild(ReqParam, "YOTU", paymentInfo.getExplanation());
            // Every value is followed by '|', trailing one included: serial S1, time T, payer A/N,
            // payee B/M, amount 10.00, currency C, use U give "S1|T|A|N|B|M|10.00|C|U|".
            String sign = serialNo + "|" + date + "|" + paymentInfo.getAccNo() + "|" + paymentInfo.getAccName() + "|" +
                    paymentInfo.getIncomeAccNo() +
                    "|" + paymentInfo.getIncomeAccName() + "|" + BigDecimalHelper.plain2(paymentInfo.getAmount()) + "|"
                    + paymentInfo.getCurrency() + "|" + paymentInfo.getExplanation() + "|";
            Element signInfo = JDomUtils.addChild(GZCBEBankData, "signInfo");
            SignService signService = new SignService();
            JDomUtils.addChild(signInfo, "signed_data", signService.sign(sign));

            Document document = new Document(GZCBEBankData);
            String xml = DomHelper.doc2StringPlain(document, RequestContextUtils.getCharset());
            // The signed XML is wrapped together with the session id and the in-bank service code.
            String saq = GZCBEBankDataHelper.add(xml, sessionId, "srv006_singleInnerTransfer");
            try {
                // Counts bytes in the request charset, not characters, because the header must
                // give the encoded size; multi-byte names make the two differ.
                contentLength = saq.getBytes(RequestContextUtils.getCharset()).length;// 计算Content-Length值
            } catch (UnsupportedEncodingException e) {
                throw EBExceiptionUtil.serviceException(e);
            }

            return saq;

        }finally {
            try {
                // A failed release is wrapped and printed but not rethrown, so the message built
                // in the try block is still returned.
                payLoginAccess.unavailableRelease();
            } catch (EBServiceException exception) {
                EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("释放访问票异常：。", "PaymentImpl_1", "ebg-aqap-banks-gzcb-dc", new Object[0]),
                        exception).printStackTrace();
            }
        }

    }

    /**
     * Builds the cross-bank srv007_singleOuterTransfer request: adds payee bank, area, CNAPS code,
     * ZZLX and JJBZ to the in-bank fields, with a matching signature text.
     */
    private String pack4DiffBank(PaymentInfo paymentInfo) {
        PayLoginAccess payLoginAccess = PayLoginAccessManager.searchLock();
        try{
            payLoginAccess.getToken();
            String sessionId = LoginAndOut.getLoginAndOut().loginSessionId4Query();

            //  报文体
            Element GZCBEBankData = new Element("GZCBEBankData");

            //opReq，操作数据请求信息
            Element opReq = JDomUtils.addChild(GZCBEBankData, "opReq");
            String serialNo = paymentInfo.getBankDetailSeqId();//流水号
            JDomUtils.addChild(opReq, "serialNo", serialNo);
            String date = DateUtil.formatDateTime(new
                    Date());
            JDomUtils.addChild(opReq, "reqTime", date);
            Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
            JDomUtils.addChild(ReqParam, "FKZH", paymentInfo.getAccNo());
            JDomUtils.addChild(ReqParam, "FKHM", paymentInfo.getAccName());
            JDomUtils.addChild(ReqParam, "SKZH", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(ReqParam, "SKHM", paymentInfo.getIncomeAccName());
            JDomUtils.addChild(ReqParam, "SKYH", paymentInfo.getIncomeBankName());
            String addres = paymentInfo.getIncomeBankAddress();
            // An empty address becomes "" so SKDQ, and the signature text when it includes the
            // area, get empty text instead of a missing value.
            if(StringUtils.isEmpty(addres)){
                addres = "";
            }
            JDomUtils.addChild(ReqParam, "SKDQ", addres);

            String cnaps = paymentInfo.getIncomeCnaps();
            // This throw happens inside the try, so the access ticket is still released by the
            // finally block.
            if(StringUtils.isEmpty(cnaps)){
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨行付款联行号不能为空。", "PaymentImpl_2", "ebg-aqap-banks-gzcb-dc",
                        new Object[0]));
            }
            JDomUtils.addChild(ReqParam, "LHHM", cnaps);
            JDomUtils.addChild(ReqParam, "JYJE", BigDecimalHelper.plain2(paymentInfo.getAmount()));
            JDomUtils.addChild(ReqParam, "BIZH", paymentInfo.getCurrency());

            // 转账类型由联行号第4、5位决定
            String ZZLX = "11";
            // Characters at index 3 and 4 pick the type: CNAPS "313581000017" gives "58", so ZZLX
            // is "10"; any other pair keeps "11". A code shorter than five characters throws
            // StringIndexOutOfBoundsException.
            String city =  cnaps.substring(3,5);
            if(city.equals("58") || city.equals("59") || city.equals("60")){
                ZZLX = "10";
            }
            JDomUtils.addChild(ReqParam, "ZZLX", ZZLX);
            // JJBZ is always "1", and the same literal is appended to the signature text further
            // down.
            JDomUtils.addChild(ReqParam, "JJBZ", "1");
            JDomUtils.addChild(ReqParam, "YOTU", paymentInfo.getExplanation());
            StringBuilder signString = new StringBuilder();
            signString.append(serialNo).append("|");
            signString.append(date).append("|");
            signString.append(paymentInfo.getAccNo()).append("|");
            signString.append(paymentInfo.getAccName()).append("|");
            signString.append(paymentInfo.getIncomeAccNo()).append("|");
            signString.append(paymentInfo.getIncomeAccName()).append("|");
            signString.append(paymentInfo.getIncomeBankName()).append("|");
            // 启用国密时签名串包含收款地区
            if(BankBusinessConfig.isUseSM()){
                signString.append(addres).append("|");
            }
            // Reads the CNAPS code again; it is the same value already checked and stored in
            // cnaps.
            signString.append(paymentInfo.getIncomeCnaps()).append("|");
            signString.append(BigDecimalHelper.plain2(paymentInfo.getAmount())).append("|");
            signString.append(paymentInfo.getCurrency()).append("|");
            signString.append(ZZLX).append("|");
            signString.append("1").append("|");
            signString.append(paymentInfo.getExplanation()).append("|");
            Element signInfo = JDomUtils.addChild(GZCBEBankData, "signInfo");
            SignService signService = new SignService();
            JDomUtils.addChild(signInfo, "signed_data", signService.sign(signString.toString()));

            Document document = new Document(GZCBEBankData);
            String xml = DomHelper.doc2StringPlain(document, RequestContextUtils.getCharset());
            String saq = GZCBEBankDataHelper.add(xml, sessionId,
                    "srv007_singleOuterTransfer");
            try {
                contentLength = saq.getBytes(RequestContextUtils.getCharset()).length;// 计算Content-Length值
            } catch (UnsupportedEncodingException e) {
                throw EBExceiptionUtil.serviceException(e);
            }

            return saq;

        }finally {
            try {
                payLoginAccess.unavailableRelease();
            } catch (EBServiceException exception) {
                EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("释放访问票异常：。", "PaymentImpl_1", "ebg-aqap-banks-gzcb-dc", new Object[0]),
                        exception).printStackTrace();
            }
        }
    }

    /**
     * Written by each pack call and read by configFactory, so it carries state from one call to
     * the next; it stays 0 until the first pack.
     */
    private int contentLength = 0;
    @Override
    public void configFactory(ConnectionFactory factory) {
        String encoding = RequestContextUtils.getCharset();
        factory.setUri(RequestContextUtils.getBankParameterValue("uri"));
        // Sends the length from the most recent pack on this instance.
        factory.setHttpHeader("Content-Length", Integer.toString(contentLength));
        factory.setHttpHeader("Content-Type", "text/xml; charset=" + encoding);
    }

    /**
     * Applies the same one-payment rule as pack, then updates that payment's state in place from
     * the reply.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        if(paymentInfos.length > 1){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("普通付款不支持批量付款。", "PaymentImpl_0", "ebg-aqap-banks-gzcb-dc",
                    new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];

        // cut gives the XML text that string2Root then parses using the request charset.
        String xml = GZCBEBankDataHelper.cut(rspStr, true);

        Element GZCBEBankData = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());//解析报文成document

        // opRep, opResult and JYZT must be present or the NotNull helpers throw; errMsg may be
        // absent and is only passed along as detail.
        Element opRep = DomHelper.getChildElementNotNull(GZCBEBankData,
                "opRep");//查询结果响应对象
        String errMsg = DomHelper.getChildText(opRep, "errMsg");//错误原因

        Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");//状态信息

        String JYZT = DomHelper.getChildTextNotNull(opResult, "JYZT", ResManager.loadKDString("交易状态",
                "PaymentImpl_3", "ebg-aqap-banks-gzcb-dc", new Object[0]));//交易状态
        // In-bank codes: "90" success, "91" failure, "99" still processing; any other code,
        // including an empty one, gives UNKNOWN.
        if(paymentInfo.is2SameBank()){//行内转账
            if("90".equals(JYZT)){//交易成功
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功",
                        "PaymentImpl_4", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);
            }else if("91".equals(JYZT)){//交易失败
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败",
                        "PaymentImpl_5", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);
            }else if("99".equals(JYZT)){//银行处理中
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString(
                        "银行处理中", "PaymentImpl_6",
                        "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);

            }else{
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认",
                        "PaymentImpl_7", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);
            }
        }else{
            // Cross-bank codes never give SUCCESS here: "91" is failure, "99" and "60" are
            // processing, and everything else, "90" included, is UNKNOWN.
            if("91".equals(JYZT)){//交易失败
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败",
                        "PaymentImpl_5", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);
            }else if("99".equals(JYZT) || "60".equals(JYZT)){//银行处理中
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString(
                        "银行处理中", "PaymentImpl_6",
                        "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);

            }else{
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认",
                        "PaymentImpl_7", "ebg-aqap-banks-gzcb-dc", new Object[0]), JYZT,
                        errMsg);
            }
        }


        // The response wraps the request's own payment list, whose entries were updated in place
        // above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "srv006_singleInnerTransfer";
    }

    /**
     * Returns false for every payment; PretreatmentImpl sets this class by name as the payment's
     * implementation.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString(
                "行内转账 srv006_singleInnerTransfer, 跨行汇款 srv007_singleOuterTransfer,转账结果查询 srv009_transferResultInfoQuery",
                "PaymentImpl_8", "ebg-aqap-banks-gzcb-dc", new Object[0]);
    }
}
