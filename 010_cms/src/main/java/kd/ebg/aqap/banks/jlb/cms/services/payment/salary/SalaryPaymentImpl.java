/*
 * Sends a salary batch to the bank as transaction 300002, handling only payments whose
 * sub-business type is pay_for_salary, ignoring case. pack fills XML header fields, builds a
 * pipe-delimited detail file from every payment and uploads it with UpLoadPayFile under the batch
 * id plus ".txt", then returns the wrapped request. parse stores the reply head's serial_no on
 * every payment so that QrySalPaymentImpl, the default query class, can look the batch up later,
 * and sets the batch to SUBMITED on code 0_0000 or UNKNOWN otherwise. recv unwraps raw replies
 * with Common.parseRecvMsg.
 */
package kd.ebg.aqap.banks.jlb.cms.services.payment.salary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
import kd.ebg.aqap.banks.jlb.cms.services.proxy.UpLoadPayFile;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 主动付款代发工资（300002）
 *
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * The detail file's first line; each payment line writes its fields in this column order, with
     * CARDFLAG always 0.
     */
    private static final String BATCHFILEHEDAER = "ACNO|CUR_CODE|ACNAME|CARDFLAG|AMT|POSTSCRIPT|";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryPaymentImpl.class);

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "300002";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("代发工资300002交易", "SalaryPaymentImpl_4",
                "ebg-aqap-banks-jlb-cms", new Object[0]);
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySalPaymentImpl.class;
    }

    @Override
    public String recv(InputStream inputStream) {
        String recvMsg = super.recv(inputStream);
        recvMsg = Common.parseRecvMsg(recvMsg);
        return recvMsg;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Header fields such as account, currency, name, purpose and batch id come from the first
        // payment only, so the list must be non-empty.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String tr_code = "300002";
        //报文流水号
        String serial_no = Sequence.genSequence();
        //请求报文
        Element ap = Packer.createCommonHead(tr_code, serial_no, "0");
        Element body = ap.getChild("body");
        //批次号
        JDomUtils.addChild(body, "batch_no", paymentInfo.getBankBatchSeqId());
        //付款账号
        JDomUtils.addChild(body, "pay_acno", paymentInfo.getAccNo());
        //付款账号币种
        JDomUtils.addChild(body, "pay_cur_code", paymentInfo.getCurrency());
        //付款帐号户名
        JDomUtils.addChild(body, "pay_acname", paymentInfo.getAccName());
        //明细账算备付金帐号标志
        JDomUtils.addChild(body, "as_flag", "0");
        //备付金帐号
        JDomUtils.addChild(body, "as_acno", "");
        //附言标识
        JDomUtils.addChild(body, "supply_item", "0");
        //交易金额
        BigDecimal totalAmt = new BigDecimal("0.00");
        // The amt element is added empty here to keep its place among the body fields, and its
        // text is set once the detail loop has summed the amounts.
        Element totalAmtElement = JDomUtils.addChild(body, "amt");
        //交易笔数
        JDomUtils.addChild(body, "count", String.valueOf(paymentInfos.size()));
        //用途
        JDomUtils.addChild(body, "purpose", paymentInfo.getExplanation());
        //附言
        JDomUtils.addChild(body, "postscript", paymentInfo.getExplanation());
        //文件名称
        String fileName = paymentInfo.getBankBatchSeqId() + ".txt";
        // The same fileName is used for the upload below, so the bank can find the detail file
        // this request names.
        JDomUtils.addChild(body, "file_name", fileName);
        StringBuilder fileTextBuffer = new StringBuilder();
        fileTextBuffer.append(BATCHFILEHEDAER);//文件头

        fileTextBuffer.append("\r\n");
        // Lines are joined with CRLF and have no break after the last one. Each amount is cut to
        // two decimals with ROUND_DOWN, so 12.349 is written as 12.34.
        for (int i = 0; i < paymentInfos.size(); i++) {
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            fileTextBuffer.append(paymentInfos.get(i).getIncomeAccNo()).append("|");
            fileTextBuffer.append(paymentInfos.get(i).getCurrency()).append("|");
            fileTextBuffer.append(paymentInfos.get(i).getIncomeAccName()).append("|");
            fileTextBuffer.append("0").append("|");
            fileTextBuffer.append(paymentInfos.get(i).getAmount().setScale(2, BigDecimal.ROUND_DOWN).toString()).append("|");
            fileTextBuffer.append(paymentInfos.get(i).getExplanation()).append("|");
            if (i < paymentInfos.size() - 1)
                fileTextBuffer.append("\r\n");
        }
        // The total is the sum of the unrounded amounts, cut to two decimals. For 10.50 and 20.25
        // it is 30.75.
        totalAmtElement.setText(totalAmt.setScale(2, BigDecimal.ROUND_DOWN).toString());
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);

        //发送报文前，上传付款文件
        UpLoadPayFile upLoadPayFile = new UpLoadPayFile();
        upLoadPayFile.setFileContent(fileTextBuffer.toString());
        // The upload runs inside pack, before the request is returned for sending, so an exception
        // from doBiz means no request is produced.
        upLoadPayFile.doBiz(fileName);
        return Common.createCommonMsg(xmlStr);
    }

    /*
     *主动付款代发工资(300002)
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String recvMsg) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(recvMsg, encoding);
        Element head = ap.getChild("head");
        BankResponse rsp = Common.parseBankResponse(head);
        //银行返回流水号
        String serial_no = head.getChildTextTrim("serial_no");
        //设置付款流水号，供查询使用
        for (PaymentInfo info : paymentInfos) {
            // The serial_no is saved whatever the response code, so a later query is possible even
            // after an UNKNOWN result; QrySalPaymentImpl.pack throws if it is empty.
            PaymentInfoSysFiled.set(info, "serial_no",serial_no);
        }

        // Only 0_0000 counts as accepted. Acceptance gives SUBMITED rather than SUCCESS, because
        // the final per-payment results come from the 200201 query.
        if ("0_0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_2",
                            "ebg-aqap-banks-jlb-cms", new Object[0]),
                    rsp.getResponseCode(),
                    ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_2",
                            "ebg-aqap-banks-jlb-cms", new Object[0]));
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_3",
                            "ebg-aqap-banks-jlb-cms", new Object[0]),
                    rsp.getResponseCode(),
                    ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_3",
                            "ebg-aqap-banks-jlb-cms", new Object[0]));
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /*
     * 仅匹配代发工资子业务
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Restricts this implementation to the salary sub-business; a null sub-business type gives
        // false.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
