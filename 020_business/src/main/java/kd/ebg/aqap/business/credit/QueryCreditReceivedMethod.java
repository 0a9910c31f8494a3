/*
 * Answers a client query for received letters of credit. executeClientRequest checks query access,
 * resets the logging context, and then takes one of two paths. It uses a codeless route when the
 * bank version has one for the derived business type. Otherwise it uses a bank-specific
 * implementation looked up through BankBundleManager. Both paths hold front-end processor access
 * only around the bank call, build the bank request with buildRequest and normalize the result
 * with buildResponse.
 */
package kd.ebg.aqap.business.credit;

import java.net.MalformedURLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.codeless.CodeLessRouteAqapUtil;
import kd.ebg.aqap.business.credit.queryCredit.QueryCreditTypeUtil;
import kd.ebg.aqap.business.credit.queryCreditReceived.atomic.CodelessCreditReceivedImpl;
import kd.ebg.aqap.business.credit.queryCreditReceived.atomic.ICreditReceived;
import kd.ebg.aqap.business.credit.queryCreditReceived.atomic.ICreditReceivedPretreat;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailResponse;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.credit.CreditReceived;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedRequest;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLessRoute;
import kd.ebg.egf.common.model.codeless.RouteBody;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * Service entry point for the received letter-of-credit query. It converts between the
 * client-facing request and response types and the bank-level detail types.
 */
public class QueryCreditReceivedMethod implements EBServiceMethod<QueryCreditReceivedRequest, QueryCreditReceivedResponse> {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryCreditReceivedMethod.class);

    /**
     * Rewrites each received credit's currency in place to its business mapping and hands one
     * shared map to every lookup in the list. A null body, a null list or an empty list returns
     * the response unchanged. The other methods in this class do not call it.
     */
    public QueryCreditReceivedResponse mappingCurrency(QueryCreditReceivedResponse response){
        if(response.getBody() != null) {
            List<CreditReceived> list = response.getBody().getReceivedCredits();
            Map<String,String> currencyMap = new HashMap<>(16);
            if (CollectionUtil.isNotEmpty(list)){
                list.stream().forEach(item -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency(),currencyMap);
                    item.setCurrency(currency);
                });
            }
        }
        return response;
    }

    public QueryCreditReceivedResponse executeClientRequest(QueryCreditReceivedRequest request,
                                                            EBContext context) throws MalformedURLException {
        // The access check runs before any logging setup, context initialization or routing work.
        AccessUtils.checkQueryAllowed(context);

        // The MDC is cleared and re-initialized so that keys from an earlier request on this
        // thread do not leak into this request's log lines. The business type key marks the
        // processing phase, and the bank calls switch it to the bank phase.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        EBContext.initParameter();

        //无代码路由方案的取值
        String subBizType = request.getHeader().getSubBizType();
        // The sub business type from the client header is turned into the codeless type key. That
        // key, together with the bank version, selects the route.
        String bizType =
                QueryCreditTypeUtil.INSTANCE.convertCodelessType(subBizType);

        String bankVersionId = EBContext.getContext().getBankVersionID();
        CodeLessRoute codeLessRoute = CodeLessRouteAqapUtil.getCodelessRouteCredit(bankVersionId,bizType);

        // A codeless route takes priority, and the custom bank implementation is only used when no
        // codeless route applies.
        if (CodeLessRouteAqapUtil.isCodeless(codeLessRoute)) {
            return doCodelessRoute(request,context,codeLessRoute);
        }else {
            return doCustomBusiness(request,context);
        }
    }

    private QueryCreditReceivedResponse doCodelessRoute(QueryCreditReceivedRequest request,
                                            EBContext context, CodeLessRoute codeLessRoute) {
        // Logs the route number so the log shows which codeless route handled the request.
        log.info("使用无代码路由方案处理业务，路由编号："+codeLessRoute.getNumber());
        CodelessCreditReceivedImpl impl = new CodelessCreditReceivedImpl();

        List<RouteBody> routeBodies = codeLessRoute.getRouteBodies();
        BankQueryCreditReceivedDetailResponse response = null;
        // A route with no bodies is rejected before front-end access is acquired. When there are
        // several bodies, only the first one is passed to doBiz.
        if(routeBodies == null || routeBodies.size() == 0){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务路由结构异常，请检查"
                    , "QueryCreditReceivedMethod_0", "ebg-aqap-business"));

        }
        // Access stays null until it is acquired, so the finally block passes null to release if
        // acquiring access itself threw.
        FEPAccess access = null;
        try {//开始访问前端
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(),context.getBankLoginID());
            response = impl.doBiz(buildRequest(context.getAcnt(),request),routeBodies.get(0));
        }  catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error("信用证查询异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("信用证查询异常,", "QueryCreditReceivedMethod_1",
                    "ebg-aqap-business"), e);
        }finally {
            // Runs on both success and failure, so the front-end access is released and the MDC
            // phase is restored in every case.
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);//end release 前置机
        }
        return buildResponse(response);
    }

    private QueryCreditReceivedResponse doCustomBusiness(QueryCreditReceivedRequest request, EBContext context) {
        FEPAccess access = null;
        ICreditReceived detail = null;
        String bankVersionId = EBContext.getContext().getBankVersionID();
        // The pretreat implementation is resolved by bank version. Its appendData must run before
        // getImplClassName is read, because the order lets the pretreat set the class name that
        // picks the ICreditReceived implementation.
        ICreditReceivedPretreat pretreat = (ICreditReceivedPretreat) BankBundleManager.getInstance().getImpl(bankVersionId, ICreditReceivedPretreat.class, request);
        if (pretreat != null) {
            pretreat.appendData(request);
            String implClassName = request.getImplClassName();
            detail = (ICreditReceived)BankBundleManager.getInstance().getImplByClassName(bankVersionId, ICreditReceived.class, implClassName);
            // A missing pretreat or a missing named implementation fails at once with a service
            // exception, before any bank access is taken.
            if (detail == null) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未找到ICreditDetail实现类，请检查代码实现" ,"QueryCreditReceivedMethod_3",
                        "ebg-aqap-business"));
            }
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未找到ICreditDetailPretreat实现类，请检查代码实现", "QueryCreditReceivedMethod_2",
                    "ebg-aqap-business"));
        }
        BankQueryCreditReceivedDetailResponse response = null;
        // This block follows the same acquire, call, release and MDC-reset sequence as the
        // codeless path, but the bank call goes to detail instead of doBiz.
        try {//开始访问前端
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(),context.getBankLoginID());
            response = detail.detail(buildRequest(context.getAcnt(),request));
        }  catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error("信用证查询异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("信用证查询异常,", "QueryCreditReceivedMethod_1",
                    "ebg-aqap-business"), e);
        }finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);//end release 前置机
        }
        return buildResponse(response);


    }

    /**
     * Returning true tells the framework that this query needs its account number checked.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Business name reported to the framework for this service.
     */
    public String bizName() {
        return "queryCredit";
    }

    /**
     * Copies the client header and body into a new bank request. The bank version and login IDs
     * come from the resolved account, not from the client header, and the log business sequence ID
     * becomes the bank sequence ID.
     */
    private BankQueryCreditReceivedDetailRequest buildRequest(BankAcnt acnt, QueryCreditReceivedRequest detailRequest) {
        BankQueryCreditReceivedDetailRequest request = new BankQueryCreditReceivedDetailRequest();
        request.setCurrency(detailRequest.getHeader().getCurrency());
        BankHeader header = new BankHeader();
        request.setHeader(header);
        header.setAcnt(acnt);
        header.setBizType(detailRequest.getHeader().getBizType());
        header.setSubBizType(detailRequest.getHeader().getSubBizType());

        header.setClientName(detailRequest.getHeader().getClientName());
        header.setClientVersion(detailRequest.getHeader().getClientVersion());
        header.setExtData(detailRequest.getHeader().getExtData());
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(detailRequest.getHeader().getLogBizSeqID());
        header.setCustomerID(detailRequest.getHeader().getCustomId());
        request.setCreditNo(detailRequest.getBody().getCreditNo());
        request.setApplicantCreditNum(detailRequest.getBody().getApplicantCreditNum());
        request.setBatchSeqId(detailRequest.getBody().getBatchSeqId());
        // Start and end dates must be in yyyyMMdd form. For example, "20240131" parses to 31
        // January 2024, while a string like "2024-01-31" makes LocalDate.parse throw. An empty or
        // null date leaves the field unset.
        if (! StringUtils.isEmpty( detailRequest.getBody().getStartDate())) {
            request.setStartDate(LocalDate.parse(detailRequest.getBody().getStartDate(), DateTimeFormatter.ofPattern("yyyyMMdd")
                    .withLocale(Locale.CHINA)));
        }
        if (! StringUtils.isEmpty( detailRequest.getBody().getEndDate())) {
            request.setEndDate(LocalDate.parse(detailRequest.getBody().getEndDate(), DateTimeFormatter.ofPattern("yyyyMMdd")
                    .withLocale(Locale.CHINA)));
        }
        request.setPageNum(detailRequest.getBody().getPageNum());
        return request;
    }

    /**
     * Wraps the bank result in a client response, normalizing each credit in place. The response
     * must not be null, because its fields are read without a check.
     */
    private QueryCreditReceivedResponse buildResponse(BankQueryCreditReceivedDetailResponse ebBankDetailResponse) {
        QueryCreditReceivedResponse detailResponse = new QueryCreditReceivedResponse();
        QueryCreditReceivedResponseBody detailResponseBody = new QueryCreditReceivedResponseBody();
        detailResponse.setBody(detailResponseBody);
        detailResponseBody.setBatchSeqId(ebBankDetailResponse.getBatchSeqId());
        // pagesTotalCount is set to the number of credits in this single response. For example, 3
        // credits give 3 and a null list gives 0.
        if (ebBankDetailResponse.getCredits() != null) {
            detailResponseBody.setPagesTotalCount(ebBankDetailResponse.getCredits().size());
        } else {
            detailResponseBody.setPagesTotalCount(0);
        }
        List<CreditReceived> credits = ebBankDetailResponse.getCredits();
        if (credits != null) {
            for (CreditReceived credit : credits) {
                // The same variable is reused for both currency fields. Each field is converted to
                // its ISO code only when it is non-empty.
                String bankCurrency = "";
                if (StringUtils.isNotEmpty(credit.getCurrency())) {
                    bankCurrency = CurrencyUtils.convert2Iso(credit.getCurrency());
                    credit.setCurrency(bankCurrency);
                }
                if (StringUtils.isNotEmpty(credit.getCreditCurrency())) {
                    bankCurrency = CurrencyUtils.convert2Iso(credit.getCreditCurrency());
                    credit.setCreditCurrency(bankCurrency);
                }
                // Dashes are stripped from the open, start and due dates so the client gets
                // yyyyMMdd. For example, "2024-01-31" becomes "20240131", and empty dates are left
                // as they are.
                if (StringUtils.isNotEmpty(credit.getOpenDate())) {
                    String value = credit.getOpenDate();
                    value = value.replaceAll("-", "");
                    credit.setOpenDate(value);
                }
                if (StringUtils.isNotEmpty(credit.getStartDate())) {
                    String value = credit.getStartDate();
                    value = value.replaceAll("-", "");
                    credit.setStartDate(value);
                }
                if (StringUtils.isNotEmpty(credit.getDueDate())) {
                    String value = credit.getDueDate();
                    value = value.replaceAll("-", "");
                    credit.setDueDate(value);
                }
            }
        }
        // The list is passed through as it is, so a null credits list from the bank becomes a null
        // list in the client response.
        detailResponseBody.setReceivedCredits(credits);
        detailResponseBody.setKeepFlag(ebBankDetailResponse.getKeepFlag());
        // The page number is turned into a string by concatenating it with an empty string.
        detailResponseBody.setPageNum(ebBankDetailResponse.getPageNum() + "");
        return detailResponse;
    }
}
