/*
 * Queries one account's core balance from the bank using transaction code 200108. pack builds an
 * XML request on Packer's common head, puts the account number and currency in the body, and wraps
 * the serialized text with Common.createCommonMsg. recv reads the reply and passes it through
 * Common.parseRecvMsg. parse checks the response code in the head and turns the body into a single
 * BalanceInfo.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.balance;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Common;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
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

public class BalanceImpl extends AbstractBalanceImpl implements IBalance, Constants {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same code that pack writes into the request head as tr_code.
        return "200108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户核心余额 (200108)", "BalanceImpl_0", "ebg-aqap-banks-jxnsb-cmp", new Object[0]);
    }

    @Override
    public String pack(BankBalanceRequest req) {
        BankAcnt acnt = req.getAcnt();
        // The request number in the common head comes from the bank request sequence of the
        // current request context.
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200108";
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", req.getBankCurrency());
        String encoding = RequestContextUtils.getCharset();
        // The request is serialized without an XML declaration, in the context charset; parse
        // reads the reply with that same charset.
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        xmlMsg = Common.createCommonMsg(xmlMsg);
        return xmlMsg;
    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest req, String rspStr) {

        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");

        BankResponse response = Common.parseBankResponse(head);
        String code = response.getResponseCode();
        // Only "0_0000" counts as success. Any other code, including a missing one, throws with
        // the bank's code and message before the body is read.
        if (!"0_0000".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，原因：%1$s,%2$s", "BalanceImpl_2", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        String tr_acdt = head.getChildTextTrim("tr_acdt");
        String tr_time = head.getChildTextTrim("tr_time");

        Element body = ap.getChild("body");
        String balance = body.getChildTextTrim("balance");
        String use_balance = body.getChildTextTrim("use_balance");

        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(req.getAcnt());
        balanceInfo.setBankCurrency(req.getBankCurrency());
        // The 8-digit accounting date and the 6-digit time are joined into one 14-character
        // string. If either part is missing or malformed, LocalDateTime.parse throws.
        balanceInfo.setBalanceDateTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // An empty balance leaves the current balance unset rather than zero, and the same holds
        // for the available balance below.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(use_balance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }
        // The reply always yields exactly one BalanceInfo, tagged with the account and currency
        // from the request rather than with values read from the reply.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String recv(InputStream inputStream) {
        // The base class reads the raw stream, and the text returned here is what
        // Common.parseRecvMsg makes of it.
        String msg = super.recv(inputStream);
        String result = Common.parseRecvMsg(msg);
        return result;
    }
}
