/*
 * Reads the current-day balance response into a single BalanceInfo for the requested account. It
 * parses the framed message into XML and checks ret_code in the head. On success it checks that
 * the returned account matches the requested one and reads the balances and currency. Any failure
 * ends in a service exception that carries the bank's return code and messages.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.balance;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Parser;
import kd.ebg.aqap.banks.bjrcb.cmp.utils.DateUtil;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 当日余额返回报文解析
 *
 *
 */
public class TodayBalanceParser {
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest bankRequest, String rspMsg) throws EBServiceException {
        EBBankBalanceResponse balanceRsp = new EBBankBalanceResponse();
        BalanceInfo balanceInfo = new BalanceInfo();
        //请求的账户
        BankAcnt bankAcnt = bankRequest.getAcnt();
        balanceInfo.setBankAcnt(bankAcnt);
        // Strips the frame and parses the XML. The root must contain a head element, or the next
        // lines fail with a NullPointerException.
        Document rspXml = Parser.parseReceiveMsg2Doc(rspMsg);
        Element head = rspXml.getRootElement().getChild("head");
        // A missing ret_code gives null here, and the equals call below then throws a
        // NullPointerException.
        String ret_code = head.getChildText("ret_code");
        // Only the exact code "0000" counts as success. Any other value goes to the error branch.
        if (ret_code.equals("0000")){
            Element body = rspXml.getRootElement().getChild("body");
            // The returned account is compared with the requested one, ignoring case. A mismatch
            // throws instead of returning another account's balance.
            if(!body.getChildText("acno").equalsIgnoreCase(bankRequest.getAcnt().getAccNo())){
                String resMsg = String.format(ResManager.loadKDString("余额查询异常，账户（%1$s）与返回结果的账户（%2$s）不一致。",
                        "TodayBalanceParser_6", "ebg-aqap-banks-bjrcb-cmp"),bankRequest.getAcnt().getAccNo(),
                        body.getChildText("acno"));
                throw EBExceiptionUtil.serviceException(resMsg);
            }
            // balance and use_balance must be present and numeric. If either is missing,
            // BigDecimal throws NullPointerException, and text that is not a number throws
            // NumberFormatException.
            balanceInfo.setCurrentBalance(new BigDecimal( body.getChildText("balance")));
            balanceInfo.setAvailableBalance(new BigDecimal( body.getChildText("use_balance")));
            String currency = body.getChildText("cur_code");
            // Falls back to the requested currency only when cur_code is absent. An empty cur_code
            // is kept as it is.
            balanceInfo.setBankCurrency(currency == null ? bankRequest.getBankCurrency() : currency);
            // The balance time is the local time at parsing, not a time taken from the response.
            balanceInfo.setBalanceDateTime(DateUtil.dateTolocalDateTime(new Date()));
            balanceRsp.setBalances(Collections.singletonList(balanceInfo));
            return balanceRsp;
        }else{
            // A missing ret_info or ext_info shows up as the text "null" in the formatted message.
            String ret_msg = head.getChildText("ret_info");
            String ret_extMsg = head.getChildText("ext_info");
            String resMsg = String.format(ResManager.loadKDString("本次余额查询异常，异常返回码：%1$s，异常信息：%2$s，附加信息：%3$s。",
                    "TodayBalanceParser_7", "ebg-aqap-banks-bjrcb-cmp"), ret_code, ret_msg, ret_extMsg);
            throw EBExceiptionUtil.serviceException(resMsg);
        }

    }

}
