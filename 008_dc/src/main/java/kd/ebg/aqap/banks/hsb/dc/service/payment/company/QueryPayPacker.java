/*
 * Builds the 200205 status query for one payment. It identifies the original transaction by its
 * bank detail sequence id and submit date, and adds the corporate number from the bank parameters.
 * Both the company and allocation query classes use it.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.company;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPacker {
    public static String packQueryPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        // Only one payment per query; an empty list fails at get(0).
        if (paymentInfos.size() > 1)//单笔
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行的'查询企业交易流水状态 (200205交易)'接口不支持批量",
                    "QueryPayPacker_0", "ebg-aqap-banks-hsb-dc"));
        PaymentInfo info = paymentInfos.get(0);
        // The head takes a fresh sequence number, while the original id travels in cert_no and
        // req_no below.
        Element root = HSB_DC_Packer.buildHead("200205", Sequence.genSequence());
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "cert_no", info.getBankDetailSeqId());//证件编号，原交易上送的证件编号
        JDomUtils.addChild(body, "req_no", info.getBankDetailSeqId());//申请编号，与原交易中的申请编号一致
        // BASIC_ISO_DATE writes yyyyMMdd without separators; a null submit success time throws
        // NullPointerException here.
        JDomUtils.addChild(body, "tr_acdt", info.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));//交易日期 YYYYMMDD
        JDomUtils.addChild(body, "cms_corp_no", RequestContextUtils.getBankParameterValue("CORP_NO"));//企业编号
        String charset = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
        return HSB_DC_Packer.buildCommonMsg(xml);

    }
}
