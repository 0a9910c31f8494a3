/*
 * Builds the historical balance request. It takes a common head for code 200501 carrying the
 * context's bank request sequence number. It then fills the body with the account, currency, fixed
 * interest-type and cycle codes, and the date range. Finally it serialises the XML in the context
 * charset without a declaration and wraps it with TCommon.createCommonMsg.
 */
package kd.ebg.aqap.banks.sjb.cms.services.balance;

import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalancePacker {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalancePacker.class);

    public static String packHisBalance(BankBalanceRequest req) throws EBServiceException {
        BankAcnt acnt = req.getAcnt();
        // The sequence number comes from the current request context, so this method must run
        // inside an active bank request.
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200501";
        Element ap = TPacker.createCommonHead(tr_code, req_no);
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", req.getBankCurrency());
        JDomUtils.addChild(body, "cnt_type", "01");//计息类别
        JDomUtils.addChild(body, "cycle", "01");//查询周期
        // BASIC_ISO_DATE writes each date as eight digits, yyyyMMdd, with no separators; both ends
        // of the range are sent.
        JDomUtils.addChild(body, "begin_date", req.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "end_date", req.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        logger.info("---查询账户历史余额:" + xmlMsg);
        return TCommon.createCommonMsg(xmlMsg);
    }
}
