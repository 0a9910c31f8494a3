/*
 * Sends a salary batch under trade 300002. pack first writes the payments as a pipe-separated file
 * named after the package ID and uploads it with FileUploadUtil. It then builds the XML head and
 * body, which carry the file name, the summed amount and the count, and wraps the message with
 * Common.createCommonMsg. recv unwraps the answer with Common.parseRecvMsg before parse sees it.
 * parse keeps the bank's serial_no on each payment and sets SUBMITED on code 0_0000 and UNKNOWN
 * otherwise, leaving the final result to QueryPayImpl.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.FileUploadUtil;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资（300002交易）：付款明细写成文件经前置代理上传，报文给出文件名和汇总。
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * These are the six column names. Every data line carries six values and ends with "|" to
     * match.
     */
    private static final String FILE_HEADER = "ACNO|CUR_CODE|ACNAME|CARDFLAG|AMT|POSTSCRIPT|";

    @Override
    public int getBatchSize() {
        // A batch holds up to 200 payments.
        return 200;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankRequest) {
        List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();
        PaymentInfo first = paymentInfos.get(0);
        StringBuilder file = new StringBuilder(FILE_HEADER);
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            // Amounts are truncated, not rounded, and the body total is summed from the truncated
            // values. For example, 10.129 and 5.555 give 10.12 + 5.55 = 15.67, which matches the
            // file.
            BigDecimal amt = info.getAmount().setScale(2, BigDecimal.ROUND_DOWN);
            total = total.add(amt);
            // A CRLF is written before each line rather than after it, so the file has no trailing
            // line break. CARDFLAG is always 0.
            file.append("\r\n").append(info.getIncomeAccNo()).append("|").append(info.getCurrency()).append("|")
                    .append(info.getIncomeAccName()).append("|0|").append(amt.toPlainString()).append("|")
                    .append(info.getExplanation()).append("|");
        }
        // The first payment's package ID is used for the file name, batch_no and the head.
        String fileName = first.getPackageId() + ".txt";
        FileUploadUtil upload = new FileUploadUtil();
        upload.setFileContent(file.toString());
        // The file is uploaded before the message is built, so the name sent in file_name already
        // refers to an uploaded file. If the upload throws, no message is sent.
        upload.doBiz(fileName);

        Element ap = Packer.createCommonHead("300002", first.getPackageId(), "1");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "batch_no", first.getPackageId());
        JDomUtils.addChild(body, "pay_acno", first.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", first.getCurrency());
        JDomUtils.addChild(body, "pay_acname", first.getAccName());
        JDomUtils.addChild(body, "as_flag", "0");
        JDomUtils.addChild(body, "as_acno", "");
        JDomUtils.addChild(body, "supply_item", "0");
        // amt is the truncated total and count is the number of file lines. For the example above,
        // that is 15.67 and 2.
        JDomUtils.addChild(body, "amt", total.toPlainString());
        JDomUtils.addChild(body, "count", String.valueOf(paymentInfos.size()));
        // Both purpose and postscript take the first payment's explanation.
        JDomUtils.addChild(body, "purpose", first.getExplanation());
        JDomUtils.addChild(body, "postscript", first.getExplanation());
        JDomUtils.addChild(body, "file_name", fileName);
        // The XML is serialized without a declaration and then wrapped by Common.createCommonMsg.
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset());
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankRequest.getPaymentInfos();
        // Only the head of the answer is read. Common.parseBankResponse extracts the code and
        // message from it.
        Element head = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset()).getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        // 银行流水号供 200201 查询使用
        PaymentInfoSysFiled.set(paymentInfos, "serial_no", head.getChildTextTrim("serial_no"));
        // Only 0_0000 counts as accepted. Any other code leaves every payment UNKNOWN rather than
        // FAIL.
        if ("0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PaymentImpl_0", "ebg-aqap-banks-jjccb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PaymentImpl_1", "ebg-aqap-banks-jjccb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "300002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资(300002交易)", "PaymentImpl_3", "ebg-aqap-banks-jjccb-cmp");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Every salary payment matches, with no account check.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String recv(InputStream is) {
        // The raw answer is unwrapped here, so parse receives the XML that has the head element.
        return Common.parseRecvMsg(super.recv(is));
    }
}
