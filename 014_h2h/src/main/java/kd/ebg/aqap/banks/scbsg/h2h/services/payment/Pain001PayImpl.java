/*
 * Builds one pain.001 XML document per request, uploads it through OverseaFileProcessor and marks
 * every payment in it as submitted. doBiz first writes a group header with the count, control sum
 * and initiating party, then one payment information block per payment, each with its own debtor,
 * creditor and single transfer. Every element is made by add, so all sit in one namespace, and a
 * null value becomes an empty element rather than being left out. Subclasses supply only the
 * method, which drives matching, the local instrument, the file name and the description.
 */
package kd.ebg.aqap.banks.scbsg.h2h.services.payment;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scbsg.h2h.BankBusinessConfig;
import kd.ebg.aqap.banks.scbsg.h2h.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.OverseaFileProcessor;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * A package of payments of one method sent as an ISO 20022 pain.001 file to the bank's SFTP upload
 * folder: the message id is the bank batch number and each payment is a payment information block
 * whose end-to-end id is its bank detail number. The bank's answer comes later as pain.002 files.
 */
public abstract class Pain001PayImpl implements IPay {

    /**
     * Every element built by add carries this namespace, so the whole document uses it as its
     * default namespace.
     */
    private static final Namespace NS = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");

    /**
     * The payment method this service takes (ACH or TT), written as the local instrument.
     */
    protected abstract String getPaymentMethod();

    /**
     * Needs at least one payment: the batch id, the file name and the initiating party all come
     * from the first entry, and get(0) on an empty list throws.
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> payments = request.getPaymentInfos();
        String batchId = payments.get(0).getBankBatchSeqID();
        Element root = new Element("Document", NS);
        // Attaches the root to a Document; the Document itself is not kept, only the root is
        // serialized below.
        new Document(root);
        Element initn = add(root, "CstmrCdtTrfInitn", null);
        Element grpHdr = add(initn, "GrpHdr", null);
        add(grpHdr, "MsgId", batchId);
        // ISO_LOCAL_DATE_TIME appends fractional seconds when nanos are non-zero, so the first 19
        // characters keep only date and whole seconds, e.g. ...T09:30:15.123 becomes ...T09:30:15.
        add(grpHdr, "CreDtTm", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19));
        add(grpHdr, "NbOfTxs", String.valueOf(payments.size()));
        // Sums all amounts from zero; toPlainString avoids exponent notation, e.g. 100.50 and 20
        // give 120.50. A null amount makes BigDecimal::add throw.
        add(grpHdr, "CtrlSum", payments.stream().map(PaymentInfo::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
        // The initiating party name is looked up for the first payment's account only.
        add(add(grpHdr, "InitgPty", null), "Nm", BankBusinessConfig.getPayCompanyName(payments.get(0).getAccNo()));
        for (PaymentInfo info : payments) {
            // Pay currency wins; the account currency is used only when it is null.
            String currency = info.getPayCurrency() == null ? info.getCurrency() : info.getPayCurrency();
            Element pmtInf = add(initn, "PmtInf", null);
            // The bank detail number serves as both PmtInfId and EndToEndId, so each block and its
            // one transfer share an id.
            add(pmtInf, "PmtInfId", info.getBankDetailSeqID());
            add(pmtInf, "PmtMtd", "TRF");
            add(add(add(pmtInf, "PmtTpInf", null), "LclInstrm", null), "Prtry", getPaymentMethod());
            add(pmtInf, "ReqdExctnDt", LocalDate.now().toString());
            add(add(pmtInf, "Dbtr", null), "Nm", BankBusinessConfig.getPayCompanyName(info.getAccNo()));
            account(add(pmtInf, "DbtrAcct", null), info.getAccNo());
            add(add(add(pmtInf, "DbtrAgt", null), "FinInstnId", null), "BIC", BankBusinessConfig.getBicCode(info.getAccNo()));
            Element tx = add(pmtInf, "CdtTrfTxInf", null);
            add(add(tx, "PmtId", null), "EndToEndId", info.getBankDetailSeqID());
            // add returns the InstdAmt element itself, so the Ccy attribute lands on it.
            add(add(tx, "Amt", null), "InstdAmt", info.getAmount().toPlainString()).setAttribute("Ccy", currency);
            Element agent = add(add(tx, "CdtrAgt", null), "FinInstnId", null);
            add(agent, "BIC", info.getIncomeSwiftCode());
            add(agent, "Nm", info.getIncomeBankName());
            add(add(tx, "Cdtr", null), "Nm", info.getIncomeAccName());
            account(add(tx, "CdtrAcct", null), info.getIncomeAccNo());
            add(add(tx, "RmtInf", null), "Ustrd", info.getExplanation());
        }
        // For example, TT with batch B001 gives PAIN001_TT_B001.xml.
        String fileName = "PAIN001_" + getPaymentMethod() + "_" + batchId + ".xml";
        OverseaFileProcessor.upload(fileName, JDomUtils.root2String(root, "UTF-8"));
        // Only SUBMITED, never SUCCESS: the outcome is left to QueryPayImpl, the class named by
        // defaultQueryClass.
        EBGBusinessUtils.setPaymentState(payments, PaymentState.SUBMITED, ResManager.loadKDString("付款文件已上传，等待银行处理。",
                "Pain001PayImpl_0", "ebg-aqap-banks-scbsg-h2h"), "", fileName);
        return new EBBankPayResponse(payments);
    }

    /**
     * Returns the new child so calls can nest: add(add(p, "A", null), "B", "v") yields
     * <A><B>v</B></A> under p.
     */
    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name, NS);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    /**
     * Writes the account number as Id/Othr/Id, the shape used for both debtor and creditor
     * accounts.
     */
    private static void account(Element acct, String accNo) {
        add(add(add(acct, "Id", null), "Othr", null), "Id", accNo);
    }

    @Override
    public boolean match(PaymentInfo info) {
        // Case-insensitive, so a payment method of "tt" matches the TT service.
        return getPaymentMethod().equalsIgnoreCase(info.getPaymentMethod());
    }

    @Override
    public int getBatchSize() {
        // Batch size handed to the framework; each batch doBiz receives becomes one file.
        return 100;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "pain.001";
    }

    @Override
    public String getBizDesc() {
        return getPaymentMethod();
    }
}
