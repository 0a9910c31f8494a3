/*
 * Queries the result of one transfer by its transID and maps it onto the payment state. pack
 * builds a B2eQueryTransfer head with the login fields, the request sequence and a timestamp, and
 * sends the payment's bank detail number as transID. parse throws when the header code is not
 * 0000, sets UNKNOWN when the record code is not 0000, and otherwise maps TransStatus.
 * configFactory points the connection at the queryPay URL with an XML content type.
 */
package kd.ebg.aqap.banks.tccb.dc.services.payment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.tccb.dc.utils.TCommon;
import kd.ebg.aqap.banks.tccb.dc.utils.TPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 转账结果查询（B2eQueryTransfer），行内与跨行转账共用：TransStatus 0 成功，1 失败，2 处理中。
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query, since pack and parse look at only one record.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        // Local time in yyyy-MM-dd'T'HH:mm:ss, e.g. ...T09:30:15, passed into the head.
        String d = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        Element transaction = TPacker.createCommonHead(getBizCode(),
                RequestContextUtils.getBankParameterValue("userID"),
                RequestContextUtils.getBankParameterValue("userPassword"),
                RequestContextUtils.getBankParameterValue("operatorID"),
                RequestContextUtils.getRequestContext().getBankRequestSeq(), "1", d);
        Element record = JDomUtils.addChild(JDomUtils.addChild(transaction, "RequestBody"), "RequestRecord");
        // Same value InnerBankPayImpl sent as transID, which ties the query to that transfer.
        JDomUtils.addChild(record, "transID", info.getBankDetailSeqID());
        return JDomUtils.root2String(transaction, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        Element transaction = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse head = TCommon.parseBankResponse(transaction.getChild("RespondHeader"));
        // Throws before any state is set, so a failed query leaves every payment as it was.
        if (!"0000".equals(head.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(head.getResponseMessage());
        }
        Element record = transaction.getChild("RespondBody").getChild("RespondRecord");
        String returnCode = record.getChildTextTrim("returnCode");
        String returnInfo = record.getChildTextTrim("returnInfo");
        // A record-level error gives UNKNOWN, not FAIL, with returnCode and returnInfo kept.
        if (!"0000".equals(returnCode)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, returnInfo, returnCode, returnInfo);
            return new EBBankPayResponse(infos);
        }
        String status = record.getChildTextTrim("TransStatus");
        String statusInfo = record.getChildTextTrim("StatusInfo");
        // 0 is SUCCESS and 1 is FAIL; any other value, 2 or a missing status included, stays
        // SUBMITED so the payment is queried again.
        if ("0".equals(status)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS, statusInfo, status, statusInfo);
        } else if ("1".equals(status)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, statusInfo, status, statusInfo);
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, statusInfo, status, statusInfo);
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The URL is chosen by the key queryPay, and the content type names the charset from
        // TCommon.getEncoding.
        factory.setUri(TPacker.getHttpUrl("queryPay"));
        factory.setHttpHeader("content-type", "text/xml; charset=" + TCommon.getEncoding());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "B2eQueryTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QueryPayImpl_0", "ebg-aqap-banks-tccb-dc", new Object[0]);
    }
}
