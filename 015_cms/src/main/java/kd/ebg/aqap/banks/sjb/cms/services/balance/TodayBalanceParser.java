/*
 * Reads a single current balance from the reply. It throws on any head code other than "0_0000".
 * It takes the timestamp from the head's date and time and the currency and amounts from the body,
 * and it always returns a list of exactly one BalanceInfo.
 */
package kd.ebg.aqap.banks.sjb.cms.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceParser {
    public static EBBankBalanceResponse parseTodayBalance(BankBalanceRequest req, String rspStr) throws EBServiceException {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = TCommon.parseBankResponse(head);
        if (!("0_0000".equalsIgnoreCase(response.getResponseCode()))) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("余额查询失败，原因：%1$s,%2$s", "TodayBalanceParser_1", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        // tr_acdt and tr_time are joined and parsed as yyyyMMddHHmmss, so they must be 8 and 6
        // digits. If either is missing, the join contains the text "null" and the parse throws.
        String tr_acdt = head.getChildTextTrim("tr_acdt");
        String tr_time = head.getChildTextTrim("tr_time");
        Element body = ap.getChild("body");
        String cur_code = body.getChildTextTrim("cur_code");
        String balance = body.getChildTextTrim("balance");
        String use_balance = body.getChildTextTrim("use_balance");
        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        balanceInfo.setBankAcnt(req.getAcnt());
        // The currency is taken from the reply, whereas the historical parser copies it from the
        // request.
        balanceInfo.setBankCurrency(cur_code);
        balanceInfo.setBalanceDateTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

        // An empty balance or use_balance leaves that amount unset on the record instead of
        // failing.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(use_balance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }
        return new EBBankBalanceResponse(balances);
    }
}
