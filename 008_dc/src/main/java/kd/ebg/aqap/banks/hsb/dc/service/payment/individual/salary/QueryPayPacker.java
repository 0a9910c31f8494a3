/*
 * Builds the status query, trade code 200201, for a salary batch. It sends the first payment's
 * batch id, the serial number saved under "serial_no" when the batch was submitted, the corporate
 * number from the bank parameter CORP_NO and the submit date, then returns the wrapped XML
 * message. An empty serial number stops the query with a pay-unknown exception before any message
 * is built.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Packer;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {
    public static String packQueryPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        Element root = HSB_DC_Packer.buildHead("200201", Sequence.genSequence());
        Element body = JDomUtils.addChild(root, "body");
        PaymentInfo paymentInfo = paymentInfos.get(0);
        JDomUtils.addChild(body, "batch_no", paymentInfo.getPackageId());
        // This value is written by the salary submission parser, so the query only works after
        // that reply has been parsed and stored.
        String serial_no = PaymentInfoSysFiled.get(paymentInfo, "serial_no");
        if (StringUtils.isEmpty(serial_no)) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("银行流水号serial_no为空。",
                    "QueryPayPacker_1", "ebg-aqap-banks-hsb-dc", new Object[0]));
        }
        JDomUtils.addChild(body, "serial_no", serial_no);
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("CORP_NO"));
        // BASIC_ISO_DATE writes the submit date as yyyyMMdd with no separators.
        JDomUtils.addChild(body, "tr_acdt", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return HSB_DC_Packer.buildCommonMsg(xmlStr);
    }
}
