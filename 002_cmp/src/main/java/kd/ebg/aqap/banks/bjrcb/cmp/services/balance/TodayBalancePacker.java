/*
 * Builds the current-day balance request for trade code 200108. It places the common head (file
 * flag "0") and a body holding the account number and bank currency under an "ap" root, serializes
 * that in GB18030, and frames it with flag "0".
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.balance;

import kd.ebg.aqap.banks.bjrcb.cmp.services.Packer;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 当日余额查询
 * 
 */
public class TodayBalancePacker {

    public static final String trade_code = "200108";  //当日余额查询

    public String packTodayBalance(BankBalanceRequest bankRequest) throws EBServiceException {
        Element ap_root = new Element("ap");
        // The two-argument head is used because 200108 is not the batch payment code, so a null
        // paymentInfo is never read.
        JDomUtils.addChild(ap_root, Packer.getCommonHead(trade_code,"0"));
        JDomUtils.addChild(ap_root, getBalanceRequestBody(bankRequest));
        // Serializes in GB18030 so the characters match the encoding packSendMsg uses to count the
        // body length.
        String rqstStr = JDomUtils.element2StringPlain(ap_root, "GB18030");
        rqstStr = Packer.packSendMsg(rqstStr, "0");
        return rqstStr;
    }

    private Element getBalanceRequestBody(BankBalanceRequest bankRequest) throws EBServiceException{
        Element body = new Element("body");
        JDomUtils.addChild(body, "acno", bankRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", bankRequest.getBankCurrency());
        return body;
    }

}
