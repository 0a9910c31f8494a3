/*
 * Submits same-bank payments that come more than one to a batch to the bank under business code
 * IBBF02. match decides which payments qualify. pack writes their details to a file, uploads it
 * through ABC_DCFileUtil and only then builds the batch request that names that file. parse hands
 * the bank's reply to SalaryParser. Because the upload must finish before the request string is
 * returned, a failed upload never yields a request. Status checks for these batches go through
 * InnerQueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner;

import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.BatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryParser;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ABC_DCFileUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Describe：批量平台批量汇兑（IBBF02）
 *
 */
public class InnerPayImpl extends AbstractPayImpl implements IPay {

    EBGLogger log = EBGLogger.getInstance().getLogger(InnerPayImpl.class);

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return InnerQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "Alex Doe";
    }

    @Override
    public String getBizCode() {
        return "IBBF02";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量平台批量汇兑（IBBF02）","InnerPayImpl_0","ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Four alternatives, each needing more than one payment, batch conversion switched on in
        // BankBusinessConfig and a same-bank payee. They are: salary sub-type and not merged;
        // plain pay flagged as salary, not merged and not a group account-pool transfer; plain pay
        // to an individual; or plain pay that is not a transfer, not salary, not to an individual
        // and not a pool transfer. For example, sub-type pay, an individual payee, same bank,
        // three payments and batching on gives true through the third case, whatever the merge
        // flag.
        if (("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())
                && paymentInfo.is2SameBank()
                && !paymentInfo.is2Merge()
                && paymentInfo.getTotalCount() > 1 && BankBusinessConfig.isTrans2Batch())
                ||
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                        && !BankBusinessConfig.isGroupAcntPoolTransfer(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo())
                        && UseConvertor.isSalary(paymentInfo)
                        && paymentInfo.is2SameBank()
                        && !paymentInfo.is2Merge()
                        && paymentInfo.getTotalCount() > 1 && BankBusinessConfig.isTrans2Batch())
                ||
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                        && paymentInfo.is2Individual()
                        && paymentInfo.is2SameBank()
                        && paymentInfo.getTotalCount() > 1 && BankBusinessConfig.isTrans2Batch())
                ||
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                        && !BankBusinessConfig.isGroupAcntPoolTransfer(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo())
                        && !UseConvertor.isTransfer(paymentInfo)
                        && !UseConvertor.isSalary(paymentInfo)
                        && !paymentInfo.is2Individual()
                        && paymentInfo.getTotalCount() > 1 && BankBusinessConfig.isTrans2Batch() && paymentInfo.is2SameBank()
                )
        ) {
            return true;
        }

        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Assumes the request holds at least one payment; an empty array throws here.
        PaymentInfo firstPaymentInfo = paymentInfos[0];
        String reqSeqId = request.getHeader().getBizSeqID();
        // The first payment's bank batch sequence ID names the uploaded file and is passed again
        // to packBatchPayString, which ties the request message to that file.
        String fileName = firstPaymentInfo.getBankBatchSeqId();
        String fileContent = BatchPayPacker.packUploadFile(paymentInfos,"IBBF02");
        try {
            log.info("支付请求文件上传开始:文件名=" + fileName + "");
            new ABC_DCFileUtil().uploadFile(fileName, fileContent, reqSeqId);
            log.info("支付请求文件上传成功." + "文件内容：");
            log.info(fileContent);
        } catch (Exception e) {
            // Any upload error is rethrown as a service exception carrying the file name, so
            // packing stops and no request string is produced.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("生成支付请求文件上传文件:%1$s失败。","InnerPayImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), fileName), e);
        }
        return BatchPayPacker.packBatchPayString(paymentInfos, "IBBF02", fileName);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // Nothing is taken from a return value of parsePay; the response wraps the request's own
        // payment list, so any results must be held on those same payment objects.
        new SalaryParser().parsePay(request.getPaymentInfoAsArray(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

}
