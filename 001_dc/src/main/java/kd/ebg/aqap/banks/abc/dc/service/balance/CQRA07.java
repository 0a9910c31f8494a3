/*
 * Builds and parses a CQRA07 balance query for an account whose stored number ends with a sequence
 * suffix (ZZHXH) looked up from configuration. pack removes that suffix, sends the rest as DbAccNo
 * and sends the suffix itself as PrdSeq. parse removes the same suffix from the request account to
 * check the returned account. A reply is accepted only when the header code is 0000, the account
 * matches and the returned account currency equals the requested one; otherwise a service
 * exception is thrown. Both methods are static and keep no state.
 */
package kd.ebg.aqap.banks.abc.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CQRA07 {
    public static String pack(BankBalanceRequest request) {
        BankAcnt acnt = request.getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA07", Sequence.genSequence());

        // <Cmp>
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        String accNo = acnt.getAccNo();
        String zzhxh = BankBusinessConfig.getZZHXH(accNo);
        // The suffix length is cut from the end of the number. For example, a 19-character number
        // with a 4-character suffix keeps its first 15 characters, and an empty suffix leaves the
        // number whole.
        accNo = accNo.substring(0, accNo.length() - zzhxh.length());
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(accNo)); // 交易账号 TradeNo
        JDomUtils.addChild(Cmp, "DbCur", request.getBankCurrency()); // 账户上币种
        // </Cmp>

        // <Corp>
        Element Corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(Corp, "PrdSeq", zzhxh);
        JDomUtils.addChild(Corp, "DbAccName", acnt.getAccName());
        JDomUtils.addChild(Corp, "CshDraFlag", "0");
        // </Corp>

        String requestString = ABC_DC_Packer.covert2ABCMessage(root);
        return requestString;
    }

    public static EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String requestAccNo = request.getAcnt().getAccNo();
        String inputBankCurr = request.getBankCurrency();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        ParserUtils.checkRspCode(request.getAcnt(), ResManager.loadKDString("余额查询", "FixedBalanceImpl_0",
                "ebg-aqap-banks-abc-dc", new Object[0]), rsp, "0000");
        Element Cmp = root.getChild("Cmp");
        String RespPrvData1 = Cmp.getChildTextTrim("RespPrvData1");
        // 基本户帐号|交易币种|当前余额|可用余额|透支利率|透支额度|账户币种|冻结金额|
        String[] temp = StringUtils.split(RespPrvData1, "|");
        // Fields are read by position: 0 is the account, 2 the current balance, 3 the available
        // balance and 6 the account currency. The transaction currency at index 1 is not used.
        String accNo = temp[0];
        String balanceStr = temp[2];
        String availBalanceStr = temp[3];
        String currency = temp[6];

        BalanceInfo balance = new BalanceInfo();
        balance.setCurrentBalance(new BigDecimal(balanceStr.trim())); // 当前余额
        // The available balance is optional and stays unset when blank, while the current balance
        // must be numeric.
        if (!StringUtils.isEmpty(availBalanceStr))
            balance.setAvailableBalance(new BigDecimal(availBalanceStr.trim())); // 可用余额

        BankAcnt bankAcnt = new BankAcnt();
        balance.setBankAcnt(bankAcnt);
        balance.setBankCurrency(currency);
        // The reply carries no time for the balance, so the moment of parsing is stamped instead.
        balance.setBalanceDateTime(LocalDateTime.now());

        String zzhxh = BankBusinessConfig.getZZHXH(requestAccNo);
        requestAccNo = requestAccNo.substring(0, requestAccNo.length() - zzhxh.length());

        // The returned account may equal either the suffix-stripped request number or its
        // fixAccNoTo15Or19 form. An empty returned account is rejected as well.
        if (StrUtil.isEmpty(accNo) || !(accNo.equalsIgnoreCase(requestAccNo) || accNo.equalsIgnoreCase(AcntNumberHelper.fixAccNoTo15Or19(requestAccNo))))//主次帐号校验
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("返回的帐号%1$s不等于查询的帐号%2$s。",
                            "FixedBalanceImpl_7", "ebg-aqap-banks-abc-dc", new Object[0]), accNo, requestAccNo));

        // The attached account is given the full request number including the suffix, not the
        // stripped number from the reply.
        bankAcnt.setAccNo(request.getAcnt().getAccNo());

        String returnBankCurr = balance.getBankCurrency();//返回账户币种
        // Currencies are compared case-insensitively. On a mismatch, the error names both
        // currencies so the caller can query again with the account's actual currency.
        if (inputBankCurr.equalsIgnoreCase(returnBankCurr))//如果查询币种和返回币种匹配，则获取银行余额
            return new EBBankBalanceResponse(Lists.newArrayList(balance));

        String reqCurr = CurrencyUtils.getCurrencyName(request.getBankCurrency());
        String rspCurr = CurrencyUtils.getCurrencyName(returnBankCurr);
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询币种(%1$s)与账户实际币种不符，请以[%2$s]作为余额查询的条件。",
                "FixedBalanceImpl_8", "ebg-aqap-banks-abc-dc", new Object[0]), reqCurr, rspCurr));
    }
}
