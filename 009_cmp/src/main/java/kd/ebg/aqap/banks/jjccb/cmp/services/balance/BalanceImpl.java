/*
 * Builds a single-account, single-currency balance query as XML and reads the bank's XML reply
 * into one balance entry. pack fills the body of the common header from Packer with the account
 * number and currency, serialises it in the request charset and wraps it through
 * Common.createCommonMsg. recv passes the raw reply text through Common.parseRecvMsg. parse checks
 * the response code in the head, then takes the date, time, currency and amounts into a
 * one-element list.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.balance;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询账户余额
 *
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // The bank request sequence from the request context becomes the message's request number,
        // so pack relies on that context being set.
        BankAcnt acnt = bankBalanceRequest.getAcnt();
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200108";
        // The root built here already holds the body element that the next lines fill; the same
        // code is returned by getBizCode.
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo()); //账号
        JDomUtils.addChild(body, "cur_code", bankBalanceRequest.getBankCurrency()); //币种
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, encoding);
        xmlMsg = Common.createCommonMsg(xmlMsg);
        return xmlMsg;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // Any response code other than 0_0000 stops parsing with an exception that carries both
        // the bank's code and its message.
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("余额查询失败，原因：%1$s ,%2$s", "BalanceImpl_2",
                                    "ebg-aqap-banks-jjccb-cmp"),
                            response.getResponseCode(), response.getResponseMessage()));
        }
        // The 8-digit accounting day and 6-digit time are joined into the 14 characters that the
        // yyyyMMddHHmmss pattern below expects.
        String tr_acdt = head.getChildTextTrim("tr_acdt");
        String tr_time = head.getChildTextTrim("tr_time");
        Element body = ap.getChild("body");
        String acno = body.getChildTextTrim("acno");
        String cur_code = body.getChildTextTrim("cur_code");
        String acname = body.getChildTextTrim("acname");
        String balance = body.getChildTextTrim("balance");
        String use_balance = body.getChildTextTrim("use_balance");
        String freeze_bal = body.getChildTextTrim("freeze_bal");
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        // The currency is taken from the reply, not from the request.
        balanceInfo.setBankCurrency(cur_code);
        try {
            // A missing or malformed day or time is swallowed, so the entry is returned without a
            // balance time rather than failing the query.
            balanceInfo.setBalanceDateTime(LocalDateTime.parse(tr_acdt + tr_time,
                    DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        } catch (Exception e) {
        }
        // An empty balance leaves the current balance unset; non-numeric text throws
        // NumberFormatException from the BigDecimal constructor.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(use_balance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }
        balanceInfos.add(balanceInfo);
        return new EBBankBalanceResponse(balanceInfos);
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "200108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日余额查询", "BalanceImpl_1", "ebg-aqap-banks-jjccb-cmp");
    }

    @Override
    public String recv(InputStream inputStream) {
        // The stream text from the parent recv goes through Common.parseRecvMsg before parse sees
        // it.
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
