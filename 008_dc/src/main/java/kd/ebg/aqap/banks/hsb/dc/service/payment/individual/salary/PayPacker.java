/*
 * Builds the bank request for a batch salary payment, trade code 300002, from a list of payments.
 * The XML head and body take the batch, payer account, currency and purpose from the first
 * payment, while every payment becomes one pipe-separated line of a text file named after the
 * batch id plus ".txt". The file is uploaded through FileUpload before the wrapped XML is
 * returned, and the body names that same file. The total amount element is created empty and only
 * filled after the detail loop has summed all amounts.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.banks.hsb.dc.HSBUtils;
import kd.ebg.aqap.banks.hsb.dc.HSB_DC_Packer;
import kd.ebg.aqap.banks.hsb.dc.service.proxy.FileUpload;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资
 */
public class PayPacker {
    /**
     * First line of the detail file; its six column names match field_num "6" and the six values
     * each detail line writes, each value followed by "|".
     */
    private static final String BATCHFILEHEDAER = "ACNO|CUR_CODE|ACNAME|CARDFLAG|AMT|POSTSCRIPT|";
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PayPacker.class);
    public static String packPay(List<PaymentInfo> paymentInfos) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = HSB_DC_Packer.buildHead("300002", Sequence.genSequence(), true);
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "batch_no", paymentInfo.getPackageId());
        //付款账号
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        //付款账户币种
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        //付款账号名称
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        // 收费账号标志 0是企业账号，1是存折套号，2是IC卡号， 目前都传送0
        JDomUtils.addChild(body, "as_flag", "0");
        //收费账号账号 收费标志为0时，有效
        JDomUtils.addChild(body, "as_acno", "");
        // 收费账号名称 收费标志 0，有效
        JDomUtils.addChild(body, "as_acname", "");
        //款项来源 0-其他 1-收回贷款 2-损益收入
        JDomUtils.addChild(body, "supply_item", HSBUtils.getHsbUseCode(paymentInfo.getUseCn()));

        //总金额，明细汇总后再填入
        BigDecimal totalAmt = new BigDecimal("0.00");
        // The element is added now so it keeps its place among the body's children, and its text
        // is set after the loop below.
        Element totalAmtElement = JDomUtils.addChild(body, "amt");
        //总笔数
        JDomUtils.addChild(body, "count", String.valueOf(paymentInfos.size()));
        //用途
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());

        //如果 file_flag为1，为文件名称。
        String fileName = paymentInfo.getPackageId() + ".txt";
        // The name sent here must be the same one passed to the upload call at the end, since both
        // come from the same variable.
        JDomUtils.addChild(body, "file_name", fileName);

        JDomUtils.addChild(body, "field_num", "6");
        // Counts only detail lines; the header line written into the file is not included.
        JDomUtils.addChild(body, "record_num", paymentInfos.size() + "");

        StringBuilder fileTextBuffer = new StringBuilder();
        fileTextBuffer.append(BATCHFILEHEDAER).append("\r\n");

        for (int i = 0; i < paymentInfos.size(); i++) {
            paymentInfo = paymentInfos.get(i);
            // Raw amounts are summed here, and the total is rounded down to two decimals once at
            // the end.
            totalAmt = totalAmt.add(paymentInfo.getAmount());

            fileTextBuffer.append(paymentInfo.getIncomeAccNo()).append("|");
            fileTextBuffer.append(paymentInfo.getCurrency()).append("|");
            fileTextBuffer.append(paymentInfo.getIncomeAccName()).append("|");
            // Card flag column, written as "0" on every line.
            fileTextBuffer.append("0").append("|");
            // Each line's amount is cut to two decimals without rounding up, e.g. 12.349 is
            // written as 12.34.
            fileTextBuffer.append(paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString()).append("|");
            fileTextBuffer.append(paymentInfo.getExplanation()).append("|");
            // Line breaks go only between records, so the file ends without a trailing CRLF.
            if (i < paymentInfos.size() - 1) {
                fileTextBuffer.append("\r\n");
            }
        }

        totalAmtElement.setText(totalAmt.setScale(2, BigDecimal.ROUND_DOWN).toString());

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        FileUpload fileUpLoad = new FileUpload();
        fileUpLoad.setFileContent(fileTextBuffer.toString());
        // The upload runs before the message is returned; if it throws, the caller gets the
        // exception and no request message.
        fileUpLoad.doBiz(fileName);
        return HSB_DC_Packer.buildCommonMsg(xmlStr);
    }
}
