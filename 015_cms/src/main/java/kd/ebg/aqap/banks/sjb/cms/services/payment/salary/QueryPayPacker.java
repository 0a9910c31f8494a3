/*
 * Builds the request to query the results of a salary batch. The batch number and trade date come
 * from the first payment, and a new sequence number serves as the request number. The XML is then
 * wrapped by TCommon.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

    public static String packQueryPay(List<PaymentInfo> paymentInfos) throws EBServiceException {

        String tr_code = "200201";
        // Unlike the payment request, which uses the package id, each query gets a new request
        // number from Sequence.
        String req_no = Sequence.genSequence();
        Element ap = TPacker.createCommonHead(tr_code, req_no);
        Element body = ap.getChild("body");

        PaymentInfo paymentInfo = paymentInfos.get(0);
        JDomUtils.addChild(body, "batch_no", paymentInfo.getPackageId());//  批次号
        JDomUtils.addChild(body, "serial_no", "");
        JDomUtils.addChild(body, "cms_corp_no", "");
        // The date the submission succeeded is formatted with BASIC_ISO_DATE as yyyyMMdd. A submit
        // time on 5 March of a given year gives that year followed by 0305. The list must not be
        // empty, and the first payment must have a submit time.
        String d = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE).toString();
        JDomUtils.addChild(body, "tr_acdt", d);

        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        logger.info("---代发工资结果明细查询:" + xmlMsg);

        return TCommon.createCommonMsg(xmlMsg);
    }
}
