/*
 * Queries the balance of a fixed-term deposit account with the CQRA08 request and checks the reply
 * against the request. An account number here ends with a sub-account sequence suffix taken from
 * BankBusinessConfig.getZZHXH. pack and parse both cut that suffix off by its length, then send
 * the base number as DbAccNo and the suffix as PrdSeq. parse takes the account, balance and
 * currency from one "|"-separated field and returns a single balance only when account and
 * currency both agree with the request; otherwise it throws. match sends every account that
 * BankPropertyConfig marks as fixed here.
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
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询定期余额接口
 */
public class FixedBalanceImpl extends AbstractBalanceImpl
        implements IBalance {
    public FixedBalanceImpl() {
    }

    public String pack(BankBalanceRequest rqst) {
        BankAcnt acnt = (BankAcnt) rqst.getAcnt();

        Element root = ABC_DC_Packer.createABCRoot4New("CQRA08", Sequence.genSequence());

        Element cmp = JDomUtils.addChild(root, "Cmp");
        String accNo = acnt.getAccNo();
        // Only the suffix's length is used below; its characters are not compared with the end of
        // accNo. Example: a 19-character number with a 4-character suffix leaves the first 15
        // characters.
        String zzhxh = BankBusinessConfig.getZZHXH(accNo);
        accNo = accNo.substring(0, (accNo.length() - zzhxh.length()));

        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(accNo));

        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));

        JDomUtils.addChild(cmp, "DbCur", rqst.getBankCurrency());

        // 交易特定域
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "DbAccName", acnt.getAccName());
        JDomUtils.addChild(corp, "CshDraFlag", "0");
        // The sequence cut off above is sent on its own next to the base account number.
        JDomUtils.addChild(corp, "PrdSeq", zzhxh);

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest rqst,
                                       String rspStr) {

        String requestAccNo = rqst.getAcnt().getAccNo();

        String inputBankCurr = rqst.getBankCurrency();

        Element root = ABC_DC_Parser.parseString2Root(rspStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        ParserUtils.checkRspCode(rqst.getAcnt(), ResManager.loadKDString("余额查询", "FixedBalanceImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]), rsp, "0000");


        Element cmp = root.getChild("Cmp");
        // The whole answer comes in this one text, split on "|" below. It needs at least ten
        // parts, or the reads at index 2 and 9 throw ArrayIndexOutOfBoundsException.
        String RespPrvData1 = cmp.getChildTextTrim("RespPrvData1");

        String[] temp = StringUtils.split(RespPrvData1, "|");

        // temp字段中, 第一个字段就是账号
        String accNo = temp[0];
        // temp字段中, 第三个字段存的是余额
        String balanceStr = temp[2];
        // temp字段中, 第10个字段存的是币种
        String currency = temp[9];

        BalanceInfo balance = new BalanceInfo();
        // The balance text is trimmed before it is parsed.
        balance.setCurrentBalance(new BigDecimal(balanceStr.trim()));

        // A new account with no number is attached now. It gets the request's full number only
        // after the returned account matches.
        BankAcnt bankAcnt = new BankAcnt();
        balance.setBankAcnt(bankAcnt);
        balance.setBankCurrency(currency);
        balance.setBalanceDateTime(LocalDateTime.now());

        String zzhxh = BankBusinessConfig.getZZHXH(requestAccNo);
        // This is the same length cut as in pack, so the returned account is compared with the
        // base number without its sequence suffix.
        requestAccNo = requestAccNo.substring(0, (requestAccNo.length() - zzhxh.length()));

        if (!(StrUtil.isEmpty(accNo))) {
            // The returned number may match either the raw base number or its fixAccNoTo15Or19
            // form, since pack sent the fixed form.
            if ((accNo.equalsIgnoreCase(requestAccNo)) || (accNo.equalsIgnoreCase(AcntNumberHelper.fixAccNoTo15Or19(requestAccNo)))) {
                // The stored number is the full request number, suffix included, not the number
                // the bank returned.
                bankAcnt.setAccNo(rqst.getAcnt().getAccNo());

                String returnBankCurr = balance.getBankCurrency();

                // 处理币种
                if (inputBankCurr.equalsIgnoreCase(returnBankCurr)) {

                    return new EBBankBalanceResponse(Lists.newArrayList(balance));
                }

                String reqCurr = CurrencyUtils.getCurrencyName(rqst.getBankCurrency());

                String rspCurr = CurrencyUtils.getCurrencyName(returnBankCurr);

                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询币种(%1$s)与账户实际币种不符，请以[%2$s]作为余额查询的条件。",
                                "FixedBalanceImpl_8", "ebg-aqap-banks-abc-dc", new Object[0]), reqCurr, rspCurr));
            }

            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("返回的帐号%1$s不等于查询的帐号%2$s。", "FixedBalanceImpl_7", "ebg-aqap-banks-abc-dc", new Object[0]), accNo,
                            requestAccNo));
        }

        // An empty returned account number ends here with the same message as a mismatched one.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回的帐号%1$s不等于查询的帐号%2$s。", "FixedBalanceImpl_7", "ebg-aqap-banks-abc-dc", new Object[0]), accNo,
                requestAccNo));
    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        return "CQRA08";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("6.48 查询定期存款账户余额", "FixedBalanceImpl_6", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Whether an account is fixed comes only from BankPropertyConfig, not from the response.
        return BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo());
    }
}
