/*
 * Queries one account's balance. pack puts the account number and currency inside the common head,
 * serializes the message without an XML declaration and adds the protocol header. recv strips that
 * header from the reply, and parse checks the response code and turns the body into a BalanceInfo.
 * The request sequence number and the charset are both read from the current request context.
 */
package kd.ebg.aqap.banks.jlb.cms.services.balance;

import static kd.ebg.aqap.banks.jlb.cms.services.Constants.*;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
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

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("当日余额", "BalanceImpl_0", "ebg-aqap-banks-jlb-cms");
    }

    @Override
    public String getBizCode() {
        return CODE_QueryBalance;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户核心余额 (200108)", "BalanceImpl_1", "ebg-aqap-banks-jlb-cms");
    }

    @Override
    public String pack(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        // The context's bank request sequence becomes req_no, tying the message to this request;
        // file_flag "0" is passed into the head.
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        // 交易码
        String tr_code = CODE_QueryBalance;
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        // 增加 body 内容
        Element body = ap.getChild(XML_body);
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", rqst.getBankCurrency());
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        // 拼接报文协议头
        xmlMsg = Common.createCommonMsg(xmlMsg);
        return xmlMsg;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild(XML_head);
        BankResponse response = Common.parseBankResponse(head);
        // Only 0_0000 counts as success; any other code extracted by Common.parseBankResponse
        // aborts with a service exception that carries the code and message.
        if (!"0_0000".equals(response.getResponseCode()))
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("余额查询失败，原因%1$s,%2$s", "BalanceImpl_3", "ebg-aqap-banks-jlb-cms"),
                    response.getResponseCode(), response.getResponseMessage()));
        String tr_acdt = head.getChildTextTrim("tr_acdt");
        String tr_time = head.getChildTextTrim("tr_time");
        Element body = ap.getChild(XML_body);
        String cur_code = body.getChildTextTrim("cur_code");
        String balance = body.getChildTextTrim("balance");
        String use_balance = body.getChildTextTrim("use_balance");
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(rqst.getAcnt());
        balanceInfo.setBankCurrency(cur_code);
        // The 8-digit date and 6-digit time are joined into one 14-character value; if either
        // element is missing, getChildTextTrim gives null, the text then contains "null", and
        // parsing throws.
        balanceInfo.setBalanceDateTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // Empty balance text leaves the amount unset instead of failing in the BigDecimal
        // constructor; non-numeric text still throws NumberFormatException.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(use_balance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }
        // The response always holds exactly one BalanceInfo, for the requested account.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String recv(InputStream inputStream) {
        return Common.parseRecvMsg(super.recv(inputStream));//剥离吉林银行的公共报文头
    }
}
