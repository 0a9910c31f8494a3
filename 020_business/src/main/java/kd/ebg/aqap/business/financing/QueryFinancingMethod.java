/*
 * Serves a paged list of financing products for one front-end login: it checks the request,
 * resolves the login by login id and customer id, decides whether to refresh from the bank, and
 * then reads the page from the local detail table in every case. A bank refresh runs when a
 * product code is given, when the caller sets the query-from-bank flag, or when the detail service
 * finds no record for that bank version dated today. The refresh calls the IQueryFinancing
 * implementation for the bank version while holding FEP access, stores the results with ISO
 * currencies, and saves a sync date only for unfiltered queries. MDC fields tag log lines as
 * belonging to the process or the bank phase.
 */
package kd.ebg.aqap.business.financing;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.atomic.IQueryFinancing;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequestBody;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingResponse;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingResponseBody;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.FinancingDetailService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.repository.FinancingSyncRecordRespository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;
import org.springframework.util.CollectionUtils;

/**
 * 理财列表查询
 */
public class QueryFinancingMethod implements EBServiceMethod<QueryFinancingRequest, QueryFinancingResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingMethod.class);
    /**
     * Both services are fetched from the Spring context when the instance is constructed, so the
     * context must be ready by then.
     */
    private FinancingDetailService financingDetailService = SpringContextUtil.getBean(FinancingDetailService.class);
    private BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);

    @Override
    public QueryFinancingResponse mappingCurrency(QueryFinancingResponse response) {
        if (response.getBody() != null){
            List<FinancingProductDetail> list = response.getBody().getDetails();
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
    public QueryFinancingResponse executeClientRequest(QueryFinancingRequest request, EBContext ebContext) {
        // Header and body are checked first because every later step reads them; the login id only
        // has to be non-null, so an empty string passes.
        Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
        Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
        QueryFinancingRequestBody body = request.getBody();
        Preconditions.checkArgument(Objects.nonNull(body.getBankLoginID()),
                ResManager.loadKDString("前置机编号不能为空。", "QueryFinancingMethod_0", "ebg-aqap-business", new Object[0]));
        // The login is looked up by both login id and the caller's customer id, and no match ends
        // the call with IllegalArgumentException.
        BankLogin bankLoginInfo = bankLoginRepository.findEnableByBankLoginIdAndCustomId(body.getBankLoginID(), request.getHeader().getCustomId());
        if (bankLoginInfo == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("当前前置机不存在或已删除。", "QueryFinancingMethod_1", "ebg-aqap-business", new Object[0]));
        }
        // The bank version comes from the stored login and overwrites any value the caller sent;
        // the context and MDC below read it back from the body.
        body.setBankVersionID(bankLoginInfo.getBankVersionId());
        ebContext.setBankLoginID(request.getBody().getBankLoginID());
        ebContext.setBankVersionID(request.getBody().getBankVersionID());
        // Clearing first removes business MDC keys left on this thread by an earlier request
        // before the context values and the process-phase tag are added.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(ebContext);
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", request.getBody().getBankVersionID());
        logger.infoIndex("进入理财方法,{}", ebContext.getBizSeqID());
        boolean queryFromBank = body.isQueryFromBank();
        logger.info("查询银行{}的理财信息", bankLoginInfo.getBankVersionId());
        //如果产品编号不为空或者查询最新从银行查询标志位开启，则联查银行
        if (StringUtils.isNotEmpty(body.getProductCode()) || queryFromBank) {
            queryFromBank(request);
        } else {
            //如果数据库存在数据并且同步日期为查询当天，则不查询银行
            if (!financingDetailService.exitsFinancingRecord(bankLoginInfo.getBankVersionId(), LocalDate.now())) {
                queryFromBank(request);
            }
        }
        //从表中查询数据并返回
        Page<FinancingProductDetail> page = financingDetailService.getFinancingProductDetailPage(bankLoginInfo.getBankVersionId(), request.getBody().getBankLoginID(), body.getProductCode(), body.getPageNum(), body.getPageSize());
        QueryFinancingResponseBody result = new QueryFinancingResponseBody();
        result.setDetails(page.getContent());
        result.setLastPage(page.isLast());
        // The total is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
        result.setTotalCount((int) page.getTotalElements());
        result.setPageSize(page.getSize());
        result.setPageNum(page.getNumber());
        QueryFinancingResponse response = new QueryFinancingResponse();
        response.setBody(result);
        return response;
    }

    /**
     * Converts the request, picks the implementation for the bank version, calls it under FEP
     * access, then stores the details and, for unfiltered queries, the sync date.
     */
    private EBBankQueryFinancingDetailResponse queryFromBank(QueryFinancingRequest request) {
        logger.info("联查银行，产品编号为{}", request.getBody().getProductCode());
        //调用银行接口查询
        BankQueryFinancingDetailRequest bankRequest = FinancingConvert.convert(request);
        String bankVersionID = request.getBody().getBankVersionID();
        IQueryFinancing queryFinancing = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryFinancing.class, bankRequest);
        FEPAccess access = null;
        EBBankQueryFinancingDetailResponse response;
        // Context parameters for the bank version and login are set before access is taken and the
        // bank is called.
        EBContext.initParameter(bankVersionID, request.getBody().getBankLoginID());
        try {
            access = FEPAccessUtil.access(bankVersionID, request.getBody().getBankLoginID());
            MDC.put("bussiness_type", "bussiness_bank");
            response = queryFinancing.queryFinancing(bankRequest);
        } catch (Exception ex) {
            logger.error("查询理财列表报错：", ex);
            // Any bank error is logged and rethrown as a service exception, which ends
            // executeClientRequest before the table is read.
            throw EBExceiptionUtil.serviceException(ex);
        } finally {
            // The finally block restores the process-phase tag and releases access whether the
            // call returned or threw.
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }
        logger.info("联查到{}条理财记录", response.getDetails().size());
        //存储进数据库
        dealResponse(response.getDetails(), StringUtils.isNotEmpty(request.getBody().getProductCode()));
        //只有全部理财信息更新才需要更新时间
        if (StringUtils.isEmpty(request.getBody().getProductCode())) {
            // Saved under the bank version and customer id with today's date.
            FinancingSyncRecordRespository financingSyncRecordRespository = SpringContextUtil.getBean(FinancingSyncRecordRespository.class);
            financingSyncRecordRespository.save(bankRequest.getBankVersionID(), request.getHeader().getCustomId(), LocalDate.now());
        }
        return response;
    }

    public boolean needCheckAccNo() {
        // Returns false, so no account-number check applies; the list is keyed by login.
        return false;
    }

    public String bizName() {
        return BizName.QUERY_FINANCING.name();
    }

    private void dealResponse(List<FinancingProductDetail> details, boolean isSearchByProductCode) {
        // A null or empty list stores nothing.
        if (!CollectionUtils.isEmpty(details)) {
            //转换为ISO币种
            //银行币种 -> ISO币种
            Map<String, String> currencyMap = new HashMap<>(16);
            for (FinancingProductDetail detail : details) {
                String bankCurrency = detail.getCurrency();
                // Each distinct bank currency is converted to ISO only once; for example, ten
                // details in the same bank currency trigger one conversion.
                if (!currencyMap.containsKey(bankCurrency)) {
                    currencyMap.put(bankCurrency, CurrencyUtils.convert2Iso(bankCurrency));
                }
                String currency = currencyMap.get(bankCurrency);
                // When the conversion is empty, the bank's own currency code is kept.
                if (StringUtils.isNotEmpty(currency)) {
                    detail.setCurrency(currency);
                }
            }
            FinancingDetailService financingDetailService = SpringContextUtil.getBean(FinancingDetailService.class);
            // Stores all converted details in one call to insertOrUpdate.
            financingDetailService.insertOrUpdate(details, isSearchByProductCode);
        }
    }
}
