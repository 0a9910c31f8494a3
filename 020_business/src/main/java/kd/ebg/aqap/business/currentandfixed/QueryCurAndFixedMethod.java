/*
 * Answers a status query for a current-and-fixed batch from its stored records and may start an
 * asynchronous bank query to refresh them. After the sub business type is checked and the records
 * are loaded by batch id, CacheQueryCafStorage, keyed by custom id plus batch id, decides whether
 * a refresh may start. The response is converted from the loaded records straight away. It
 * therefore shows stored or locally adjusted statuses, not the result of the refresh just started.
 */
package kd.ebg.aqap.business.currentandfixed;

import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.cache.CacheQueryCafStorage;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedReqBody;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedResponse;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;

import org.slf4j.MDC;

public class QueryCurAndFixedMethod implements EBServiceMethod<QueryCurAndFixedRequest,QueryCurAndFixedResponse> {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedMethod.class);

    @Override
    public QueryCurAndFixedResponse executeClientRequest(QueryCurAndFixedRequest queryCurAndFixedRequest, EBContext ebContext) throws MalformedURLException {
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        BankCurAndFixedRequest bankCurAndFixedRequest = new BankCurAndFixedRequest();
        QueryCurAndFixedReqBody body = queryCurAndFixedRequest.getBody();
        EBHeader header = queryCurAndFixedRequest.getHeader();
        // An unsupported sub business type fails with IllegalArgumentException before any lookup.
        Preconditions.checkArgument(QueryCurAndFixedBizType.isExistBiz(header.getSubBizType()),ResManager.loadKDString("不支持的业务类型。", "QueryCurAndFixedMethod_0", "ebg-aqap-business", new Object[0]));
        BankHeader bankHeader = new BankHeader();
        bankHeader.setSubBizType(header.getSubBizType());
        bankCurAndFixedRequest.setHeader(bankHeader);
        String batchSeqId = body.getBatchSeqId();
        logger.info("获取到批次流水号{}", batchSeqId);
        bankCurAndFixedRequest.setBatchBizNo(batchSeqId);
        bankCurAndFixedRequest.setBatchSeqId(body.getDetailSeqID());
        CurAndFixedService service = CurAndFixedService.getInstance();
        List<CurAndFixedInfo> curAndFixedInfos = service.selectByBatchSeqID(batchSeqId);
        // An unknown batch id ends the query with a pre-check exception under the code
        // unknow_batch.
        if(curAndFixedInfos.isEmpty()){
            throw EBExceiptionUtil.preCheckException("unknow_batch", String.format(ResManager.loadKDString("查无批次号%s。", "QueryCurAndFixedMethod_2", "ebg-aqap-business", new Object[0]),batchSeqId));
        }
        String customId = queryCurAndFixedRequest.getHeader().getCustomId();
        // No separator is used here; for example, C1 and B9 give "C1B9".
        String key = customId + batchSeqId;
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        // The wrapper holds the same list, so status changes made below appear in the returned
        // response.
        ebBankCurAndFixedResponse.setDetails(curAndFixedInfos);
        EBContext.initParameter();

        if(!CacheQueryCafStorage.checkRepeat(key)){
            try {
                // If any record is SUBMITTING, elapsed time is measured from the first record's
                // submit success time. toMinutes truncates, so 20m59s counts as 20 and does
                // nothing. Past 20 whole minutes, every record is marked UNKNOWN and a bank query
                // is started.
                boolean isHasSubmmting = curAndFixedInfos.stream().anyMatch(info -> info.getStatus() == CurAndFixedState.SUBMITTING.getId());
                if (isHasSubmmting) {
                    LocalDateTime submitSuccessTime = curAndFixedInfos.get(0).getSubmitSuccessTime();
                    Duration duration = Duration.between(submitSuccessTime,LocalDateTime.now());
                    long minutes = duration.toMinutes();
                    if (minutes > 20) {
                        curAndFixedInfos.forEach(curAndFixedInfo -> {
                            curAndFixedInfo.setStatus(CurAndFixedState.UNKNOWN.getId());
                            curAndFixedInfo.setStatusName(CurAndFixedState.UNKNOWN.getEnName());
                            curAndFixedInfo.setStatusMsg(CurAndFixedState.UNKNOWN.getCnName());
                        });
                        Set<List<CurAndFixedInfo>> lists = CAFUtil.packageCafQuery(curAndFixedInfos);
                        CAFUtil.asyncQuery(lists, queryCurAndFixedRequest);
                    }
                } else if (!(curAndFixedInfos.get(0).getStatus() == CurAndFixedState.PACKAGED.getId() ||
                        curAndFixedInfos.get(0).getStatus() == CurAndFixedState.SUCCESS.getId() ||
                        curAndFixedInfos.get(0).getStatus() == CurAndFixedState.FAIL.getId())) {
                    Set<List<CurAndFixedInfo>> lists = CAFUtil.packageCafQuery(curAndFixedInfos);
                    CAFUtil.asyncQuery(lists, queryCurAndFixedRequest);
                }
            }catch (Exception e){
                logger.info("method查询定活相关交易状态失败{}", e.getMessage());
            }
        }else {
            logger.info("当前批次已经存在同步查询的请求，本次查询请求不生效");
        }
        // Converts the loaded, possibly UNKNOWN-marked records into the client response.
        QueryCurAndFixedResponse currentAndFixedResponse = CurAndFixedConvert.convertQuery(ebBankCurAndFixedResponse);
        return currentAndFixedResponse;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "QueryCurAndFixed";
    }
}
