package kd.ebg.aqap.banks.ocbcsg.dc.services.payment;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbcsg.dc.OcbcSgMetaDataImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.OverseaFileProcessor;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * A package of payments of one method sent as one payment file to the bank's SFTP upload folder.
 * The file is named by the login's prefix, the file type and the bank batch number; it holds a
 * header line "H,batch,method,count,total" and one line per payment "D,bank detail number, payer
 * account,currency,amount,payee account,payee name,payee bank code,payee bank name,explanation".
 * The bank's answer comes later in its acknowledgement and statement files.
 */
public abstract class PayFileImpl implements IPay {

    /**
     * The payment method this service takes (GIRO, TT, IFT or MEPS).
     */
    protected abstract String getPaymentMethod();

    /**
     * The bank's file type: GIROFAST for GIRO and FAST clearing, ALLSWIFT for SWIFT payments.
     */
    protected abstract String getFileType();

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> payments = request.getPaymentInfos();
        // The first payment's batch number names the file and fills the header, so all payments in
        // the package must share it.
        String batchId = payments.get(0).getBankBatchSeqID();
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder lines = new StringBuilder();
        for (PaymentInfo info : payments) {
            total = total.add(info.getAmount());
            // The pay currency wins over the currency, and the SWIFT code over the payee bank
            // code. Each line ends in CRLF.
            lines.append(String.join(",", "D", info.getBankDetailSeqID(), info.getAccNo(),
                    text(info.getPayCurrency() == null ? info.getCurrency() : info.getPayCurrency()), info.getAmount().toPlainString(),
                    text(info.getIncomeAccNo()), text(info.getIncomeAccName()),
                    text(info.getIncomeSwiftCode() == null ? info.getPayeeBankCode() : info.getIncomeSwiftCode()),
                    text(info.getIncomeBankName()), text(info.getExplanation()))).append("\r\n");
        }
        String prefix = RequestContextUtils.getBankParameterValue(OcbcSgMetaDataImpl.pay_file_name);
        // For example, prefix "ABC_", type GIROFAST and batch 123 give "ABC_GIROFAST_123.csv".
        // With no prefix the name starts at the type.
        String fileName = (prefix == null ? "" : prefix) + getFileType() + "_" + batchId + ".csv";
        // toPlainString keeps amounts out of exponent form: a total of 1E+3 is written as 1000.
        String content = String.join(",", "H", batchId, getPaymentMethod(), String.valueOf(payments.size()), total.toPlainString())
                + "\r\n" + lines;
        OverseaFileProcessor.upload(fileName, content);
        // The state is set only after the upload returns, so if upload throws, no state is set
        // here.
        EBGBusinessUtils.setPaymentState(payments, PaymentState.SUBMITED, ResManager.loadKDString("付款文件已上传，等待银行处理。",
                "PayFileImpl_0", "ebg-aqap-banks-ocbcsg-dc"), "", fileName);
        return new EBBankPayResponse(payments);
    }

    private static String text(String value) {
        // Commas and line breaks become spaces, so a value cannot shift columns or start a new
        // line.
        return value == null ? "" : value.replaceAll("[,\r\n]", " ");
    }

    @Override
    public boolean match(PaymentInfo info) {
        // The comparison is case-insensitive, so "giro" matches GIRO.
        return getPaymentMethod().equalsIgnoreCase(info.getPaymentMethod());
    }

    @Override
    public int getBatchSize() {
        // At most 100 payments go into one file.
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
        return getFileType();
    }

    @Override
    public String getBizDesc() {
        return getPaymentMethod();
    }
}
