/*
 * Answers balance queries for today, for past days and in batches. doBiz looks up each requested
 * account number among the current customer's enabled accounts and picks a bank implementation by
 * sub-business type. It then converts the bank reply into the client response. Batch queries can
 * be split into a today part and a history part, and each part goes through executeBatchBalance,
 * which uses the bank's batch interface in slices or falls back to one call per account. One
 * BankBalanceRequest is reused and changed along the way (dates, account list, header account), so
 * the order of calls in doBiz matters. filterRepeatErrorBalances then settles currency mismatches
 * and keeps at most one error entry per account and day.
 */
package kd.ebg.aqap.business.balance;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchDepositBalBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayDepositBalBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.balance.utils.BalanceConvert;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.util.BalanceCurrencyModelUtil;
import kd.ebg.aqap.business.util.CurrencyPreCheckUtil;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.task.BizTaskTool;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 余额查询(日终余额查询也走这个接口，通过subBizType进行区分)
 *
 */
public class BalanceMethod implements EBServiceMethod<BatchBalanceRequest, BatchBalanceResponse> {

    /**
     * Shared logger for every step of the query, including bank calls and filtering decisions.
     */
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(BalanceMethod.class);


    /**
     * Runs on the finished client response and replaces each balance's bank currency code with the
     * mapped business currency code, in place, returning the same object.
     */
    @Override
    public BatchBalanceResponse mappingCurrency(BatchBalanceResponse response) {
        if (response.getBody() != null) {
            List<Balance> balanceList = response.getBody().getBalances();
            //根据银行的银行编号映射对应的银企云的币种编码
            Map<String, String> currencyMap = new HashMap<>(16);
            // An empty or null balance list leaves the response untouched.
            if (CollectionUtil.isNotEmpty(balanceList)) {
                balanceList.stream().forEach((Balance balance) -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(balance.getCurrency(),
                            currencyMap);
                    balance.setCurrency(currency);
                });
            }
        }
        return response;
    }

    /**
     * Wraps doBiz in a business task that is marked processing before the query and always marked
     * finished, even when doBiz throws.
     */
    @Override
    public BatchBalanceResponse executeClientRequest(BatchBalanceRequest request, EBContext context) {
        String taskID = BizTaskTool.getInstance().createBizTask(context);
        try {
            // 设置任务状态为处理中
            BizTaskTool.getInstance().setTaskProcessing(taskID);
            return doBiz(request, context);
        } finally {
            // 业务处理在finally中设置任务完成状态
            BizTaskTool.getInstance().setTaskFinish(taskID);
        }
    }

    /**
     * Needs a header with the sub-business type and client name, and a body with account numbers;
     * the optional swift-code and product-sequence lists are read by the same index as the account
     * numbers.
     */
    public BatchBalanceResponse doBiz(BatchBalanceRequest request, EBContext context) {
        AccessUtils.checkQueryAllowed(context);
        String bankVersionID = context.getBankVersionID();
        // 子业务类型
        String subBizType = request.getHeader().getSubBizType();
        // Puts the client name into the logging context so every log line of this query carries
        // it.
        MDC.put("clientName", request.getHeader().getClientName());

        List<String> accNos = request.getBody().getAccNos();
        List<BankAcnt> bankAcnts = new ArrayList<>(1);
        List<BankAcnt> errorBankAcnts = new ArrayList<>(1);
        List<String> swiftCodes = request.getBody().getSwiftCode();
        List<String> prdSeqs = request.getBody().getPrdSeqs();
        // Account numbers that are not enabled for the current customer become placeholder
        // accounts holding only the number; they are not sent to the bank and get an error entry
        // later.
        for (int i = 0; i < accNos.size(); i++) {
            String accNo = accNos.get(i);
            BankAcnt acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
            if (null == acnt) {
                acnt = new BankAcnt();
                acnt.setAccNo(accNo);
                errorBankAcnts.add(acnt);
                log.info("检查到未维护的银行账号：" + accNo);
            } else {
                String swiftCode = "";
                // A missing swift-code or product-sequence list leaves the value empty instead of
                // failing; when a list is present, its entry at the same position belongs to this
                // account.
                if (!Objects.isNull(swiftCodes)) {
                    swiftCode = swiftCodes.get(i);
                }
                String prdSeq = "";
                if (!Objects.isNull(prdSeqs)) {
                    prdSeq = prdSeqs.get(i);
                }
                acnt.setSwiftCode(swiftCode);

                acnt.setPrdSeq(prdSeq);
                bankAcnts.add(acnt);
            }
        }
        // The request fails only when no account at all is known; if some are known, the unknown
        // ones are reported as error rows further down.
        if (bankAcnts.isEmpty()) {
            //如果没有查到银行账号则抛出异常
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("传入的账号列表在银企云里不存在。", "BalanceMethod_0", "ebg-aqap-business", new Object[0]));
        }

        // Starts as an empty response so the unknown-account rows below always have a list to
        // append to.
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse(new ArrayList<>(1));
        if (!bankAcnts.isEmpty()) {
            BankBalanceRequest bankBalanceRequest = BalanceConvert.convert(request);
            bankBalanceRequest.setBankAcntList(bankAcnts);
            // Context parameters are set up before the bank implementation is chosen and called.
            EBContext.initParameter();

            FEPAccess access = null;
            try {
                // While bank calls run, the logging context is tagged as bank business; the
                // finally block tags it back to process business.
                MDC.put("bussiness_type", "bussiness_bank");
                // Front-end access for this bank version and login is held for every bank call
                // below and released in the finally block, whichever branch runs or throws.
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
                AccessUtils.checkQueryAllowed(context);
                // The sub-business type is compared ignoring case against the enum names; today
                // and history queries each send the whole account list in one implementation call.
                if (BizName.Balance.TODAY_BALANCE.name().equalsIgnoreCase(subBizType)) {
                    IBalance balance = BankBundleManager.getInstance().getImpl(bankVersionID, IBalance.class, bankBalanceRequest);
                    CurrencyPreCheckUtil.checkBalanceCurrency(balance, bankBalanceRequest.getAcnt(), bankBalanceRequest.getBankCurrency());
                    bankBalanceResponse = balance.balance(bankBalanceRequest);
                    // 查询上存余额
                    executeDepositBalance(bankBalanceRequest, bankBalanceResponse, bankVersionID);
                } else if (BizName.Balance.HISTORY_BALANCE.name().equalsIgnoreCase(subBizType)) {
                    IHisBalance hisBalance = BankBundleManager.getInstance().getImpl(bankVersionID, IHisBalance.class, bankBalanceRequest);
                    CurrencyPreCheckUtil.checkBalanceCurrency(hisBalance, bankBalanceRequest.getAcnt(), bankBalanceRequest.getBankCurrency());
                    bankBalanceResponse = hisBalance.hisBalance(bankBalanceRequest);
                } else if (BizName.Balance.BATCH_BALANCE.name().equalsIgnoreCase(subBizType)) {
                    try {
                        LocalDate endDate = bankBalanceRequest.getEndDate();
                        LocalDate startDate = bankBalanceRequest.getStartDate();
                        // 1.结束日期为今天才查当天余额
                        boolean splitFlag = Objects.nonNull(endDate) && endDate.isEqual(LocalDate.now());
                        // 2.起始日期小于今天才查询历史余额
                        splitFlag &= Objects.nonNull(startDate) && startDate.isBefore(LocalDate.now());
                        if (splitFlag) {
                            // The start date is moved to today for the today part and restored
                            // before the history part, because both parts share this request
                            // object.
                            bankBalanceRequest.setStartDate(LocalDate.now());
                            bankBalanceResponse = executeTodayBatchBalance(bankBalanceRequest, bankVersionID);
                            executeBatchDepositBalance(bankBalanceRequest, bankBalanceResponse, bankVersionID);

                            bankBalanceRequest.setStartDate(startDate);
                            bankBalanceRequest.setEndDate(LocalDate.now().minusDays(1));
                            EBBankBalanceResponse hisResponse =
                                    executeHisBatchBalance(bankBalanceRequest, bankVersionID);
                            if (bankBalanceResponse != null && hisResponse != null) {
                                bankBalanceResponse.getBalances().addAll(hisResponse.getBalances());
                            }
                        } else if (endDate != null && endDate.isBefore(LocalDate.now())) {
                            bankBalanceResponse = executeHisBatchBalance(bankBalanceRequest, bankVersionID);
                        } else {
                            bankBalanceResponse = executeTodayBatchBalance(bankBalanceRequest, bankVersionID);
                            executeBatchDepositBalance(bankBalanceRequest, bankBalanceResponse, bankVersionID);
                        }
                    } catch (EBPreCheckException e) {
                        MDC.put("bussiness_type", "bussiness_process");
                        String errorMsg = String.format(ResManager.loadKDString(
                                "银行版本为%1$s，余额查询出现异常：%2$s。", "BalanceMethod_1", "ebg-aqap-business", new Object[0]),
                                bankVersionID, e.getMessage());
                        log.error(errorMsg, e);
                        throw EBExceiptionUtil
                                .preCheckException(errorMsg,
                                        e);
                    }
                } else {
                    throw EBExceiptionUtil.preCheckException(String.format(ResManager
                            .loadKDString("不支持的子业务类型:%s。", "BalanceMethod_5", "ebg-aqap-business", new Object[0]),
                            subBizType));
                }
            } finally {
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
        }
        // Unknown accounts are added as error rows with an empty bank currency, after all bank
        // results, so the client sees every requested account number.
        if (errorBankAcnts.size() > 0 && bankBalanceResponse != null) {
            List<BalanceInfo> balanceInfos = bankBalanceResponse.getBalances();
            for (BankAcnt bankAcnt : errorBankAcnts) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency("");
                balanceInfo.setError(ResManager.loadKDString("银行账号没有在银企云维护。", "BalanceMethod_4", "ebg-aqap-business", new Object[0]));
                balanceInfos.add(balanceInfo);
            }
        }
        // Filtering runs on the converted client balances against the currency in the request
        // header; the helper also removes entries from this list.
        BatchBalanceResponse response = BalanceConvert.convert(bankBalanceResponse);
        //反写的时候返回的币种可能与请求币种不一致，需要过滤掉因为币种不匹配与未查询匹配到的余额记录情况导致的余额空行问题
        //根据参数决定处理方式
        List<Balance> balances = response.getBody().getBalances();
        response.getBody()
                .setBalances(filterRepeatErrorBalances(balances, request.getHeader().getCurrency()));
        return response;

    }

    /**
     * 过滤余额记录：
     * <pre>
     * 无错误且币种与上送币种一致的记录优先保留；
     * 币种不一致的记录按过滤开关标记为错误，或将币种改为上送币种后保留；
     * 错误记录仅在同账号同日期没有已保留记录时返回。
     * </pre>
     *
     * @param balances   反写的余额
     * @param requestCny 业务上送币种
     * @return 去重后的余额记录
     */
    private List<Balance> filterRepeatErrorBalances(List<Balance> balances, String requestCny) {
        List<Balance> errorBalances = new ArrayList<>(16);
        Set<String> resultKeySet = new HashSet<>(balances.size());
        // The currency-filter switch decides whether a clean record in another currency becomes an
        // error or is kept with its currency overwritten.
        boolean isOpenFilter = BusinessPropertyConfig.isOpenCurrencyFilter();
        List<Balance> result = new ArrayList<>(16);
        // Removing through the iterator takes kept records out of the caller's list, so the second
        // pass sees only the leftovers.
        Iterator<Balance> infoIterator = balances.listIterator();
        while (infoIterator.hasNext()) {
            Balance balance = infoIterator.next();
            if (StringUtils.isEmpty(balance.getError()) && requestCny.equals(balance.getCurrency())) {
                resultKeySet.add(getResultKey(balance));
                result.add(balance);
                infoIterator.remove();
            }
        }
        // Leftovers are clean rows in another currency or rows that already carry an error.
        if (balances.size() > 0) {
            for (Balance balance : balances) {
                if (StringUtils.isEmpty(balance.getError()) && !requestCny.equals(balance.getCurrency())) {
                    String error = String.format(ResManager
                            .loadKDString("业务上送的币种%1$s与银行响应的币种%2$s不一致。", "BalanceMethod_8", "ebg-aqap-business", new Object[0]),
                            requestCny, balance.getCurrency());
                    // With the switch on, the mismatch becomes an error row and is treated like
                    // any other error in the last pass.
                    if (isOpenFilter) {
                        balance.setError(error);
                        log.info("账号{}查询余额，{}", balance.getAccNo(), error);
                        errorBalances.add(balance);
                    } else {
                        // 过滤开关关闭时，不过滤该记录，将银行返回的币种改为上送币种后正常返回
                        balance.setCurrency(requestCny);
                        // With the switch off, the row joins the result with its currency
                        // overwritten, and its key is not recorded, so it never hides an error
                        // row.
                        result.add(balance);
                        log.info("账号{}查询余额，{},但是由于关闭了过滤开关，所以本次不过滤记录，将币种修改为上送币种，正常返回", balance.getAccNo(), error);
                    }
                } else if (StringUtils.isNotEmpty(balance.getError())) {
                    errorBalances.add(balance);
                }
            }
        }
        // Only the first error row for each account-and-day key is kept, and none is kept when a
        // clean row already covers that key.
        if (errorBalances.size() > 0) {
            for (Balance balance : errorBalances) {
                String errorKey = getResultKey(balance);
                if (!resultKeySet.contains(errorKey)) {
                    result.add(balance);
                    resultKeySet.add(errorKey);
                }
            }
        }
        return result;
    }

    /**
     * Builds the key as the account number, a dash and the first ten characters of the balance
     * date-time; a value of ten characters or fewer, empty or null, is used as it is. For example,
     * account A1 with a nineteen-character date-time gives "A1-" followed by its first ten
     * characters, so records from the same day share a key.
     */
    private String getResultKey(Balance balance) {
        StringBuilder sb = new StringBuilder();
        String dateStr;
        if (StringUtils.isNotEmpty(balance.getBalanceDateTime()) && balance.getBalanceDateTime().length() > 10) {
            dateStr = balance.getBalanceDateTime().substring(0, 10);
        } else {
            dateStr = balance.getBalanceDateTime();
        }
        sb.append(balance.getAccNo()).append("-").append(dateStr);
        return sb.toString();
    }

    /**
     * 当日批量余额查询
     */
    private EBBankBalanceResponse executeTodayBatchBalance(BankBalanceRequest bankBalanceRequest,
                                                           String bankVersionID) {
        ITodayBatchBalance batchBalance = null;
        try {
            batchBalance = BankBundleManager.getInstance().getImpl(bankVersionID, ITodayBatchBalance.class,
                    bankBalanceRequest);
            if (batchBalance == null) {
                log.info("未开发银行批量余额查询接口，将调用单笔余额查询接口");
            } else {
                // match decides whether the bank's configuration turns on batch querying for this
                // request; when it doesn't, the batch implementation is dropped.
                if (!batchBalance.match(bankBalanceRequest)) {
                    log.info("未启用银行批量余额查询接口（检查银行业务配置项是否启用批量余额接口），将调用单笔余额查询接口");
                    batchBalance = null;
                }
            }
        } catch (EBPreCheckException e) {
            // A pre-check failure here is only logged and the running "Exception" parameter is set
            // to an empty string; the query goes on without a batch implementation.
            RequestContextUtils.setRunningParam("Exception", "");
            log.error(e.getMessage());
        }
        return executeBatchBalance(bankBalanceRequest, bankVersionID, batchBalance);
    }

    /**
     * 历史批量余额查询
     */
    private EBBankBalanceResponse executeHisBatchBalance(BankBalanceRequest bankBalanceRequest,
                                                         String bankVersionID) {
        IHisBatchBalance batchBalance = null;
        try {
            batchBalance = BankBundleManager.getInstance().getImpl(bankVersionID, IHisBatchBalance.class,
                    bankBalanceRequest);
            if (batchBalance == null) {
                log.info("未开发银行批量余额查询接口，将调用单笔余额查询接口");
            } else {
                if (!batchBalance.match(bankBalanceRequest)) {
                    log.info("未启用银行批量余额查询接口（检查银行业务配置项是否启用批量余额接口），将调用单笔余额查询接口");
                    batchBalance = null;
                }
            }
        } catch (EBPreCheckException e) {
            RequestContextUtils.setRunningParam("Exception", "");
            log.error(e.getMessage());
        }

        return executeBatchBalance(bankBalanceRequest, bankVersionID, batchBalance);
    }

    /**
     * Runs the query with the batch interface when one is given, otherwise one account per call,
     * and returns one entry per account. Failures and missing replies become error rows instead of
     * exceptions, except for the currency-model pre-check.
     */
    private EBBankBalanceResponse executeBatchBalance(BankBalanceRequest bankBalanceRequest, String bankVersionID,
                                                      IBatchBalance batchBalance) {
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        List<BankAcnt> bankAcntList = new ArrayList<>(16);
        // A copy of the account list, so the slices and filtering below don't change the list the
        // caller passed in.
        bankAcntList.addAll(bankBalanceRequest.getBankAcntList());
        if (batchBalance != null) {
            // The currency models are chosen by the implementation's class name.
            String calssName = batchBalance.getClass().getName();
            String bankIsoCurrency = CurrencyUtils.convert2Iso(bankBalanceRequest.getBankCurrency());
            // A CNY-only implementation stops the whole query with a pre-check exception when the
            // requested bank currency, in ISO form, is not CNY.
            if (BalanceCurrencyModelUtil.isCNYCurrencyModel(calssName)) {
                if (!"CNY".equals(bankIsoCurrency)) {
                    log.info("该余额接口实现类{}仅支持人民币账户，检查到业务上送币种{}与CNY不一致，中断查询", calssName, bankIsoCurrency);
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("该余额接口仅支持人民币账户", "BalanceMethod_9", "ebg-aqap-business", new Object[0]));
                }
            } else if (BalanceCurrencyModelUtil.isOneCurrencyModel(calssName)) {
                List<BankAcnt> checkbankAcnts = new ArrayList<>(16);
                for (BankAcnt acnt : bankAcntList) {
                    if (!acnt.getCurrency().equals(bankIsoCurrency)) {
                        log.info("该余额接口实现类{}不支持多币种账号，检查到账号{}的币种{}与业务上送币种{}不一致，跳过此账号查询",
                                calssName, acnt.getAccNo(), acnt.getCurrency(), bankIsoCurrency);
                        BalanceInfo balanceInfo = new BalanceInfo();
                        balanceInfo.setBankAcnt(acnt);
                        balanceInfo.setBankCurrency(bankBalanceRequest.getHeader().getBankCurrency());
                        String msg = String.format(ResManager.loadKDString("该余额接口不支持多币种账号，检查到账号币种%1$s与业务上送币种%2$s不一致，跳过此账号查询", "BalanceMethod_66",
                                "ebg-aqap-business", new Object[0]), acnt.getCurrency(), bankIsoCurrency);
                        balanceInfo.setError(StringUtils.norm(
                                String.format(ResManager.loadKDString("银行账号余额查询异常: %s，请查看银企云日志。",
                                        "BalanceMethod_6", "ebg-aqap-business", new Object[0]), msg)));
                        balanceInfos.add(balanceInfo);
                    } else {
                        checkbankAcnts.add(acnt);
                    }
                }
                bankAcntList = new ArrayList<>(16);
                if (CollectionUtil.isNotEmpty(checkbankAcnts)) {
                    bankAcntList.addAll(checkbankAcnts);
                }
            }
            // Slices the accounts by the implementation's limit. For example, a limit of 50 and
            // 120 accounts gives slices 0–50, 50–100 and 100–120, the last one cut short by the
            // check below.
            int limitNum = batchBalance.limit();
            int totalNum = bankAcntList.size();
            // 按照银行类配置的单次批量查询数量分批查询余额
            for (int startIndex = 0; startIndex < totalNum; startIndex += limitNum) {
                int endIndex = startIndex + limitNum;
                if (endIndex > totalNum) {
                    endIndex = totalNum;
                }
                List<BankAcnt> bankAcnts = bankAcntList.subList(startIndex, endIndex);
                // The request carries only the current slice during the call, which is why the
                // full list is put back after the loop.
                bankBalanceRequest.setBankAcntList(bankAcnts);
                try {
                    EBBankBalanceResponse response = batchBalance.batchBalance(bankBalanceRequest);
                    // The bank's rows are added, then error rows for any accounts in this slice
                    // that the reply left out.
                    balanceInfos.addAll(response.getBalances());
                    // 检验查询结果是否包含每个查询账户
                    balanceInfos.addAll(checkIntegrity(bankBalanceRequest, response));
                } catch (Exception e) {
                    log.error("银行账号批量余额查询异常", e);
                    String errorMsg = "";
                    if (e.getCause() != null) {
                        errorMsg = e.getCause().getMessage();
                    } else {
                        errorMsg = e.getMessage();
                    }

                    List<BalanceInfo> balanceInfoList = new ArrayList<>(16);
                    for (BankAcnt bankAcnt : bankAcnts) {
                        BalanceInfo balanceInfo = new BalanceInfo();
                        balanceInfo.setBankAcnt(bankAcnt);
                        balanceInfo.setBankCurrency(bankBalanceRequest.getHeader().getBankCurrency());
                        balanceInfo.setError(StringUtils.norm(
                                String.format(ResManager.loadKDString("银行账号余额查询异常: %s，请查看银企云日志。",
                                        "BalanceMethod_6", "ebg-aqap-business", new Object[0]), errorMsg)));
                        balanceInfoList.add(balanceInfo);
                    }
                    balanceInfos.addAll(balanceInfoList);
                }
            }
        } else {
            LocalDate startDate = bankBalanceRequest.getStartDate();
            LocalDate endDate = bankBalanceRequest.getEndDate();
            // Without a batch interface, the single-account today interface is used only when
            // start and end are both today; any other range uses the history interface. The today
            // part of a split batch has both dates set to today, so it takes this path.
            boolean isToday = Objects.nonNull(startDate) && startDate.isEqual(LocalDate.now())
                    && Objects.nonNull(endDate) && endDate.isEqual(LocalDate.now());
            int totalNum = bankAcntList.size();
            for (int i = 0; i < totalNum; i++) {
                try {
                    // Each call narrows the request to one account, both in the account list and
                    // in the header account, so the implementation and the error row below see the
                    // same account.
                    bankBalanceRequest.setBankAcntList(bankAcntList.subList(i, i + 1));
                    bankBalanceRequest.getHeader().setAcnt(bankAcntList.get(i));
                    EBBankBalanceResponse response;
                    if (isToday) {
                        IBalance balance = BankBundleManager.getInstance().getImpl(bankVersionID, IBalance.class, bankBalanceRequest);
                        CurrencyPreCheckUtil.checkBalanceCurrency(balance, bankBalanceRequest.getAcnt(), bankBalanceRequest.getBankCurrency());
                        response = balance.balance(bankBalanceRequest);
                    } else {
                        IHisBalance balance = BankBundleManager.getInstance().getImpl(bankVersionID, IHisBalance.class, bankBalanceRequest);
                        CurrencyPreCheckUtil.checkBalanceCurrency(balance, bankBalanceRequest.getAcnt(), bankBalanceRequest.getBankCurrency());
                        response = balance.hisBalance(bankBalanceRequest);
                    }
                    balanceInfos.addAll(response.getBalances());
                    // 检验查询结果是否包含每个查询账户
                    balanceInfos.addAll(checkIntegrity(bankBalanceRequest, response));
                } catch (Exception e) {
                    BalanceInfo balanceInfo = new BalanceInfo();
                    balanceInfo.setBankAcnt(bankBalanceRequest.getHeader().getAcnt());
                    balanceInfo.setBankCurrency(bankBalanceRequest.getHeader().getBankCurrency());
                    if (e.getCause() != null) {
                        balanceInfo.setError(StringUtils.norm(
                                String.format(ResManager.loadKDString("银行账号余额查询异常: %s，请查看银企云日志。",
                                        "BalanceMethod_6", "ebg-aqap-business", new Object[0]), e.getCause().getMessage())));
                    } else {
                        balanceInfo.setError(StringUtils.norm(
                                String.format(ResManager.loadKDString("银行账号余额查询异常: %s，请查看银企云日志。",
                                        "BalanceMethod_6", "ebg-aqap-business", new Object[0]), e.getMessage())));
                    }
                    balanceInfos.add(balanceInfo);
                }
            }
        }
        // 分批查询时改写了请求中的账号列表，查询后恢复为本次查询的完整账号列表
        bankBalanceRequest.setBankAcntList(bankAcntList);
        // 过滤多余的账号
        ebBankBalanceResponse.setBalances(balanceInfos);
        // Drops any row whose account number is not in the working list, using exact,
        // case-sensitive matching; the list may have been narrowed by the one-currency check
        // above.
        List<String> accNoList = new ArrayList<>(16);
        for (BankAcnt acnt : bankAcntList) {
            accNoList.add(acnt.getAccNo());
        }
        Iterator<BalanceInfo> infoIterator = balanceInfos.listIterator();
        while (infoIterator.hasNext()) {
            BalanceInfo balanceInfo = infoIterator.next();
            String bankAccount = balanceInfo.getBankAcnt().getAccNo();
            if (!accNoList.contains(bankAccount)) {
                infoIterator.remove();
            }
        }
        return ebBankBalanceResponse;
    }

    /**
     * Adds deposit balances to the batch response. The batch deposit interface is tried first,
     * then the single-account one. An absent interface, a disabled configuration or any exception
     * leaves the response as it is, and doBiz ignores the returned reference.
     */
    private EBBankBalanceResponse executeBatchDepositBalance(BankBalanceRequest bankBalanceRequest,
                                                             EBBankBalanceResponse bankBalanceResponse, String bankVersionID) {
        try {
            // 先尝试调用批量查询上存日余额接口
            ITodayBatchDepositBalBalance batchImpl = BankBundleManager.getInstance()
                    .getImplWithoutException(bankVersionID, ITodayBatchDepositBalBalance.class, bankBalanceRequest);
            if (batchImpl == null) {
                log.info("不存在上存余额批量查询接口");
                // 判断下是否存在单笔上存查询接口
                ITodayDepositBalBalance depositBalBalanceImp = BankBundleManager.getInstance().getImplWithoutException(bankVersionID,
                        ITodayDepositBalBalance.class, bankBalanceRequest);
                if (depositBalBalanceImp == null) {
                    log.info("不存在上存余额单笔查询接口,不查询上存余额");
                    return bankBalanceResponse;
                } else {
                    // 进行上存查询
                    log.info("开始调用单笔上存余额查询接口");
                    // In the single-account path, the captured list is the full account list at
                    // this point, set back by executeBatchBalance.
                    List<BankAcnt> bankAcntList = bankBalanceRequest.getBankAcntList();
                    for (int i = 0; i < bankAcntList.size(); i++) {
                        try {
                            // The list captured above is the full account list, and each iteration
                            // narrows the request to one account. The full list is put back on the
                            // request when the loop ends or stops early.
                            bankBalanceRequest.setBankAcntList(bankAcntList.subList(i, i + 1));
                            bankBalanceRequest.getHeader().setAcnt(bankAcntList.get(i));
                            // match is checked for each account, but the first account that fails
                            // it ends the deposit query for all remaining accounts.
                            if (!depositBalBalanceImp.match(bankBalanceRequest)) {
                                log.info("上存余额查询配置未开启");
                                bankBalanceRequest.setBankAcntList(bankAcntList);
                                return bankBalanceResponse;
                            }
                            depositBalBalanceImp.balance(bankBalanceRequest, bankBalanceResponse);
                        } catch (Exception e) {
                            // A failure for one account is logged and the next account is still
                            // queried.
                            log.error("账户：" + bankAcntList.get(i).getAccNo() + "上存余额查询失败", e);
                        }
                    }
                    bankBalanceRequest.setBankAcntList(bankAcntList);
                }
            } else {
                // In the batch path, the whole account list is sent in one call, and match is
                // checked once for the batch.
                if (batchImpl.match(bankBalanceRequest)) {
                    batchImpl.batchBalance(bankBalanceRequest, bankBalanceResponse);
                } else {
                    log.info("该批次账户中所有的账户均未开启上存余额查询配置");
                }
            }
        } catch (Exception e) {
            log.error("批量查询上存余额失败：" + e.getMessage());
        }
        return bankBalanceResponse;
    }

    /**
     * Deposit balance for the today-balance path: runs only if an implementation exists and
     * matches; any exception is logged and the response given in is returned.
     */
    private EBBankBalanceResponse executeDepositBalance(BankBalanceRequest bankBalanceRequest,
                                                        EBBankBalanceResponse bankBalanceResponse, String bankVersionID) {
        try {
            ITodayDepositBalBalance depositBalBalanceImp = BankBundleManager.getInstance()
                    .getImplWithoutException(bankVersionID, ITodayDepositBalBalance.class, bankBalanceRequest);
            if (depositBalBalanceImp == null) {
                log.info("不存在上存余额查询接口");
                return bankBalanceResponse;
            } else {
                if (depositBalBalanceImp.match(bankBalanceRequest)) {
                    bankBalanceResponse = depositBalBalanceImp.balance(bankBalanceRequest, bankBalanceResponse);
                } else {
                    log.info("上存余额查询配置未开启");
                }
            }
        } catch (Exception e) {
            log.error("上存余额查询失败：" + e.getMessage());
        }
        return bankBalanceResponse;
    }

    /**
     * For each account in the request's current list (one slice or one account), checks whether
     * the reply holds a row with the same account number, ignoring case. Rows without an account
     * are skipped. Each unmatched account gets an error row saying the bank did not return it.
     */
    private List<BalanceInfo> checkIntegrity(BankBalanceRequest request, EBBankBalanceResponse response) {
        List<BalanceInfo> missAcntBalanceList = new ArrayList<>(1);
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        List<BalanceInfo> balanceInfoList = response.getBalances();
        for (BankAcnt acnt : bankAcntList) {
            boolean flag = false;
            for (BalanceInfo info : balanceInfoList) {
                flag = info.getBankAcnt() != null && acnt.getAccNo().equalsIgnoreCase(info.getBankAcnt().getAccNo());
                if (flag) {
                    break;
                }
            }
            if (!flag) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(acnt);
                balanceInfo.setBankCurrency(request.getHeader().getBankCurrency());
                balanceInfo.setError(ResManager.loadKDString("查询银行余额接口未返回该账号余额信息。", "BalanceMethod_7", "ebg-aqap-business", new Object[0]));
                missAcntBalanceList.add(balanceInfo);
            }
        }
        return missAcntBalanceList;
    }

    /**
     * Always true: balance queries ask for account-number checking.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Business name reported for this service method.
     */
    public String bizName() {
        return "balance";
    }

}
