/*
 * Builds and reads the current-balance query for the Guangzhou bank service platform. pack takes a
 * query session id, builds the GZCBEBankData XML with a request section and a signature over the
 * same values, and wraps it in the service header for srv004_accountBalanceQuery. pack also
 * records the message's byte length in contentLength, which configFactory later sends as the
 * Content-Length header, so pack must run on the same instance before configFactory. parse checks
 * the reply header, rejects a reply for a different account and turns the returned balances into a
 * single BalanceInfo.
 */
package kd.ebg.aqap.banks.gzcb.dc.services.balance;

import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.GZCBEBankDataHelper;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.loginout.LoginAndOut;
import kd.ebg.aqap.banks.gzcb.dc.sign.SignService;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 广州银行服务平台 账户当前余额查询
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * Byte length of the last message built by pack; stays 0 until pack has run, and configFactory
     * sends whatever value is here.
     */
    private int contentLength = 0;

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // The session id is not placed in the XML body; it is passed to the header wrapper below.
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
        JDomUtils.addChild(ReqParam, "ZHHA", bankBalanceRequest.getAcnt().getAccNo());
        //添加 BIZH 币种
        JDomUtils.addChild(ReqParam, "BIZH", bankBalanceRequest.getBankCurrency());

        // The signed text joins the request values with "|" in the order they appear in ReqParam
        // and ends with a trailing "|"; for serial S1, account 622 and currency CNY it is
        // "S1|<reqTime>|622|CNY|".
        String sign = serialNo + "|" + date + "|" + bankBalanceRequest.getAcnt().getAccNo() + "|" + bankBalanceRequest.getBankCurrency() + "|";
        Element signInfo = JDomUtils.addChild(GZCBEBankData, "signInfo");
        SignService signService = new SignService();
        JDomUtils.addChild(signInfo, "signed_data", signService.sign(sign));

        Document document = new Document(GZCBEBankData);
        String xml = DomHelper.doc2StringPlain(document, RequestContextUtils.getCharset());
//        这里是包头，包头必须有，写死，第二个参数是 sessionId
        String saq = GZCBEBankDataHelper.add(xml, sessionId, "srv004_accountBalanceQuery");
        try
        {
            // The length counts bytes in the request charset, not characters, so a multibyte
            // character adds more than one; the value is kept for configFactory.
            contentLength = saq.getBytes(RequestContextUtils.getCharset()).length;
            return saq;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        // checkHead returns the reply's opRep element, from which the result section is read.
        Element opRep = GZCBEBankDataHelper.checkHead(rspStr);

        Element opResult = DomHelper.getChildElementNotNull(opRep, "opResult");

        //添加渠道返回的 bankacco ，用于判断跟请求的bankacco是否一致
        String ZHHA = DomHelper.getChildTextNotNull(opResult, "ZHHA");
        //比较银行返回的账号与请求的账号是否一致
        if (!bankBalanceRequest.getAcnt().getAccNo().equals(ZHHA)) {
            throw EBExceiptionUtil.serviceException(
                   String.format(ResManager.loadKDString("返回的帐号%s。", "BalanceImpl_9", "ebg-aqap-banks-gzcb-dc"), ZHHA)
                    + String.format(ResManager.loadKDString("不等于查询的帐号%s。", "BalanceImpl_10", "ebg-aqap-banks-gzcb-dc"),bankBalanceRequest.getAcnt().getAccNo()));
        }

        //账户余额
        String ZHYE = DomHelper.getChildTextNotNull(opResult, "ZHYE",
                ResManager.loadKDString("账户余额","BalanceImpl_2",  "ebg-aqap-banks-gzcb-dc"));
        //可用余额
        String KYYE = DomHelper.getChildTextNotNull(opResult, "KYYE",
                ResManager.loadKDString("可用余额","BalanceImpl_3",  "ebg-aqap-banks-gzcb-dc"));
        //昨日账户余额
        String SRYE = DomHelper.getChildTextNotNull(opResult, "SRYE",
                ResManager.loadKDString("上日余额","BalanceImpl_4",  "ebg-aqap-banks-gzcb-dc"));
        //添加 BIZH 币种
        String BIZH = DomHelper.getChildTextNotNull(opResult, "BIZH",
                ResManager.loadKDString("币种","BalanceImpl_5",  "ebg-aqap-banks-gzcb-dc"));

        // Builds one balance record for the requested account; the response list always holds
        // exactly this one entry.
        BalanceInfo balance = new BalanceInfo();
        balance.setBankAcnt(bankBalanceRequest.getAcnt());
        // The balance time is the local clock at parse time, not a time returned by the bank.
        balance.setBalanceDateTime(LocalDateTime.now());
        //设置当前余额
        setCurrentBalance(balance, ZHYE);
        //设置可用余额
        setAvailableBalance(balance, KYYE);
        //设置昨日可用余额
        setLastDayAvlBalance(balance, SRYE);
        balance.setBankCurrency(BIZH);

        EBBankBalanceResponse rsp = new EBBankBalanceResponse();
        rsp.setBalances(Lists.newArrayList(balance));
        return rsp;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        //"广银服务平台code"
        return "srv004_accountBalanceQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询 srv004_accountBalanceQuery。",
                "BalanceImpl_8", "ebg-aqap-banks-gzcb-dc");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        String charset = RequestContextUtils.getCharset();
        factory.setUri(RequestContextUtils.getBankParameterValue("uri"));
        // Uses the length stored by the most recent pack on this instance; if pack has not run,
        // this sends 0.
        factory.setHttpHeader("Content-Length", Integer.toString(contentLength));
        factory.setHttpHeader("Content-Type", "text/xml; charset="+charset);
    }

}
