/*
 * Builds the XML request for the bank's account-detail query (B2eQueryAccountDetail) and turns the
 * bank's XML reply into DetailInfo records. pack takes the account, the request sequence and the
 * userID, userPassword and operatorID bank parameters from the request context, and writes them
 * under a common header with the date range. parse checks the reply's return code and maps each
 * item to a DetailInfo carrying debit or credit, balance, note, time and bank sequence number.
 * configFactory points the connection at the "detail" URL and sets the XML content type with the
 * configured encoding.
 */
package kd.ebg.aqap.banks.tccb.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.tccb.dc.utils.TCommon;
import kd.ebg.aqap.banks.tccb.dc.utils.TPacker;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {


    /**
     * Logger shared by pack and parse; it logs only progress markers and the request sequence.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        String acntNo = acnt.getAccNo();
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "B2eQueryAccountDetail";
        String userID = RequestContextUtils.getBankParameterValue("userID");
        String userPassword = RequestContextUtils.getBankParameterValue("userPassword");
        String operatorID = RequestContextUtils.getBankParameterValue("operatorID");
        LocalDateTime now = LocalDateTime.now();
        // Header timestamp in ISO-like local form, with a literal 'T' between date and time and
        // seconds precision.
        String d = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));

        Element transaction = TPacker.createCommonHead(tr_code, userID, userPassword, operatorID, req_no, "1", d);

        Element RequestBody = JDomUtils.addChild(transaction, "RequestBody");

        Element RequestRecord = JDomUtils.addChild(RequestBody, "RequestRecord");
        // Both dates are read from the request, so a null start or end date stops packing before
        // any XML is returned.
        LocalDate startDate = bankDetailRequest.getStartDate();
        LocalDate endDate = bankDetailRequest.getEndDate();
        String beginDateStr = bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String endDateStr = bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String checkType = "1";
        // CheckType 2 (today) is sent only when the range is exactly today, for example start =
        // end = today. A range that starts earlier but ends today stays 1 (history).
        if (DateUtil.isSameDay(LocalDate.now(), startDate)
                && DateUtil.isSameDay(startDate, endDate)) {
            //当日标志
            checkType = "2";
        }
        // transID reuses the same request sequence already placed in the header.
        JDomUtils.addChild(RequestRecord, "transID", req_no);
        JDomUtils.addChild(RequestRecord, "CheckType", checkType);//1：查询历史数据
        JDomUtils.addChild(RequestRecord, "AcctNo", acntNo);
        JDomUtils.addChild(RequestRecord, "BeginDate", beginDateStr);
        JDomUtils.addChild(RequestRecord, "EndDate", endDateStr);
        // The XML string is serialized with the request-context charset, which parse also uses to
        // read the reply.
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2String(transaction, encoding);
        log.info("---查询账户明细:" + req_no);
        return xmlMsg;
    }


    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseStr) {
        List<DetailInfo> details = new ArrayList<DetailInfo>(16);
        String encoding = RequestContextUtils.getCharset();
        // Code AC49 is checked before the success test, so it yields an empty result instead of an
        // exception.
        Element transaction = JDomUtils.string2Root(responseStr, encoding);
        Element RespondHeader = transaction.getChild("RespondHeader");
        RespondHeader.getChildTextTrim("respondTime");

        Element RespondBody = transaction.getChild("RespondBody");
        Element RespondRecord = RespondBody.getChild("RespondRecord");
        String returnCode = RespondRecord.getChildTextTrim("returnCode");
        String returnInfo = RespondRecord.getChildTextTrim("returnInfo");
        if ("AC49".equals(returnCode)) {
            return new EBBankDetailResponse(details);
        }
        // Any other code besides 0000 stops parsing and reports both the code and the bank's
        // returnInfo text.
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("交易失败，原因：%1$s,%2$s", "DetailImpl_5", "ebg-aqap-banks-tccb-dc", new Object[0]),
                            returnCode,
                            returnInfo
                    ));
        }
        Element itemsSet = RespondRecord.getChild("itemsSet");
        if (itemsSet == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("交易失败，原因：itemsSet节点为空。", "DetailImpl_1", "ebg-aqap-banks-tccb-dc", new Object[0])
            );
        }
        // A present but empty itemsSet is a valid "no records" reply; only a missing itemsSet is
        // an error.
        List<Element> item = itemsSet.getChildren("item");
        if (item == null || item.size() == 0) {
            return new EBBankDetailResponse(details);
        }
        for (int i = 0; i < item.size(); i++) {
            Element row = item.get(i);
            DetailInfo detailInfo = new DetailInfo();
            // Currency comes from the request, not from the reply, so every row gets the queried
            // currency.
            detailInfo.setCurrency(bankDetailRequest.getBankCurrency());
            String TranFlag = row.getChildTextTrim("TranFlag");//借贷标志， "D"是用来标志借记的，C是用来标志贷记的。
            // D fills the debit side and zeroes credit; C does the reverse. The match ignores
            // case, and any other flag aborts the whole reply, discarding rows already parsed.
            if ("D".equalsIgnoreCase(TranFlag)) {
                detailInfo.setCreditAmount(new BigDecimal("0.00"));
                detailInfo.setDebitAmount(new BigDecimal(row.getChildTextTrim("TxAmount")));
            } else if ("C".equalsIgnoreCase(TranFlag)) {
                detailInfo.setCreditAmount(new BigDecimal(row.getChildTextTrim("TxAmount")));
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(
                        String.format(
                                ResManager.loadKDString("出现了未能识别的借贷标志%1$s。", "DetailImpl_6", "ebg-aqap-banks-tccb-dc", new Object[0]),
                                TranFlag
                        ));
            }
            // Amount and balance text must be valid BigDecimal input, or the parse fails with an
            // exception.
            detailInfo.setBalance(new BigDecimal(row.getChildTextTrim("AcctBalance")));
            detailInfo.setExplanation(row.getChildTextTrim("Note"));
            // TransDate must be ISO local date-time text such as 2000-01-01T12:30:00; the
            // transaction date is then derived from that parsed time.
            detailInfo.setTransTime(LocalDateTime.parse(row.getChildTextTrim("TransDate")));
            detailInfo.setTransDate(detailInfo.getTransTime().toLocalDate());
            // The whole item element is handed to MatchRule, and the JSON it returns is stored on
            // the detail for later matching.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(row);
            detailInfo.setJsonMap(jsonStr);
            detailInfo.setBankDetailNo(row.getChildTextTrim("SeqNo")); //本行项目序号
            details.add(detailInfo);
        }
        log.info("---解析<交易明细>报文结束");
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "B2eQueryAccountDetail";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户明细", "DetailImpl_4", "ebg-aqap-banks-tccb-dc", new Object[0]);
    }

    public void configFactory(ConnectionFactory factory) {

        String encoding = TCommon.getEncoding();
        // The endpoint is looked up by the "detail" key; the charset in the header comes from
        // TCommon, not from the request context.
        factory.setUri(TPacker.getHttpUrl("detail"));
        factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
    }


}
