/*
 * Builds the status query for one earlier allocation transfer. The head gets the query transaction
 * code and a new number from Sequence.genSequence. The body points back to the original transfer
 * by its package id and its submit date. The XML is logged and wrapped by TCommon.createCommonMsg.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.allocation;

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

/**
 * 盛京银行单笔查询打包类
 *
 */
public class QueryPayPacker {
	private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);



    public static String packQueryPay(List<PaymentInfo> paymentInfos) throws EBServiceException {

        // 交易码
        String tr_code = "200205";

        // 定义流水号
        String req_no = Sequence.genSequence();

        // 报文头部公共部分
        Element ap = TPacker.createCommonHead(tr_code, req_no);

        // body
        Element body = ap.getChild("body");

        PaymentInfo paymentInfo = paymentInfos.get(0);

        // The package id was the request number PayPacker sent with the transfer, so it goes into
        // both reference fields.
        JDomUtils.addChild(body, "cert_no", paymentInfo.getPackageId());
        JDomUtils.addChild(body, "req_no", paymentInfo.getPackageId());
        // BASIC_ISO_DATE prints the date as eight digits, yyyyMMdd, with no separators; a null
        // submit time fails here.
        String d = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE);
        JDomUtils.addChild(body,"tr_acdt",d);
        JDomUtils.addChild(body,"cms_corp_no","");
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);

        logger.info("---查询转账交易流水状态:"+xmlMsg);

        return TCommon.createCommonMsg(xmlMsg);
    }

}
