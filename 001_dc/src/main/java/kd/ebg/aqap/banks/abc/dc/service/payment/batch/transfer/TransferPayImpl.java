/*
 * Sends a cross-bank batch through the batch platform. pack writes the payments into an upload
 * file in the IBBF01 layout, uploads it, and then builds the batch message naming that file.
 * Parsing is inherited from InnerPayImpl, and results are queried through TransferQueryPayImpl.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.transfer;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.BatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ABC_DCFileUtil;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Several single payments to other banks sent as one batch of the batch platform (IBBF01): the
 * message is that of the same-bank batch, the file (IBBF01 layout) also names the payees' banks.
 */
public class TransferPayImpl extends InnerPayImpl {

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return TransferQueryPayImpl.class;
    }

    @Override
    public String getBizCode() {
        return "IBBF01";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量平台跨行批量汇兑（IBBF01）", "TransferPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The same name is given to the upload and to the message, so the bank's message points at
        // the file just sent.
        String fileName = paymentInfos[0].getBankBatchSeqId();
        String fileContent = BatchPayPacker.packUploadFile(paymentInfos, getBizCode());
        // The upload runs inside pack, before the message text is built.
        new ABC_DCFileUtil().uploadFile(fileName, fileContent, request.getHeader().getBizSeqID());
        return BatchPayPacker.packBatchPayString(paymentInfos, getBizCode(), fileName);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matches only when the payee is at another bank, the payment's total count is above one
        // (a count of 1 never matches), and isTrans2Batch() is on.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2SameBank()
                && paymentInfo.getTotalCount() > 1 && BankBusinessConfig.isTrans2Batch();
    }
}
