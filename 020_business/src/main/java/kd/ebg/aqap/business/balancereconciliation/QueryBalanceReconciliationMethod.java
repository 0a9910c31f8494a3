/*
 * Answers a client query for one month's balance reconciliation statements across up to 1000
 * accounts in a single currency. It validates the request, loads the stored detail records, and
 * builds one response entry per account, using an error entry where a record is unfed-back or
 * missing. Along the way it marks packaged records older than 20 minutes as failed. Submitted or
 * unknown records still under the query cap are handed, grouped by bank login, to an asynchronous
 * bank sync, but only when the account's bank version supplies a query implementation. The two
 * currency-mapping overloads convert the request currency to its ISO mapping and the response
 * currencies back to business codes.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.QueryReconciliationUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 查询余额对账单信息
 */
public class QueryBalanceReconciliationMethod implements EBServiceMethod<QueryBalanceReconciliationRequest, QueryBalanceReconciliationResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBalanceReconciliationMethod.class);

    /**
     * Resolved from the Spring context when each instance is constructed, so the bean must exist
     * before this class is created.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);

    /**
     * Records whose queryNum has reached this value are still reported but never sent to the bank
     * again; being static and non-final, it is shared by all instances.
     */
    private static int maxQueryNum=200;

    @Override
    public QueryBalanceReconciliationRequest mappingCurrency(QueryBalanceReconciliationRequest request) {
        String currency = request.getBody().getCurrency();
        // The currency in the request body is overwritten in place, so every later step sees the
        // ISO-mapped code.
        currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(currency);
        request.getBody().setCurrency(currency);
        return request;
    }

    @Override
    public QueryBalanceReconciliationResponse mappingCurrency(QueryBalanceReconciliationResponse response) {
        if (response.getBody() != null) {
            List<BalanceReconciliation> list = response.getBody().getBalanceReconciliations();
            // One map is created per response and handed to every item's lookup.
            Map<String, String> currencyMap = new HashMap<>(16);
            if(CollectionUtil.isNotEmpty(list)) {
                list.stream().forEach(item -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency(),currencyMap);
                    item.setCurrency(currency);
                });
            }
        }
        return response;
    }

    @Override
    public QueryBalanceReconciliationResponse executeClientRequest(QueryBalanceReconciliationRequest queryRequest, EBContext context) {

        // 一.合法性校验
        //      1.检查是否允许查询
        AccessUtils.checkQueryAllowed(context);
        //      2.检查参数非空
        String monthStr = queryRequest.getBody().getMonth();
        // The parsed LocalDate drives the repository query, while the raw string is kept for
        // messages and response entries.
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);
        // The response list is also passed to checkBankAcnts, so both share the same list.
        List<BalanceReconciliation> balanceReconciliations=new ArrayList<>(16);

        String currency = queryRequest.getBody().getCurrency();
        if(StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币种不允许为空。",
                    "QueryBalanceReconciliationMethod_0", "ebg-aqap-business"));
        }

        List<String> accNos = queryRequest.getBody().getAccNos();
        if (CollectionUtils.isEmpty(accNos)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空。",
                    "QueryBalanceReconciliationMethod_1", "ebg-aqap-business"));
        }


        if (accNos.size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000。",
                    "QueryBalanceReconciliationMethod_2", "ebg-aqap-business"));
        }

        //      3.检查账号和币种
        List<BankAcnt> bankAcnts = ReconciliationCommonUtil.checkBankAcnts(accNos, balanceReconciliations, currency,monthStr);

        //      4.查询余额对账单记录
        List<BalanceReconciliationDetail> details = balanceDetailRepository.findByCurrencyAndMonthAndAccNos(currency, month, accNos);

        // When not one record exists for any requested account, the whole request fails rather
        // than returning per-account errors.
        if (CollectionUtils.isEmpty(details)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号列表在%s无可反馈的余额对账单记录。",
                    "QueryBalanceReconciliationMethod_3", "ebg-aqap-business"), monthStr));
        }
        // Collects the records that qualify for a bank sync in the second pass below.
        List<BalanceReconciliationDetail> queryDetails=new ArrayList<>(1);

        for (BalanceReconciliationDetail detail : details) {
            String accNo = detail.getAccNo();
            // This removes accounts from the request's own list, so whatever remains after the
            // loop is the set of accounts with no record.
            accNos.remove(accNo);
            //1.检查此账号此月份是否未反馈，未反馈提示“账号在YYYY-MM，未反馈，无法同步反馈状态”
            if ("0".equals(detail.getHandleStatus())) {
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s未反馈，无法同步反馈状态。",
                        "QueryBalanceReconciliationMethod_4", "ebg-aqap-business"), accNo, monthStr);
                logger.info("检查到账号{}在{}未反馈，无法同步反馈状态，返回error", accNo , monthStr);
                balanceReconciliations.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error));
                continue;
            } else if (BalanceReconciliationState.SUBMITED.getId() != detail.getStatusId()
                    && BalanceReconciliationState.UNKNOWN.getId() != detail.getStatusId()) {
                // States other than SUBMITED and UNKNOWN are never synced. A PACKAGED record is
                // failed once 20 minutes pass since its update: updated at 10:00 and checked at
                // 10:21, 10:20 is before 10:21, so it becomes FAIL.
                if (BalanceReconciliationState.PACKAGED.getId() == detail.getStatusId() &&
                        detail.getUpdateTime().plusMinutes(20).isBefore(LocalDateTime.now())) {
                    logger.info("检查到账号{}在{}状态为{}，但处理时间超过20分钟，置为反馈异常状态", accNo, monthStr, BalanceReconciliationState.PACKAGED.getCnName());
                    ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL, "",
                            ResManager.loadKDString("提交银行超时", "QueryBalanceReconciliationMethod_6", "ebg-aqap-business"));
                    // The timed-out record is saved immediately, and the entry built below
                    // reflects the FAIL state.
                    balanceDetailRepository.updateAll(Collections.singletonList(detail));
                }
            } else {
                // Only SUBMITED and UNKNOWN records reach here; their state name is looked up for
                // logging.
                String statusName=BalanceReconciliationState.getEnumById(detail.getStatusId()).getCnName();
                // Example: with queryNum 200 and a cap of 200 the record is skipped; at 199 it is
                // queued.
                if (detail.getQueryNum() >= maxQueryNum) {
                    logger.info("检查到账号{}在{}状态为{}，但大于最大同步次数{}，不再请求银行", accNo , monthStr,statusName, maxQueryNum);
                }else{
                    logger.info("检查到账号{}在{}状态为{}，需请求银行同步反馈状态", accNo , monthStr, statusName);
                    queryDetails.add(detail);
                }
            }
            // Every record not stopped by the continue above gets an entry built from its state at
            // this point, including capped and newly failed ones.
            BalanceReconciliation balanceReconciliation=buildBalanceReconciliation(detail);
            balanceReconciliations.add(balanceReconciliation);
        }
        //检查没有余额对账单记录的账号，提示“账号在YYYY-MM无余额对账单记录”
        if (CollectionUtils.isNotEmpty(accNos)) {
            // Each leftover account gets an error entry, since no record matched it.
            for (String accNo : accNos) {
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s无余额对账单记录。",
                        "QueryBalanceReconciliationMethod_5", "ebg-aqap-business"), accNo, monthStr);
                balanceReconciliations.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo,currency,monthStr,error));
                logger.info("检测到账号{}在{}无余额对账单记录，返回error", accNo , monthStr);
            }
        }
        //查询银行
        Map<String, String> acntVersionMap = new HashMap<>(16);
        // Maps each checked account to its bank version; an account missing from bankAcnts yields
        // a null version below.
        for (BankAcnt bankAcnt : bankAcnts) {
            acntVersionMap.put(bankAcnt.getAccNo(), bankAcnt.getBankVersionId());
        }
        Map<String, Boolean> versionMethodMap = new HashMap<>(16);
        List<BalanceReconciliationDetail> syncDetails = new ArrayList<>(queryDetails.size());
        for (BalanceReconciliationDetail detail : queryDetails) {
            String bankVersionId = acntVersionMap.get(detail.getAccNo());
            // The implementation lookup runs once per bank version, and later records of the same
            // version reuse the cached answer.
            if (versionMethodMap.computeIfAbsent(bankVersionId, this::exitsQueryMethod)) {
                syncDetails.add(detail);
            } else {
                logger.info("检测到银行版本{}在不存在同步余额对账状态方法，不做查询银行操作，直接返回数据库记录",bankVersionId);
            }
        }
        // The async sync is started only when at least one record qualifies.
        if(!syncDetails.isEmpty()){
            // Records are grouped by bank login id so each login's records are synced together.
            Map<String, List<BalanceReconciliationDetail>> groupMap = ReconciliationCommonUtil.groupByBankLoginId(syncDetails);
            new QueryReconciliationUtil().async(groupMap);
        }
        // The response carries the entries built above from the database records.
        QueryBalanceReconciliationResponseBody body = new QueryBalanceReconciliationResponseBody();
        body.setBalanceReconciliations(balanceReconciliations);
        QueryBalanceReconciliationResponse queryResponse=new QueryBalanceReconciliationResponse(body);
        return queryResponse;
    }

    /**
     * Returns true only when the bundle manager returns a non-null implementation without
     * throwing; any exception counts as absence.
     */
    private  boolean exitsQueryMethod(String bankVersionID){
        boolean exitsQueryMethod=true;
        try {
            IQueryBalanceReconciliation reconciliation =
                    BankBundleManager.getInstance().getImpl(bankVersionID, IQueryBalanceReconciliation.class, null);
            if(reconciliation==null){
                exitsQueryMethod=false;
            }
        }catch (Exception ex){
            exitsQueryMethod=false;
        }
        return exitsQueryMethod;
    }

    /**
     * 根据余额对账单记录构建响应记录对象
     */
    private BalanceReconciliation buildBalanceReconciliation(BalanceReconciliationDetail detail){
        BalanceReconciliation balanceReconciliation=new BalanceReconciliation();
        balanceReconciliation.setAccNo(detail.getAccNo());
        balanceReconciliation.setMonth(detail.getMonth());
        balanceReconciliation.setBalance(detail.getBalance());
        balanceReconciliation.setBankStatus(detail.getBankStatus());
        balanceReconciliation.setBankStatusMsg(detail.getBankStatusMsg());
        balanceReconciliation.setCheckStatus(detail.getCheckStatus());
        // Integer.parseInt throws when the stored handle status is null or not numeric, which
        // would abort the whole query.
        balanceReconciliation.setHandleStatus(Integer.parseInt(detail.getHandleStatus()));
        balanceReconciliation.setStatus(detail.getStatus());
        balanceReconciliation.setStatusName(detail.getStatusName());
        return balanceReconciliation;
    }

    /**
     * Always true, so account-number checking applies to this service.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        // Fixed identifier for this business method.
        return "queryBalanceStatement";
    }
}
