/*
 * Sends each non-empty package in turn. For a package, it takes the CachePayStorage mark on the
 * first payment's bank batch number, builds a new EBContext from that payment, prepares a
 * BankPayRequest and runs BankPayTask. A failing package is logged and does not stop the rest. The
 * mark and the thread context are cleared after each package. The optional EBRequest only supplies
 * the log request number.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;
import java.util.Set;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.task.BankPayTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Sends the packages of a payment request to the bank one after another, each under its own bank
 * batch number; a package whose batch is already being sent is skipped.
 */
public class SubmitPayRunnale implements Runnable {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SubmitPayRunnale.class);

    private final Set<List<PaymentInfo>> packages;
    private final EBRequest request;

    public SubmitPayRunnale(Set<List<PaymentInfo>> packages, EBRequest request) {
        this.packages = packages;
        this.request = request;
    }

    @Override
    public void run() {
        if (packages == null) {
            return;
        }
        for (List<PaymentInfo> paymentInfos : packages) {
            if (paymentInfos == null || paymentInfos.isEmpty()) {
                continue;
            }
            // The first payment's bank batch number serves as the package's lock key and is used
            // to build its context.
            String bankBatchSeqID = paymentInfos.get(0).getBankBatchSeqID();
            // True means another submit already holds the mark. The package is skipped before the
            // try block, so its finally never runs and the other submit's mark is not released.
            if (CachePayStorage.checkRepeat(bankBatchSeqID)) {
                logger.info("付款批次{}正在提交中，本次不再提交", bankBatchSeqID);
                continue;
            }
            try {
                EBContext context = buildContext(paymentInfos.get(0));
                EBContext.setContext(context);
                BankPayRequest bankPayRequest = PaymentUtil.prepareBankPayRequest(paymentInfos);
                new BankPayTask(bankPayRequest, context).doBiz();
            } catch (Throwable e) {
                logger.error("付款批次" + bankBatchSeqID + "提交银行出现异常", e);
            } finally {
                // Released even after a failure, so the batch can be submitted again without
                // waiting for the mark to expire.
                CachePayStorage.release(bankBatchSeqID);
                // Clears this thread's context so the next package starts from the context built
                // for it.
                EBContext.destroy();
            }
        }
    }

    private EBContext buildContext(PaymentInfo info) {
        // A new log request number is used unless the request header carries a non-empty one.
        String logRequestSeqID = Sequence.gen18Sequence();
        if (request != null && request.getHeader() != null && StringUtils.isNotEmpty(request.getHeader().getLogRequestSeqID())) {
            logRequestSeqID = request.getHeader().getLogRequestSeqID();
        }
        // Linked payments run under the sub-business name "linkPay", whatever their own sub-type.
        String subBizName = StringUtils.isNotEmpty(info.getLinkpayType()) ? "linkPay" : info.getSubBizType();
        // bizSeqID and the detail and bank logger numbers use the bank batch number. logBizSeqID
        // and loggerBatchNo use the request's batch number. requestSeqID is newly generated for
        // every package.
        return EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(info.getCustomID())
                .bankVersionID(info.getBankVersionID())
                .bankLoginID(info.getBankLoginID())
                .bizName("pay")
                .subBizName(subBizName)
                .bizSeqID(info.getBankBatchSeqID())
                .requestSeqID(Sequence.genSequence())
                .logBizSeqID(info.getBatchSeqID())
                .logRequestSeqID(logRequestSeqID)
                .loggerBatchNo(info.getBatchSeqID())
                .loggerDetailNo(info.getBankBatchSeqID())
                .loggerBankNo(info.getBankBatchSeqID())
                .build();
    }
}
