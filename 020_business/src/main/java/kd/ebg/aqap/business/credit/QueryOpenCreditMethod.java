/*
 * Answers a letter-of-credit status query from the stored details of one batch. It checks query
 * access, loads the details by batch sequence id and rejects an unknown batch. It then hands the
 * details selected by QueryOpenCreditUtil.setOfPay to an asynchronous bank query, with the
 * caller's account and force-query flag, and builds the response from the stored details.
 */
package kd.ebg.aqap.business.credit;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.openCredit.util.OpenCreditConvert;
import kd.ebg.aqap.business.credit.openCredit.util.QueryOpenCreditUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit.QueryOpenCreditRequest;
import kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit.QueryOpenCreditResponse;
import kd.ebg.aqap.common.framework.services.OpenCreditService;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * 开证结果查询：返回批次的已存状态，并把已提交银行、结果未定的明细交给银行同步。
 */
public class QueryOpenCreditMethod implements EBServiceMethod<QueryOpenCreditRequest, QueryOpenCreditResponse> {

    @Override
    public QueryOpenCreditResponse executeClientRequest(QueryOpenCreditRequest request, EBContext context) {
        AccessUtils.checkQueryAllowed(context);
        String batchSeqId = request.getBody().getBatchSeqId();
        List<OpenCreditDetail> details = OpenCreditService.getInstance().selectByBatchSeqID(batchSeqId);
        // No details means no batch with that id, so it is reported as a pre-check error before
        // any bank call.
        if (details.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("查无批次号%s。",
                    "QueryOpenCreditMethod_0", "ebg-aqap-business"), batchSeqId));
        }
        QueryOpenCreditUtil.async(QueryOpenCreditUtil.setOfPay(details), request, context.getAcnt(),
                request.getBody().getForceQuery());
        // The response is built right after the bank query is handed off and does not wait for it.
        return OpenCreditConvert.convertToQueryResponse(details, request);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryOpenCredit";
    }
}
