/*
 * Answers a status query for a financing-purchase batch by loading the batch's stored records,
 * possibly starting an asynchronous bank query to refresh them, and converting the records into
 * the response. Records are found by batch sequence id, and a key of customer id plus batch id is
 * checked with CacheQueryFinancingStorage; when it is reported as a repeat, no refresh is started.
 * Batches still submitting more than 20 minutes after submission are marked unknown before a
 * refresh starts, and packaged, successful or failed batches are not queried again.
 * mappingCurrency then rewrites each detail's currency to its business mapping.
 */
package kd.ebg.aqap.business.financing;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.cache.CacheQueryFinancingStorage;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequestBody;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

public class QueryBuyFinancingMethod implements EBServiceMethod<QueryBuyFinancingRequest, QueryBuyFinancingResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBuyFinancingMethod.class);

    @Override
    public QueryBuyFinancingResponse mappingCurrency(QueryBuyFinancingResponse response) {
        if (response.getBody() != null){
            List<BuyFinancingResponseDetail> list = response.getBody().getDetails();
            Map<String, String> currencyMap = new HashMap<>(16);
            if (CollectionUtil.isNotEmpty(list)) {
                list.stream().forEach(item -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency(), currencyMap);
                    item.setCurrency(currency);
                });
            }
        }
        return response;
    }

    @Override
    public QueryBuyFinancingResponse executeClientRequest(QueryBuyFinancingRequest request, EBContext ebContext) throws MalformedURLException {
        QueryBuyFinancingRequestBody body = request.getBody();

        String batchSeqId = body.getBatchSeqId();
        // A blank batch id fails with IllegalArgumentException before any storage access.
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqId), MultiLang.getBatchNotEmptyTip());
        logger.info("获取到批次流水号{}", batchSeqId);
        FinancingService service = FinancingService.getInstance();
        List<FinancingInfo> infos = service.selectByBatchSeqID(batchSeqId);
        // An unknown batch ends the call with a pre-check error instead of an empty result.
        if (infos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknow_batch", String.format(
                    ResManager.loadKDString("查无批次号%s。", "QueryBuyFinancingMethod_1", "ebg-aqap-business", new Object[0]), batchSeqId));
        }

        String customId = request.getHeader().getCustomId();
        // For example, customer C1 and batch B9 give key C1_B9, so equal batch ids from different
        // customers are tracked apart.
        String key = customId + "_" + batchSeqId;

        EBContext.initParameter();;
        if (!CacheQueryFinancingStorage.checkRepeat(key)){
            //判断是否超过一段时间，未查询到状态，则置为未知
            try {
                // A single record still in SUBMITTING is enough to treat the whole batch as
                // submitting.
                boolean isHasSubmmting = infos.stream()
                        .anyMatch(info -> info.getStatus().intValue() == FinancingState.SUBMITTING.getId());
                if (isHasSubmmting) {
                    // Only the first record's submit-success time is used to age the whole batch.
                    LocalDateTime submitSuccessTime = infos.get(0).getSubmitSuccessTime();
                    //当前时间
                    Duration duration = Duration.between(submitSuccessTime, LocalDateTime.now());
                    long minutes = duration.toMinutes();
                    // toMinutes truncates, so 20 minutes 59 seconds still counts as 20 and leaves
                    // the batch as it is; from 21 minutes the batch is marked unknown.
                    if (minutes > 20) {
                        //将此批次的状态变为未知
                        for (FinancingInfo financingInfo : infos) {
                            financingInfo.setStatus(FinancingState.UNKNOWN.getId());
                            financingInfo.setStatusName(FinancingState.UNKNOWN.getEnName());
                            financingInfo.setStatusMsg(FinancingState.UNKNOWN.getCnName());
                        }
                        BankFinancingRequest bankFinancingRequest = FinancingConvert.getBankFinancingRequest(infos, request.getHeader().getBizType());
                        FinancingUtil.asyncQuery(infos, bankFinancingRequest);
                    }
                } else if (infos.get(0).getStatus().intValue() == FinancingState.PACKAGED.getId() ||
                        infos.get(0).getStatus().intValue() == FinancingState.SUCCESS.getId()  ||
                        infos.get(0).getStatus().intValue() == FinancingState.FAIL.getId()) {
                    //无需查询
                } else {
                    //其余状态异步向银行查询
                    BankFinancingRequest bankFinancingRequest = FinancingConvert.getBankFinancingRequest(infos, request.getHeader().getBizType());
                    FinancingUtil.asyncQuery(infos, bankFinancingRequest);
                }
            }catch (Exception e){
                logger.info("method查询理财相关交易状态失败", e.getMessage());
            }
        }else{
            logger.info("当前批次已经存在同步查询的请求，本次查询请求不生效");
        }
        // Built from the records as loaded here, including any UNKNOWN marking above, not from the
        // result of the asynchronous query.
        QueryBuyFinancingResponse result = FinancingConvert.convertToResponse(infos, request);

        return result;
    }

    /**
     * Returns true, so account-number checking applies to this business.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.QUERY_BUY_FINANCING.name();
    }
}
