/*
 * Groups a batch's pending payments by bank batch id and queries each group through its bank
 * plug-in. Each group is sent in parts no larger than the plug-in's batch size while that bank
 * login's access is held, and each answer is saved as it comes. A failing group is logged and
 * skipped, so the other groups are still queried. The reply is read fresh from storage after the
 * linked next steps run.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayStepHelper;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 付款状态查询：批次中银行处理中或未确认的付款，按银行批次交给银行插件的 IQueryPay 查询并保存结果；
 * 联动支付的一步有了最终状态时，接着发起下一步。
 */
public class QueryPayMethod implements EBServiceMethod<QueryPayRequest, QueryPayResponse> {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayMethod.class);

    @Override
    public QueryPayResponse executeClientRequest(QueryPayRequest request, EBContext context) {
        AccessUtils.checkQueryAllowed(context);
        Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
        String batchSeqID = request.getBody().getBatchSeqId();
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        PaymentInfoService service = PaymentInfoService.getInstance();
        List<PaymentInfo> paymentInfos = service.selectByBatchSeqID(batchSeqID);
        // An unknown batchSeqID fails with IllegalStateException before anything is queried.
        Preconditions.checkState(!paymentInfos.isEmpty(),
                ResManager.loadKDString("batchSeqID 不存在。", "QueryPayMethod_0", "ebg-aqap-business", new Object[0]));

        // Insertion order keeps the bank batches in the order their first payment was read; a null
        // bank batch id is a valid key here, so payments without one form a single group.
        Map<String, List<PaymentInfo>> bankBatches = new LinkedHashMap<>(16);
        List<PaymentInfo> queried = Lists.newArrayList();
        for (PaymentInfo info : paymentInfos) {
            Integer status = info.getStatus();
            // Only payments that are submitted or in an unknown state are asked about; payments in
            // any other state are returned as they are stored.
            if (Objects.equals(status, PaymentState.SUBMITED.getId()) || Objects.equals(status, PaymentState.UNKNOWN.getId())) {
                bankBatches.computeIfAbsent(info.getBankBatchSeqID(), k -> Lists.newArrayList()).add(info);
            }
        }
        for (List<PaymentInfo> bankBatch : bankBatches.values()) {
            // The first payment of a group stands for the whole group: its bank version, login and
            // query class choose the plug-in and the access.
            PaymentInfo first = bankBatch.get(0);
            IQueryPay queryPay = BankBundleManager.getInstance()
                    .getImplByClassName(first.getBankVersionID(), IQueryPay.class, first.getQueryImplClassName());
            // Lists.partition rejects a size below 1, so a plug-in that reports 0 or less is
            // queried one payment at a time; with 5 payments and a size of 2, the parts hold 2, 2
            // and 1.
            int batchSize = Math.max(1, queryPay.getBatchSize());
            EBContext.initParameter(first.getBankVersionID(), first.getBankLoginID());
            FEPAccess access = null;
            try {
                access = FEPAccessUtil.access(first.getBankVersionID(), first.getBankLoginID());
                for (List<PaymentInfo> part : Lists.partition(bankBatch, batchSize)) {
                    EBBankPayResponse response = queryPay.queryPay(PaymentUtil.prepareBankPayRequest(part));
                    if (response != null && response.getPaymentInfos() != null) {
                        // Each part is saved as soon as it is answered, so parts finished before a
                        // failure stay saved.
                        service.save(response.getPaymentInfos());
                        queried.addAll(response.getPaymentInfos());
                    }
                }
            } catch (RuntimeException e) {
                logger.error("付款状态查询出现异常", e);
            } finally {
                // The access is released in finally, so the bank login's access is given back
                // whether the query succeeded or not.
                FEPAccessUtil.release(access);
            }
        }
        // steps of link payments that the query found final are followed by their next step
        LinkPayStepHelper.doNextStep(queried);
        // Reading the batch again returns the states as saved, including those of payments that
        // were not pending.
        return PaymentConvert.convertToResponse(service.selectByBatchSeqID(batchSeqID), request);
    }

    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return BizName.QUERY_PAY.name();
    }
}
