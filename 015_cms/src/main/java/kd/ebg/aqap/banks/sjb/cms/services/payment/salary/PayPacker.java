/*
 * Builds the bank request for a batch salary payment and uploads the matching detail file. packPay
 * writes one pipe-separated record per payment into a text buffer while summing the amounts. It
 * then builds an XML message whose batch-level fields come from the first payment. The buffer is
 * uploaded through ProxyUpload under a file name that the XML also carries. The XML is returned
 * wrapped by TCommon only when that upload has not thrown.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);


    /**
     * Needs at least one payment: with an empty list the loop adds nothing and paymentInfos.get(0)
     * below throws. The detail text has no line breaks. Each record is six fields, each ending in
     * "|", and the next record follows straight on.
     */
    public static String packPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        StringBuilder sb = new StringBuilder();
        BigDecimal totalAmt = new BigDecimal("0.00");

        PaymentInfo paymentInfo = null;

        //构造拼装文件
        for (int i = 0; i < paymentInfos.size(); i++) {
            paymentInfo = paymentInfos.get(i);
            BigDecimal amt = paymentInfo.getAmount();
            // The total is summed from the unrounded amounts and is only cut to two places when it
            // is written into the amt field.
            totalAmt = totalAmt.add(amt);

            sb.append(paymentInfo.getIncomeAccNo()).append("|");         //收款人帐号
            sb.append(paymentInfo.getCurrency()).append("|");            //收款人币种
            sb.append(paymentInfo.getIncomeAccName()).append("|");       //收款人名称
            // The payee bank code field is always written empty, so each record still has six
            // fields.
            sb.append("").append("|");             //收款方联行号

            // ROUND_DOWN truncates rather than rounds. For example, 12.349 is written as 12.34 and
            // -12.349 as -12.34.
            String amount = amt.setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
            sb.append(amount).append("|");                           //金额
            sb.append(paymentInfo.getExplanation()).append("|");  //用途
        }


        String tr_code = "300002";
        // The batch number, the payer account and name, the currency and the purpose all come from
        // the first payment. The payments in the list are assumed to share them.
        paymentInfo = paymentInfos.get(0);//批次级信息取第一条数据
        String WA000 = "1";//银银WA000 记录类型
        Element ap = TPacker.createCommonHead(tr_code, paymentInfo.getPackageId(), WA000);
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "batch_no", paymentInfo.getPackageId());// 批次号
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());// 付款账号
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());  // 付款货币代码
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());  // 付款人名称

        JDomUtils.addChild(body, "as_flag", "0");  // 标识
        JDomUtils.addChild(body, "as_acno", "");  // 帐号

        JDomUtils.addChild(body, "supply_item", "0");  // 供应链条目
        JDomUtils.addChild(body, "amt", totalAmt.setScale(2, BigDecimal.ROUND_DOWN).toPlainString());  // 总金额
        JDomUtils.addChild(body, "count", "" + paymentInfos.size());  // 记录数
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());  // 工资用途
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());  // 批次摘要


        // The same name is put in the XML and used for the upload, so the bank can link the
        // message to the uploaded detail file.
        String fileName = paymentInfo.getPackageId() + ".txt"; // 文件名
        JDomUtils.addChild(body, "file_name", fileName);// 文件名（只含文件名，不含路径信息）


        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        logger.info("---代发:" + xmlMsg);

        logger.info("---代发文件:", sb.toString());
        try {
            // The upload runs before the message is returned. Any failure is wrapped in a service
            // exception, so no request is sent without its file.
            ProxyUpload proxyUpload = new ProxyUpload(sb.toString());
            proxyUpload.doBiz(fileName);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("###[代发工资]上传文件失败", "PayPacker_4", "ebg-aqap-banks-sjb-cms", new Object[0]), e);
        }

        return TCommon.createCommonMsg(xmlMsg);
    }
}
