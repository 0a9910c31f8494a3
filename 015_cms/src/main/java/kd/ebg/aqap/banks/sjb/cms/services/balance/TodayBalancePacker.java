/*
 * Builds the current balance request: a common head for code 200108 with the context's bank
 * request sequence number, and a body holding only the account number and currency. The XML is
 * serialised in the context charset without a declaration and wrapped by TCommon.createCommonMsg.
 */
package kd.ebg.aqap.banks.sjb.cms.services.balance;

import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalancePacker {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalancePacker.class);

    public static String packTodayBalance(BankBalanceRequest req) throws EBServiceException {
        BankAcnt acnt = req.getAcnt();
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200108";
        Element ap = TPacker.createCommonHead(tr_code, req_no);
        Element body = ap.getChild("body");
        // Unlike the historical request, this body carries no date range or cycle, because the
        // query asks only for the present balance.
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", req.getBankCurrency());
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        logger.info("---查询账户余额:" + xmlMsg);
        return TCommon.createCommonMsg(xmlMsg);
    }
}
