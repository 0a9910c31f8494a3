/*
 * Packs a Shanghai same-bank salary batch in two steps. First the records are written into an
 * upload file of layout IBBF02 and sent to the front-end machine. Only then is the SH04 batch
 * message built that names that file. Whatever is not overridden here comes from InnerPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.BatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * The Shanghai branch's batch payment to its own accounts (SH04), chosen by the bank setting
 * abc_dc_isShangHaiPaybatch: the records go in a file of the batch platform's same-bank layout.
 */
public class ShBatchPayImpl extends InnerPayImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return ShBatchQueryPayImpl.class;
    }

    @Override
    public String getBizCode() {
        return "SH04";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("上海农行批量代发（SH04）", "ShBatchPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // All of these must hold: the setting is on, the payees are at the same bank, and the
        // payment is merged into a batch. It must also be salary, either by sub-business type
        // "pay_for_salary" in any case or by UseConvertor.isSalary.
        return BankBusinessConfig.isShangHaiPaybatch() && paymentInfo.is2SameBank() && paymentInfo.is2Merge()
                && ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || UseConvertor.isSalary(paymentInfo));
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The file name comes from the first payment's bank batch sequence, and the same name goes
        // into the batch message.
        String fileName = paymentInfos[0].getBankBatchSeqId();
        String fileContent = BatchPayPacker.packUploadFile(paymentInfos, "IBBF02");
        // The upload runs inside pack, before any message exists; if it throws, pack throws and no
        // SH04 message is returned.
        new ABC_DCFileUtil().uploadFile(fileName, fileContent, request.getHeader().getBizSeqID());
        return BatchPayPacker.packBatchPayString(paymentInfos, getBizCode(), fileName);
    }
}
