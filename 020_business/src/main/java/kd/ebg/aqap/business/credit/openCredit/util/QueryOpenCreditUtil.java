/*
 * Selects open-credit details whose bank outcome is still pending, groups them by bank batch, and
 * submits one BankQueryOpenCreditTask for each group to the query thread pool. setOfPay filters
 * and groups the details and records the full batch size on each one. async then builds a request
 * and logging context for each group, passing forceQuery through. The header is assembled as in
 * OpenCreditUtil, except for the client name.
 */
package kd.ebg.aqap.business.credit.openCredit.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.credit.openCredit.Task.BankQueryOpenCreditTask;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

import net.sf.json.JSONObject;

public class QueryOpenCreditUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryOpenCreditUtil.class);

    /**
     * Batch sizes are counted over all details, including those filtered out. If batch B has three
     * details, with one SUBMITED and two final, the returned group holds one detail whose
     * bankBatchCount is 3.
     */
    public static Set<List<OpenCreditDetail>> setOfPay(List<OpenCreditDetail> infos) {
        Map<String, List<OpenCreditDetail>> map = Maps.newHashMap();
        //统计每个批次的明细数量
        Map<String, Long> countMap = infos.stream().collect(Collectors.groupingBy(OpenCreditDetail::getBankBatchSeqId, Collectors.counting()));
        // Only SUBMITED, UNKNOWN and SUBMITTING details are queried; a null status throws on
        // intValue.
        List<OpenCreditDetail> toQuery = infos.stream().filter(info -> (info.getStatus().intValue() == PaymentState.SUBMITED.getId()
                || info.getStatus().intValue() == PaymentState.UNKNOWN.getId()
                || info.getStatus().intValue() == PaymentState.SUBMITTING.getId())).collect(Collectors.toList());
        for (OpenCreditDetail info : toQuery) {
            String bankBatchSeqId = info.getBankBatchSeqId();
            Long count = countMap.get(bankBatchSeqId);
            info.setBankBatchCount(count.intValue());
            if (map.containsKey(bankBatchSeqId)) {
                map.get(bankBatchSeqId).add(info);
            } else {
                map.put(bankBatchSeqId, Lists.newArrayList());
                map.get(bankBatchSeqId).add(info);
            }
        }
        // Each list holds one bank batch and is never empty; the set does not fix the order of the
        // groups.
        return Sets.newHashSet(map.values());
    }

    /**
     * Unlike OpenCreditUtil.async, an empty loggerBankNo has no fallback here and stays empty in
     * every context.
     */
    public static void async(Set<List<OpenCreditDetail>> set, EBRequest request, BankAcnt acnt, String forceQuery) {
        String extDate = request.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }

        for (List<OpenCreditDetail> infos : set) {
            //获取bank请求的通用请求对象
            BankOpenCreditDetailRequest openCreditDetailRequest = getQueryOpenCreditRequest(infos, acnt);
            //用于获取版本号和批次号
            OpenCreditDetail openCreditDetail = infos.get(0);

            String bankVersion = openCreditDetail.getBankVersionID();
            // This business name tags the context, while the header keeps the detail's own bizType
            // and subBizType.
            String bizType = "openCreditQuery";
            String customerId = acnt.getCustomID();
            String batchSeqId = openCreditDetail.getBatchSeqId();
            String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(request.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(request.getHeader().getLogBizSeqID());
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(logRequestSeqId)
                    .logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(openCreditDetail.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .build();

            // The customer ID and this login ID pick the query pool, which is separate from the
            // pool used to submit open-credit batches.
            String bankLoginId = openCreditDetailRequest.getHeader().getAcnt().getBankLoginId();

            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            openCreditDetailRequest.setBankBatchSeqID(bankBatchSeqID);
            // forceQuery is passed to the task unchanged, without being checked.
            openCreditDetailRequest.setForceQuery(forceQuery);
            openCreditDetailRequest.setDetails(infos);
            openCreditDetailRequest.setTotalCount(infos.size());
            context.setBankAcnt(acnt);
            EBThreadPools.getQueryCreditThreadPool(customerId, bankLoginId).submit(new BankQueryOpenCreditTask(openCreditDetailRequest, context));
        }
    }

    /**
     * Unlike the submit request, no total amount is set; an empty list throws at get(0).
     */
    private static BankOpenCreditDetailRequest getQueryOpenCreditRequest(List<OpenCreditDetail> infos, BankAcnt bankAcnt) {
        BankOpenCreditDetailRequest request = new BankOpenCreditDetailRequest();

        String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
        request.setBankBatchSeqID(bankBatchSeqID);
        request.setDetails(infos);
        request.setTotalCount(infos.size());
        request.setHeader(getHeader(infos.get(0), bankAcnt));
        return request;
    }

    /**
     * Builds the same header fields as in the submit path, with a fresh request sequence and the
     * current millisecond time as the log request ID.
     */
    private static BankHeader getHeader(OpenCreditDetail info, BankAcnt bankAcnt) {
        BankHeader header = new BankHeader();
        BankAcnt acnt = bankAcnt;
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());

        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankQueryOpenCreditTask");
        header.setClientVersion("1.0");
        return header;
    }

}
