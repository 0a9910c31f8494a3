/*
 * Builds the IBAF04 batch payroll request. pack uploads a file of payment lines via
 * ABC_DCFileUtil, then assembles an XML message with the total amount, the debit account details
 * and the uploaded file name. parse hands the bank's reply to SalaryParser. Since match always
 * returns false, this class is never chosen through matching, and its status queries go through
 * QueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.other;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.BatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary.SalaryDetailHelper;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryParser;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ABC_DCFileUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentImpl extends AbstractPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Debit account, currency, account name and file name all come from the first payment, so
        // every payment in the batch is assumed to share one debit account; an empty list throws
        // here.
        PaymentInfo firstPaymentInfo = request.getPaymentInfos().get(0);
        String reqSeqID = request.getHeader().getBizSeqID();
        String fileName = firstPaymentInfo.getBankBatchSeqId();
        String fileContent = BatchPayPacker.packUploadFile(request.getPaymentInfoAsArray(), "IBAF04");
        try {
            logger.info("支付请求文件上传开始:文件名=" + fileName + "");
            new ABC_DCFileUtil().uploadFile(fileName, fileContent, reqSeqID);
            logger.info("支付请求文件上传成功." + "文件内容：");
            logger.info(fileContent);
        } catch (Exception e) {
            // An upload failure aborts packing with a service exception naming the file, so no XML
            // message is built.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("生成支付请求文件上传文件:%1$s失败。","SalaryPayImpl_7", "ebg-aqap-banks-abc-dc", new Object[0]), fileName), e);
        }
        String accNo = firstPaymentInfo.getAccNo();

        Element reqRoot = ABC_DC_Packer.createABCRoot4New("IBAF04", fileName);
        // Amt is the total over all payments from SalaryDetailHelper, while SumNum below is the
        // payment count; for example, three payments give "3".
        JDomUtils.addChild(reqRoot, "Amt", SalaryDetailHelper.getTotalAmount(request.getPaymentInfos()));
        // Sent alongside BatchFileName, which carries the name under which the details were
        // uploaded above.
        JDomUtils.addChild(reqRoot, "FileFlag", "1");
        Element cmp = JDomUtils.addChild(reqRoot, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(firstPaymentInfo, false));
        // The number sent to the bank is passed through fixAccNoTo15Or19 first, but the config
        // lookups below use the raw account number.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(accNo));
        JDomUtils.addChild(cmp, "DbCur", firstPaymentInfo.getCurrency());
        JDomUtils.addChild(cmp, "SumNum", request.getPaymentInfos().size() + "");
        JDomUtils.addChild(cmp, "BatchFileName", fileName);
        Element corp = JDomUtils.addChild(reqRoot, "Corp");
        JDomUtils.addChild(corp, "DbAccName", firstPaymentInfo.getAccName());
        // DbLogAccNo is always sent as an empty element.
        JDomUtils.addChild(corp, "DbLogAccNo", "");
        // Both of these corporate fields are looked up per debit account in BankBusinessConfig.
        JDomUtils.addChild(corp, "NFAccNo", BankBusinessConfig.getIBAF04NFAccNo(accNo));
        JDomUtils.addChild(corp, "NVoucherType", BankBusinessConfig.getIBAF04NVoucherType(accNo));
        String xml = ABC_DC_Packer.covert2ABCMessage(reqRoot);
        return xml;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // SalaryParser takes an array, so the list is copied; the response still wraps the
        // original list, whose elements are the same objects the array holds.
        PaymentInfo[] paymentInfosArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        new SalaryParser().parsePay(paymentInfosArray, response);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "IBAF04";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("本行汇总批量代发（实时）", "IBAF04PaymentImpl_0", "ebg-aqap-banks-abc-dc",
                new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
