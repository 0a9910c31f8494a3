/*
 * Takes a client batch for buying financing products, checks it, saves one row per detail and
 * hands the rows to a background bank task, answering at once with the rows' stored state. The
 * checks run in a fixed order: header, body, non-empty details, then a non-blank batch id. A batch
 * id that is already stored is rejected before anything is saved. The two mappingCurrency
 * overloads convert detail currencies to ISO codes on the request and back to business codes on
 * the response. A subclass changes only bizType and bizName to reuse the same flow for
 * redemptions.
 */
package kd.ebg.aqap.business.financing;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequestDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.slf4j.MDC;

/**
 * Service entry point for buying financing products: checks the batch, stores its rows and hands
 * them to the bank asynchronously (BankFinancingTask); the state is asked with queryBuyFinancing.
 */
public class BuyFinancingMethod implements EBServiceMethod<BuyFinancingRequest, QueryBuyFinancingResponse> {

    /**
     * What the task sends: a purchase here, a redemption in RedeemFinancingMethod.
     */
    protected String bizType() {
        // This value becomes the bank header's bizType; FinancingUtil.query picks the purchase
        // status query when that value contains "buy".
        return "buyFinancing";
    }

    @Override
    public BuyFinancingRequest mappingCurrency(BuyFinancingRequest request) {
        Map<String, String> currencyMap = new HashMap<>(16);
        // A null body or detail list skips mapping, and the request is returned unchanged for the
        // later checks to reject.
        if (request.getBody() != null && request.getBody().getDetails() != null) {
            for (BuyFinancingRequestDetail detail : request.getBody().getDetails()) {
                // Each detail's currency is replaced in place, and one map instance is shared by
                // every lookup in the batch.
                detail.setCurrency(MappingCurrencyRepository.getInstance().getISOMappingCurrency(detail.getCurrency(), currencyMap));
            }
        }
        return request;
    }

    @Override
    public QueryBuyFinancingResponse mappingCurrency(QueryBuyFinancingResponse response) {
        Map<String, String> currencyMap = new HashMap<>(16);
        if (response.getBody() != null && response.getBody().getDetails() != null) {
            for (BuyFinancingResponseDetail detail : response.getBody().getDetails()) {
                // On the way out, each detail's currency is mapped back from ISO to the business
                // code.
                detail.setCurrency(MappingCurrencyRepository.getInstance().getBizMappingCurrency(detail.getCurrency(), currencyMap));
            }
        }
        return response;
    }

    @Override
    public QueryBuyFinancingResponse executeClientRequest(BuyFinancingRequest request, EBContext ebContext) {
        // Logging context is reset and tagged as a business process before any check can throw, so
        // failures are logged under this request.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        String batchSeqId;
        try {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()) && !request.getBody().getDetails().isEmpty(),
                    ResManager.loadKDString("明细不能为空", "BuyFinancingMethod_0", "ebg-aqap-business"));
            batchSeqId = request.getBody().getBatchSeqId();
            Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqId), MultiLang.getBatchNotEmptyTip());
        } catch (IllegalArgumentException e) {
            // Preconditions throws IllegalArgumentException; it is rewrapped as a pre-check error
            // with the same message, and the first failing check wins.
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        }
        // Any stored row with this batch id rejects the whole batch as a duplicate, so a
        // resubmitted batch is not saved or sent again.
        if (!FinancingService.getInstance().selectByBatchSeqID(batchSeqId).isEmpty()) {
            throw EBExceiptionUtil.duplicateException(ResManager.loadKDString("batchSeqID 已经存在。", "BuyFinancingMethod_1", "ebg-aqap-business"));
        }
        // Every row is stamped with the bank version of the current context.
        List<FinancingInfo> infos = FinancingConvert.convert(request, ebContext.getBankVersionID());
        // Rows are saved before the task is submitted, so the task and later status queries can
        // find them.
        FinancingUtil.insertAll(infos);
        FinancingUtil.async(infos, bizType(), request);
        // The reply is built from the same rows, so each detail reports PACKAGED; for example, two
        // details give two response details with that status.
        return FinancingConvert.convertToResponse(infos, request.getHeader(), batchSeqId);
    }

    /**
     * This returns true, and RedeemFinancingMethod inherits it unchanged.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * The name matches the atomic meta that FinancingAtomicBizMetaCollectorImpl registers for
     * IBuyFinancing.
     */
    public String bizName() {
        return BizName.BUY_FINANCING.name();
    }
}
