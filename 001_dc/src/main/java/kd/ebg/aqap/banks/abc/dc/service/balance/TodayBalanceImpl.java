/*
 * Builds the request and reads the reply for the bank's current-day balance query. Both pack and
 * parse read the account's configured type. A type of "tzck" hands the whole exchange to CQRA07.
 * Any other type uses the CQRA06 layout built and read here. The normal path strips any
 * account-type prefix from the account number before padding it, and parsing applies the same
 * stripping so the returned number can be compared with what was sent. match limits this
 * implementation to accounts that are neither fixed nor aggregator accounts.
 */
package kd.ebg.aqap.banks.abc.dc.service.balance;

import com.google.common.collect.Lists;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.acctype.AccTypeEnum;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    public String pack(BankBalanceRequest request) {
        String accType = BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo());
        // The type is trimmed and compared without case, so " TZCK " also selects CQRA07; parse
        // uses the identical test, so one request is packed and parsed in the same format.
        return "tzck".equalsIgnoreCase(accType.trim()) ? CQRA07.pack(request) : packNormalTodayBalance(request);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String accType = BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo());
        return "tzck".equalsIgnoreCase(accType.trim()) ? CQRA07.parse(request, responseStr) : parseNormalTodayBalance(request, responseStr);
    }

    public String getDeveloper() {
        return "dev sample";
    }

    public String getBizCode() {
        return "CQRA06";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("当日余额", "TodayBalanceImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    public String packNormalTodayBalance(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        // The sequence from genSequence is put in the message root next to the CQRA06 code.
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA06", Sequence.genSequence());
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // A non-empty type name is treated as a prefix of the stored account number. A name of
        // length 2 makes DbAccNo start from the third character, and DbAccType carries the name
        // itself.
        String accTypeName = AccTypeEnum.getAccNoType(acnt.getAccNo());
        if (StringUtils.isNotEmpty(accTypeName)) {
            JDomUtils.addChild(cmp, "DbAccType", accTypeName);
            JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo().substring(accTypeName.length())));
        } else {
            JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        }
        // The province and currency fields are filled the same way whether or not a type prefix
        // was found.
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbCur", rqst.getBankCurrency());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    public EBBankBalanceResponse parseNormalTodayBalance(BankBalanceRequest rqst, String rspStr) {
        String requestAccNo = rqst.getAcnt().getAccNo();
        // The prefix is stripped here exactly as in packNormalTodayBalance, so the later
        // comparison uses the same base number that was sent in DbAccNo.
        String accTypeName = AccTypeEnum.getAccNoType(requestAccNo);
        if (StringUtils.isNotEmpty(accTypeName)) {
            requestAccNo = requestAccNo.substring(accTypeName.length());
        }
        String inputBankCurr = rqst.getBankCurrency();
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // The header is checked first. Any return code other than "0000" fails here, before the
        // body is read.
        ParserUtils.checkRspCode(rqst.getAcnt(), ResManager.loadKDString("余额查询", "TodayBalanceImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]), rsp, new String[]{"0000"});
        Element cmp = root.getChild("Cmp");
        String RespPrvData1 = cmp.getChildTextTrim("RespPrvData1");
        // RespPrvData1 is split on "|". Index 1 is the account number and index 2 the currency, so
        // a value with fewer than three fields raises ArrayIndexOutOfBoundsException.
        String[] temp = StringUtils.split(RespPrvData1, "|");
        String accNo = temp[1];
        String currency = temp[2];
        Element acc = root.getChild("Acc");
        // Each of the four amounts is trimmed before BigDecimal conversion, and a non-numeric
        // value raises NumberFormatException.
        String balanceStr = ParserUtils.checkUnNullableElement(acc, "Bal");
        String availableBalanceStr = ParserUtils.checkUnNullableElement(acc, "AvailBal");
        String lastDayAvlBalance = ParserUtils.checkUnNullableElement(acc, "LastBal");
        String freezeBalance = ParserUtils.checkUnNullableElement(acc, "FrzAmt");
        BalanceInfo balance = new BalanceInfo();
        logger.info("解析到农行返回的'当前余额'为{}元", balanceStr);
        balance.setCurrentBalance(new BigDecimal(balanceStr.trim()));
        logger.info("解析到农行返回的'可用余额'为{}元", availableBalanceStr);
        balance.setAvailableBalance(new BigDecimal(availableBalanceStr.trim()));
        logger.info("解析到农行返回的'上日余额'为{}元", lastDayAvlBalance);
        balance.setLastDayAvlBalance(new BigDecimal(lastDayAvlBalance.trim()));
        balance.setFreezeBalance(new BigDecimal(freezeBalance.trim()));
        logger.info("解析到农行返回的'币种'为{}", currency);
        // The account object starts empty and is given a number only once the returned account
        // matches the request.
        BankAcnt bankAcnt = new BankAcnt();
        balance.setBankAcnt(bankAcnt);
        balance.setBankCurrency(currency);
        // The balance time is the local time of parsing, not a time supplied by the bank.
        balance.setBalanceDateTime(LocalDateTime.now());
        // The returned number is compared, without case, against the stripped request number
        // padded by fixAccNoTo15Or19. On a match the original number, with its prefix, is stored.
        if (!StrUtil.isEmpty(accNo) && accNo.equalsIgnoreCase(AcntNumberHelper.fixAccNoTo15Or19(requestAccNo))) {
            bankAcnt.setAccNo(rqst.getAcnt().getAccNo());
            String returnBankCurr = balance.getBankCurrency();
            // The currency check runs only after the account matches. A mismatch raises an error
            // naming both currencies, so the caller can retry with the account's actual currency.
            if (inputBankCurr.equalsIgnoreCase(returnBankCurr)) {
                return new EBBankBalanceResponse(Lists.newArrayList(new BalanceInfo[]{balance}));
            }
            String reqCurr = CurrencyUtils.getCurrencyName(rqst.getBankCurrency());
            String rspCurr = CurrencyUtils.getCurrencyName(returnBankCurr);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询币种(%1$s)与账户实际币种不符，请以[%2$s]作为余额查询的条件。", "TodayBalanceImpl_8", "ebg-aqap-banks-abc-dc", new Object[0]), reqCurr, rspCurr));
        }
        // Reached when the returned account number is empty or differs from the padded request
        // number.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回的帐号%1$s不等于查询的帐号%2$s。", "TodayBalanceImpl_7", "ebg-aqap-banks-abc-dc", new Object[0]), accNo, requestAccNo));
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Fixed and aggregator accounts are excluded, so this balance path only serves other
        // accounts.
        return !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo()) && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }
}
