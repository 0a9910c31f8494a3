/*
 * Builds and reads the current-account transaction history query for the Guangzhou bank service
 * platform. pack takes a query session id, puts the account, a fixed query mode and the start and
 * end dates into the XML request, signs those same values, wraps the result in the
 * srv005_accountTradeInfoQuery header and stores the byte length for configFactory's
 * Content-Length header. Because of this, pack must run on the same instance before configFactory.
 * parse checks the reply header and the returned account, then turns each opResult row under
 * opResultSet into a DetailInfo. It fills direction-split amounts, the balance, the transaction
 * date and time, structured JSON and a receipt number for each row.
 */
package kd.ebg.aqap.banks.gzcb.dc.services.detail;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.GZCBEBankDataHelper;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.loginout.LoginAndOut;
import kd.ebg.aqap.banks.gzcb.dc.sign.SignService;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 广州银行服务平台 账户历史明细查询
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * Byte length of the last message built by pack; stays 0 until pack runs and is read by
     * configFactory.
     */
    private int contentLength = 0;

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        String sessionId = LoginAndOut.getLoginAndOut().loginSessionId4Query();

        Element GZCBEBankData = new Element("GZCBEBankData");
        Element opReq = JDomUtils.addChild(GZCBEBankData, "opReq");

        //添加 serialNo 银行渠道的全局流水
        String serialNo = RequestContextUtils.getRequestContext().getBankRequestSeq();
        JDomUtils.addChild(opReq, "serialNo", serialNo);
        //添加 reqTime 请求时间
        String date = DateUtil.formatDateTime(new Date());
        JDomUtils.addChild(opReq, "reqTime", date);
        Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
        //添加 ZHHA 账户账号
        JDomUtils.addChild(ReqParam, "ZHHA", bankDetailRequest.getAcnt().getAccNo());
        //添加 CXFS 查询方式
        JDomUtils.addChild(ReqParam, "CXFS", "1");
        //添加 QSRQ 起始日期
        JDomUtils.addChild(ReqParam, "QSRQ", bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        //添加 ZZRQ 终止日期
        JDomUtils.addChild(ReqParam, "ZZRQ", bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        // The signed text is serial|reqTime|account|1|start|end| in ReqParam order with a trailing
        // "|", reusing the same date string as reqTime; any field added to ReqParam has to be
        // added here in the same position.
        String sign = new StringBuilder().append(serialNo)
                .append("|").append(date)
                .append("|").append(bankDetailRequest.getAcnt().getAccNo())
                .append("|").append("1")
                .append("|").append(bankDetailRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")))
                .append("|").append(bankDetailRequest.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")))
                .append("|").toString();
        Element signInfo = JDomUtils.addChild(GZCBEBankData, "signInfo");
        SignService signService = new SignService();
        JDomUtils.addChild(signInfo, "signed_data", signService.sign(sign));

        Document document = new Document(GZCBEBankData);
        String xml = DomHelper.doc2StringPlain(document, RequestContextUtils.getCharset());
//        这里是包头，包头必须有，写死，第二个参数是 sessionId
        String satf = GZCBEBankDataHelper.add(xml, sessionId, "srv005_accountTradeInfoQuery");
        try {
            // Counts bytes in the request charset so the Content-Length header matches the encoded
            // body.
            contentLength = satf.getBytes(RequestContextUtils.getCharset()).length;
            return satf;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        Element opRep = GZCBEBankDataHelper.checkHead(rspStr);
        // The account number is read from the single opResult directly under opRep, while the
        // transaction rows come from opResultSet further down.
        Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");
        //添加渠道返回的 bankacco ，用于判断跟请求的bankacco是否一致
        String ZHHA = DomHelper.getChildTextNotNull(opResult, "ZHHA",
                ResManager.loadKDString("账号", "DetailImpl_0", "ebg-aqap-banks-gzcb-dc"));
        //比较银行返回的账号与请求的账号是不是一致
        if (!ZHHA.equals(bankDetailRequest.getAcnt().getAccNo())) {
           throw EBExceiptionUtil.serviceException(String.format(
                   ResManager.loadKDString("银行返回账号(%1$s)和请求账号(%2$s)不符",
                           "DetailImpl_17", "ebg-aqap-banks-gzcb-dc"), ZHHA, bankDetailRequest.getAcnt().getAccNo()));
        }
        //此处用于存放解析后的DetailInfo对象
        List<DetailInfo> totalList = new ArrayList<DetailInfo>(8);

        Element opResultSet = DomHelper.getChildElementNotNull(opRep, "opResultSet");
        // With no rows the loop is skipped and an empty list is returned.
        List<Element> rows = opResultSet.getChildren("opResult");
        for (int i = 0; i < rows.size(); i++) {
            // Every field below is read through getChildTextNotNull with a readable label, so a
            // row missing any of them fails the whole parse and no partial list is returned.
            Element row = rows.get(i);

            String JYRQ = DomHelper.getChildTextNotNull(row, "JYRQ", ResManager.loadKDString("交易日期", "DetailImpl_4", "ebg-aqap-banks-gzcb-dc"));
            String JYSJ = DomHelper.getChildTextNotNull(row, "JYSJ", ResManager.loadKDString("交易时间", "DetailImpl_5", "ebg-aqap-banks-gzcb-dc"));
            // D= 借   C= 贷
            String JDFX = DomHelper.getChildTextNotNull(row, "JDFX", ResManager.loadKDString("借贷标志", "DetailImpl_6", "ebg-aqap-banks-gzcb-dc"));
            //交易金额
            String JYJE = DomHelper.getChildTextNotNull(row, "JYJE", ResManager.loadKDString("交易金额", "DetailImpl_7", "ebg-aqap-banks-gzcb-dc"));
            String JYYE = DomHelper.getChildTextNotNull(row, "JYYE", ResManager.loadKDString("交易余额", "DetailImpl_8", "ebg-aqap-banks-gzcb-dc"));
            //币种
            String BIZH = DomHelper.getChildTextNotNull(row, "BIZH", ResManager.loadKDString("币种", "DetailImpl_9", "ebg-aqap-banks-gzcb-dc"));
            //用来存放对方的银行帐号
            String DFZH = DomHelper.getChildTextNotNull(row, "DFZH", ResManager.loadKDString("对方账号", "DetailImpl_10", "ebg-aqap-banks-gzcb-dc"));
            //对方户名
            String DFHM = DomHelper.getChildTextNotNull(row, "DFHM", ResManager.loadKDString("对方户名", "DetailImpl_11", "ebg-aqap-banks-gzcb-dc"));
            //对方账号开户行
            String DFWD = DomHelper.getChildTextNotNull(row, "DFWD", ResManager.loadKDString("对方账号开户行", "DetailImpl_12", "ebg-aqap-banks-gzcb-dc"));
            //备注
            String BEZU = DomHelper.getChildTextNotNull(row, "BEZU", ResManager.loadKDString("备注", "DetailImpl_13", "ebg-aqap-banks-gzcb-dc"));
            //主机流水号
            String ZJLS = DomHelper.getChildTextNotNull(row, "ZJLS", ResManager.loadKDString("主机流水号", "DetailImpl_14", "ebg-aqap-banks-gzcb-dc"));

            DetailInfo detail = new DetailInfo();
            detail.setAccNo(bankDetailRequest.getAcnt().getAccNo());
            detail.setAccName(bankDetailRequest.getAcnt().getAccName());
            //对方账号
            detail.setOppAccNo(DFZH);
            //对方户名
            detail.setOppAccName(DFHM);
            //币种
            detail.setCurrency(BIZH);
            //对方开户行
            detail.setOppBankName(DFWD);
            //借贷标志
            if ("D".equalsIgnoreCase(JDFX)) {
                detail.setCreditAmount(new BigDecimal("0.00"));
                // The amount is built by adding the returned text to "0.00" through
                // BigDecimalHelper rather than parsed directly.
                detail.setDebitAmount(BigDecimalHelper.add("0.00", JYJE));
            } else if ("C".equalsIgnoreCase(JDFX)) {
                detail.setCreditAmount(BigDecimalHelper.add("0.00", JYJE));
                detail.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(
                        ResManager.loadKDString("返回了未知的借贷标志:%s。", "DetailImpl_19", "ebg-aqap-banks-gzcb-dc"), JDFX));
            }
            // 余额
            detail.setBalance(BigDecimalHelper.add("0.00", JYYE));
            // 交易摘要
            detail.setExplanation(BEZU);
            // 交易日期
            detail.setTransDate(LocalDate.parse(JYRQ, DateTimeFormatter.ofPattern("yyyyMMdd")));
            // 交易时间，无时间时取当日零点
            if (StringUtils.isEmpty(JYSJ)) {
                // An empty time falls back to midnight by appending "000000" to the date.
                detail.setTransTime(LocalDateTime.parse(JYRQ + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            } else {
                // Colons are removed so a time such as "09:30:15" becomes "093015", giving a
                // 14-digit yyyyMMddHHmmss value together with the date. A time that is not six
                // digits after this step fails to parse.
                JYSJ = JYSJ.replace(":", "");
                detail.setTransTime(LocalDateTime.parse(JYRQ + JYSJ, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            }
            // 明细结构化数据
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(row);
            // 回单号
            String receiptNo = MatchRule.getInstance().getReceiptNo(bankDetailRequest.getAcnt().getAccNo(), JYRQ, jsonStr);
            detail.setJsonMap(jsonStr);//明细返回报文
            // The bank's host serial number becomes the detail's bank-side identifier.
            detail.setBankDetailNo(ZJLS);//银行账户流水号(主机流水号)
            detail.setReceiptNo(receiptNo);//电子回单号
            totalList.add(detail);
        }
        return new EBBankDetailResponse(totalList);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        //"广银服务平台code"
        return "srv005_accountTradeInfoQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("活期账户交易明细查询 srv005_accountTradeInfoQuery。",
                "DetailImpl_16", "ebg-aqap-banks-gzcb-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        String charset = RequestContextUtils.getCharset();
        factory.setUri(RequestContextUtils.getBankParameterValue("uri"));
        // Sends the length stored by the latest pack on this instance, or 0 if pack has not run.
        factory.setHttpHeader("Content-Length", Integer.toString(contentLength));
        factory.setHttpHeader("Content-Type", "text/xml; charset="+charset);
    }

}
