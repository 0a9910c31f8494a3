/*
 * Answers letter-of-credit queries by picking one of two bank-call paths. The sub business type is
 * first mapped to a codeless type and used to look up a route. A codeless route is run through the
 * codeless query implementation with its first route body. Otherwise a bank-specific pretreat
 * component adds data to the request and names the detail implementation to call. Both paths build
 * the same bank request, hold front-end access only around the bank call, and normalize the bank
 * response into the client response. mappingCurrency then rewrites the currencies of the returned
 * credits.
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
import kd.ebg.aqap.business.credit.queryCredit.atomic.CodelessCreditQueryImpl;
import kd.ebg.aqap.business.credit.queryCredit.atomic.ICreditDetail;
import kd.ebg.aqap.business.credit.queryCredit.atomic.ICreditDetailPretreat;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailResponse;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.credit.Credit;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditRequest;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditResponseBody;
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

public class QueryCreditMethod implements EBServiceMethod<QueryCreditRequest, QueryCreditResponse> {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(QueryCreditMethod.class);

    /**
     * Maps each credit's currency in place through the business currency mapping, passing one map
     * to every lookup; a null body or an empty credit list leaves the response unchanged.
     */
    @Override
    public QueryCreditResponse mappingCurrency(QueryCreditResponse response) {
        if (response.getBody() != null) {
            List<Credit> list = response.getBody().getCredits();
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
    public QueryCreditResponse executeClientRequest(QueryCreditRequest request, EBContext context) throws MalformedURLException {
        // The query permission is checked before the logging context and parameters are set up.
        AccessUtils.checkQueryAllowed(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        EBContext.initParameter();

        // 根据映射的查询类型查找无代码路由目录
        // 否则就寻找自定义实现的查询
        String subBizType = request.getHeader().getSubBizType();
        // The route lookup uses the converted codeless type rather than the raw sub business type.
        String bizType = QueryCreditTypeUtil.INSTANCE.convertCodelessType(subBizType);

        String bankVersionId = EBContext.getContext().getBankVersionID();
        CodeLessRoute codeLessRoute = CodeLessRouteAqapUtil.getCodelessRouteCredit(bankVersionId, bizType);

        if (CodeLessRouteAqapUtil.isCodeless(codeLessRoute)) {
            return doCodelessRoute(request, context, codeLessRoute);
        } else {
            return doCustomBusiness(request, context);
        }
    }

    /**
     * Requires the route to carry at least one route body and runs only the first.
     */
    private QueryCreditResponse doCodelessRoute(QueryCreditRequest request, EBContext context, CodeLessRoute codeLessRoute) {
        // 使用无代码路由作为实现类
        log.info("使用无代码路由方案处理业务，路由编号："+codeLessRoute.getNumber());
        CodelessCreditQueryImpl impl = new CodelessCreditQueryImpl();
        List<RouteBody> routeBodies = codeLessRoute.getRouteBodies();
        if (routeBodies == null || routeBodies.size() == 0) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("业务路由结构异常，请检查", "QueryCreditMethod_2", "ebg-aqap-business", new Object[0])
            );
        }
        FEPAccess access = null;
        BankQueryCreditDetailResponse response = null;
        try {
            // Logs are tagged as bank traffic only during the bank call; the catch and finally
            // blocks set the tag back to process.
            MDC.put("bussiness_type", "bussiness_bank");
            // Access is keyed by bank version and login ID and released in finally, so it is let
            // go whether the bank call succeeds or throws.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            response = impl.doBiz(buildRequest(context.getAcnt(), request), routeBodies.get(0));
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error("信用证查询异常", e);
            // Every failure, including a failure to get access, becomes a service exception with a
            // localized prefix and the cause attached.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("信用证查询异常,", "QueryCreditMethod_3", "ebg-aqap-business", new Object[0]), e);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }
        return buildResponse(response);
    }

    /**
     * Loads the bank version's pretreat component; its appendData runs first because the detail
     * implementation's class name is read from the request afterwards.
     */
    private QueryCreditResponse doCustomBusiness(QueryCreditRequest request, EBContext context) {
        FEPAccess access = null;
        ICreditDetail detail = null;
        String bankVersionId = EBContext.getContext().getBankVersionID();
        ICreditDetailPretreat pretreat = (ICreditDetailPretreat)BankBundleManager.getInstance().getImpl(bankVersionId, ICreditDetailPretreat.class,
                request);
        if (pretreat != null) {
            pretreat.appendData(request);
            String implClassName = request.getImplClassName();
            detail = (ICreditDetail)BankBundleManager.getInstance().getImplByClassName(bankVersionId, ICreditDetail.class, implClassName);
        } else {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("未找到ICreditDetailPretreat实现类，请检查代码实现", "QueryCreditMethod_4", "ebg-aqap-business", new Object[0])
            );
        }

        // Fails fast when no detail implementation matches the class name, before any front-end
        // access is taken.
        if (detail == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("未找到ICreditDetail实现类，请检查代码实现", "QueryCreditMethod_0", "ebg-aqap-business", new Object[0])
            );
        }
        BankQueryCreditDetailResponse response = null;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // The bank call follows the same access, logging-tag and error-wrapping pattern as the
            // codeless path.
            response = detail.detail(buildRequest(context.getAcnt(), request));
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            log.error("信用证查询异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("信用证查询异常,", "QueryCreditMethod_3", "ebg-aqap-business", new Object[0]), e);
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }
        return buildResponse(response);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return "queryCredit";
    }


    /**
     * Copies client header and body fields into a bank request; bank version and login ID come
     * from the account, not from the client header.
     */
    private BankQueryCreditDetailRequest buildRequest(BankAcnt acnt, QueryCreditRequest detailRequest) {
        BankQueryCreditDetailRequest request = new BankQueryCreditDetailRequest();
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
        // Start and end dates must be eight-digit year-month-day strings, or LocalDate.parse
        // throws; empty values leave the date unset.
        if (!StringUtils.isEmpty(detailRequest.getBody().getStartDate())) {
            request.setStartDate(
                    LocalDate.parse(detailRequest.getBody().getStartDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        if (!StringUtils.isEmpty(detailRequest.getBody().getEndDate())) {
            request.setEndDate(
                    LocalDate.parse(detailRequest.getBody().getEndDate(), DateTimeFormatter.ofPattern("yyyyMMdd").withLocale(Locale.CHINA)));
        }
        request.setPageNum(detailRequest.getBody().getPageNum());
        return request;
    }


    /**
     * The total count is set to the number of credits in this bank response, or zero when the
     * credit list is null.
     */
    private QueryCreditResponse buildResponse(BankQueryCreditDetailResponse ebBankDetailResponse) {
        QueryCreditResponse detailResponse = new QueryCreditResponse();
        QueryCreditResponseBody detailResponseBody = new QueryCreditResponseBody();
        detailResponse.setBody(detailResponseBody);
        detailResponseBody.setBatchSeqId(ebBankDetailResponse.getBatchSeqId());
        if (ebBankDetailResponse.getCredits() != null) {
            detailResponseBody.setPagesTotalCount(ebBankDetailResponse.getCredits().size());
        } else {
            detailResponseBody.setPagesTotalCount(0);
        }
        List<Credit> credits = ebBankDetailResponse.getCredits();
        if (credits != null) {
            for (Credit credit : credits) {
                String bankCurrency = "";
                // Currency and charge currency are converted to ISO codes only when they are
                // present.
                if (StringUtils.isNotEmpty(credit.getCurrency())) {
                    bankCurrency = CurrencyUtils.convert2Iso(credit.getCurrency());
                    credit.setCurrency(bankCurrency);
                }
                if (StringUtils.isNotEmpty(credit.getCharCurrency())) {
                    bankCurrency = CurrencyUtils.convert2Iso(credit.getCharCurrency());
                    credit.setCharCurrency(bankCurrency);
                }
                // Open and due dates have their dashes removed, so a year-month-day value such as
                // "YYYY-MM-DD" becomes "YYYYMMDD".
                if (StringUtils.isNotEmpty(credit.getOpenDate())) {
                    String value = credit.getOpenDate();
                    value = value.replaceAll("-", "");
                    credit.setOpenDate(value);
                }
                if (StringUtils.isNotEmpty(credit.getDueDate())) {
                    String value = credit.getDueDate();
                    value = value.replaceAll("-", "");
                    credit.setDueDate(value);
                }
            }
        }
        detailResponseBody.setCredits(credits);
        detailResponseBody.setKeepFlag(ebBankDetailResponse.getKeepFlag());
        // The page number is turned into a string by concatenation with an empty string.
        detailResponseBody.setPageNum(ebBankDetailResponse.getPageNum() + "");
        return detailResponse;
    }

}
