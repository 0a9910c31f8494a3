/*
 * Submits a salary batch to the bank as a 300002 request together with an uploaded detail file,
 * and records the outcome of the submit. pack sums the amounts, writes one pipe-delimited row per
 * payment, uploads that text under the name packageId.txt and returns the header message that
 * refers to it. parse saves the bank's serial_no on the payments, which QrySalPaymentImpl.pack
 * later requires, and sets the batch to submitted or unknown. Final per-payee results come from
 * that query class, named by defaultQueryClass. match selects payments whose sub-business type is
 * pay_for_salary.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Common;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.proxy.UpLoadPayFile;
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(SalaryPaymentImpl.class);
    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySalPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        // The header line names the nine columns that field_num declares. Each data row starts
        // with CRLF and ends every field, the last one included, with a pipe.
        StringBuilder sb = new StringBuilder("acno|cur_code|acname|cardflag|amt|interbank|bank_no|bank_name|postscript|");
        // Running total for the amt element; for example, 100.50 and 200 give 300.50.
        BigDecimal totalAmt = new BigDecimal("0.00");
        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfo paymentInfo = paymentInfos.get(i);
            BigDecimal amt = paymentInfos.get(i).getAmount();
            totalAmt = totalAmt.add(amt);
            sb.append("\r\n");
            sb.append(paymentInfo.getIncomeAccNo()).append("|");
            sb.append(paymentInfo.getCurrency()).append("|");
            sb.append(paymentInfo.getIncomeAccName()).append("|");
            // cardflag is always sent empty.
            sb.append("").append("|");
            sb.append(amt.toPlainString()).append("|");
            // interbank is 0 for same-bank payees and 1 otherwise.
            sb.append(paymentInfo.is2SameBank() ? "0" : "1").append("|");
            sb.append(paymentInfo.getIncomeCnaps()).append("|");
            sb.append(paymentInfo.getIncomeBankName()).append("|");
            sb.append(paymentInfo.getExplanation()).append("|");
        }
        String tr_code = "300002";
        // The package id goes into the head, into batch_no and into the file name stem, and it is
        // what the query later sends as batch_no and matches against returned rows.
        Element root = Packer.createCommonHead(tr_code, paymentInfos.get(0).getPackageId(),"1");
        Element body = root.getChild("body");
        // The payer account, currency, account name and purpose come from the first payment, so
        // they are taken as shared by every payment in the batch.
        JDomUtils.addChild(body, "pay_acno", paymentInfos.get(0).getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", paymentInfos.get(0).getCurrency());
        JDomUtils.addChild(body, "pay_acname", paymentInfos.get(0).getAccName());
        JDomUtils.addChild(body, "pay_accaddr", "");
        JDomUtils.addChild(body, "as_flag", "0");
        JDomUtils.addChild(body, "as_acno", "");
        JDomUtils.addChild(body, "as_acname", "");
        JDomUtils.addChild(body, "vir_acno", "");
        JDomUtils.addChild(body, "vir_acname", "");
        JDomUtils.addChild(body, "supply_item", "341");
        JDomUtils.addChild(body, "batch_no", paymentInfos.get(0).getPackageId());
        JDomUtils.addChild(body, "count", "" + paymentInfos.size());
        JDomUtils.addChild(body, "amt", totalAmt.toPlainString());
        JDomUtils.addChild(body, "purpose", paymentInfos.get(0).getExplanation());
        JDomUtils.addChild(body, "postscript", paymentInfos.get(0).getExplanation());
        JDomUtils.addChild(body, "qry_auth", "");
        String fileName = paymentInfos.get(0).getPackageId() + ".txt";
        JDomUtils.addChild(body, "file_name",fileName );
        JDomUtils.addChild(body, "field_num", "9");
        JDomUtils.addChild(body, "record_num", paymentInfos.size() + "");
        JDomUtils.addChild(body, "CAPTCHA","");
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        // The detail text goes to the bank as the file named in file_name, through the front-end proxy.
        log.info("---代发文件内容:", sb.toString());
        // The upload runs inside pack, so the file already exists when the returned message that
        // names it is sent.
        UpLoadPayFile upLoadPayFile = new UpLoadPayFile();
        upLoadPayFile.setFileContent(sb.toString());
        upLoadPayFile.doBiz(fileName);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String recvMsg) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(recvMsg, encoding);
        Element head = root.getChild("head");
        BankResponse response = Common.parseBankResponse(head);
        String serialNo = "";
        // A failure to read serial_no is only logged; the payments then carry no serial number,
        // and a later query for them cannot be built.
        try {
            serialNo = head.getChildTextTrim("serial_no");
        } catch (Exception e){
            log.info("获取serial_no异常"+e);
        }
        if(!StringUtils.isEmpty(serialNo)) {
            PaymentInfoSysFiled.set(paymentInfos,"JXNSBSerialNo", serialNo);
        }
        // Success here only means the bank accepted the batch, so the payments become submitted,
        // not successful. Any other code leaves them unknown rather than failed.
        if ("0_0000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_0","ebg-aqap-banks-jxnsb-cmp"),
                    response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_1","ebg-aqap-banks-jxnsb-cmp"),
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
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The comparison ignores case, and a null sub-business type does not match.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String recv(InputStream inputStream){
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
