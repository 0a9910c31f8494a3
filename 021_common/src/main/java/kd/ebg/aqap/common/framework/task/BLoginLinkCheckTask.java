/*
 * Runs as a scheduled job that checks, for each bank login of the current tenant, whether its
 * front-end machine connection is healthy within the current monitoring window. Each login is
 * judged in one of three ways: from check records already saved in the window, from
 * business-request records in the window, or by sending a today-balance query for a configured
 * account. An abnormal result can trigger an SMS alert, subject to a 30-minute quiet period, a
 * phone number and a maximum count. A check record is then saved for the login. During the active
 * query, thread-bound state (EBContext and the logging MDC) is set up and torn down around the
 * call. After all logins are handled, history older than the configured number of days is deleted.
 */
package kd.ebg.aqap.common.framework.task;

import com.alibaba.fastjson.JSONException;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequestBody;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponseBody;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.model.repository.AlertMessageRepository;
import kd.ebg.aqap.common.model.repository.BankLoginLinkCheckRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.monitor.LoginLinkCheckInfo;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.monitor.BankReqRecordRepository;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class BLoginLinkCheckTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BLoginLinkCheckTask.class);

    /**
     * Used as the SMS signature, and stored wrapped in 【】 ahead of the message text in the alert
     * log.
     */
    private final String signature = ResManager.loadKDString("示例消息服务", "BLoginLinkCheckTask_0", "ebg-aqap-common", new Object[0]);
    /**
     * The status strings are written into each saved check record and compared against stored
     * records when deciding whether to re-alert.
     */
    private final String STATUS_NORMAL = "normal";
    private final String STATUS_EXCEPTION = "exception";

    /**
     * TYPE_ACTIVE marks a result obtained by issuing a balance query. TYPE_PASSIVE marks a result
     * inferred from recorded business requests.
     */
    private final String TYPE_ACTIVE = "active";
    private final String TYPE_PASSIVE = "passive";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // These MDC keys tag every log line of this run as scheduled output; the scheduleLog flag
        // comes from system configuration.
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        logger.info("前置机连接检查开启");
        // The tenant id is the customer id for all repository queries here, while the private
        // getters read RequestContext.get() themselves, so they rely on the same tenant being
        // bound to the thread.
        String customID = requestContext.getTenantId();
        BankReqRecordRepository bankReqRecordRepository = SpringContextUtil.getBean(BankReqRecordRepository.class);
        BankLoginLinkCheckRepository repository = SpringContextUtil.getBean(BankLoginLinkCheckRepository.class);
        AlertMessageRepository alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
        try {
            BankLoginRepository bankLoginRepository = SpringContextUtil.getBean(BankLoginRepository.class);
            List<BankLogin> bankLoginList = bankLoginRepository.findAllByCustomerID(customID);

            LocalDateTime now = LocalDateTime.now();
            // The window is aligned to the monitoring rate. With a rate of 10 at 14:37, start is
            // 14:30 and end is 14:40. A rate of 0 makes floorDiv throw ArithmeticException, which
            // the outer catch logs, so no login is checked.
            int interval = getMonitorRate();
            LocalDateTime start = getStartTime(now, interval);
            LocalDateTime end = getEndTime(now, interval);

            if (bankLoginList != null) {
                // These result variables live outside the loop but are reset at the top of every
                // iteration, so one login's result never leaks into the next.
                String type = TYPE_ACTIVE;
                String status = STATUS_NORMAL;
                String message = "";

                boolean isAlert = false;
                boolean isInsert = false;

                for (BankLogin bankLogin : bankLoginList) {
                    // 每个前置机单独判断，重置上一次的检查结果
                    type = TYPE_ACTIVE;
                    status = STATUS_NORMAL;
                    message = "";
                    isAlert = false;
                    isInsert = false;

                    // A login whose enable flag is "0" is skipped entirely: no alert and no check
                    // record.
                    if ("0".equals(bankLogin.getEnable())) {
                        logger.info("前置机{}已被删除，不做连接检查", bankLogin.getKey().getBankLoginId());
                        continue;
                    }

                    // 判断指定时间内是否有补偿校验
                    if (repository.isHasChecked(customID, bankLogin.getKey().getBankLoginId(), start, end)) {
                        logger.info("前置机{}连接预警补偿校验", bankLogin.getKey().getBankLoginId());
                        List<LoginLinkCheckInfo> loginLinkCheckInfos = repository.findByCustomIDAndLoginAndSearchTime(customID, bankLogin.getKey().getBankLoginId(), start, end);
                        for (LoginLinkCheckInfo info : loginLinkCheckInfos){
                            if(info.getNotifyTime() == null && info.getStatus().equals(STATUS_EXCEPTION)){
                                isAlert = true;
                                break;
                            }
                        }
                        // 没有通知过、则预警信息重新组装
                    }else{
                        // 没有补偿校验、插入一条检查数据
                        logger.info("前置机{}最近一段时间没有业务请求验证连接", bankLogin.getKey().getBankLoginId());
                        // Set before either check runs, so a record is saved even if the later
                        // alert is suppressed. It is not saved on the two continue paths below.
                        isInsert = true;
                        // Passive path: any business requests in the window stand in for a
                        // connection test. Any non-empty error text from them marks the login as
                        // exceptional.
                        if (bankReqRecordRepository.isHasRecords(customID, bankLogin.getKey().getBankLoginId(), start, end)) {
                            // 半开工：判断最近一段时间是否有业务请求
                            logger.info("前置机{}从业务请求校验连通", bankLogin.getKey().getBankLoginId());
                            String errorMsg = bankReqRecordRepository.getErrorRecords(customID, bankLogin.getKey().getBankLoginId(), start, end);
                            boolean isError = StringUtils.isNotEmpty(errorMsg);

                            type = TYPE_PASSIVE;
                            status = isError ? STATUS_EXCEPTION : STATUS_NORMAL;
                            message = isError ? String.format(ResManager.loadKDString("历史业务请求存在异常，%s。", "BLoginLinkCheckTask_4", "ebg-aqap-common", new Object[0]), errorMsg) : "";
                            isAlert = STATUS_EXCEPTION.equals(status);
                        } else {
                            // 全开工：获取查询账号，校验账号可用后主动查询余额
                            logger.info("前置机{}开启余额查询验证连接", bankLogin.getKey().getBankLoginId());
                            String accNo = getQueryAccNO(bankLogin.getKey().getBankLoginId());
                            // With no query account configured, there is no way to test actively,
                            // so the login is skipped without saving a record.
                            if (!StringUtils.isNotEmpty(accNo)) {
                                logger.info("前置机{}账号为空，连接检查结束", bankLogin.getKey().getBankLoginId());
                                continue;
                            }

                            // The account is checked against the login's own customer id, not the
                            // tenant id used elsewhere in this loop.
                            if (!checkAcntEnable(accNo, bankLogin.getKey().getCustomId())) {
                                logger.info("账号{}不存在或已被删除，跳过前置机{}的连接检查", accNo, bankLogin.getKey().getBankLoginId());
                                continue;
                            }

                            String bankVersionID = bankLogin.getBankVersionId();
                            String bankLoginID = bankLogin.getKey().getBankLoginId();
                            // One generated sequence feeds the context's bizSeqID and all three
                            // logger numbers. todayBalance copies the bizSeqID into the request
                            // header.
                            String bizSeqID = Sequence.gen18Sequence();
                            EBContext context = EBContext.builder()
                                    .createTime(System.currentTimeMillis())
                                    .customID(customID)
                                    .requestSeqID("")
                                    .bizName("batchBalance")
                                    .subBizName("batchBalance")
                                    .bankVersionID(bankVersionID)
                                    .bankLoginID(bankLoginID)
                                    .bizSeqID(bizSeqID)
                                    .logBizSeqID(Sequence.gen18Sequence())
                                    .logRequestSeqID(String.valueOf(System.currentTimeMillis()))
                                    .loggerBankNo(bizSeqID)
                                    .loggerBatchNo(bizSeqID)
                                    .loggerDetailNo(bizSeqID)
                                    .schedule(true)
                                    .build();
                            // The context must be bound before balanceTest, because todayBalance
                            // reads EBContext.getContext().getBizSeqID(). The MDC is cleared
                            // before being re-initialised so fields from an earlier login do not
                            // remain.
                            EBContext.setContext(context);
                            // 初始化MDC内容
                            MDCUtil.clearBussinessMDC();
                            MDCUtil.initMDC(context);
                            logger.infoIndex("");
                            logger.info("前置机连接监控主动检测");
                            MDC.put("bussiness_type", "bussiness_bank");
                            // An empty message means the query succeeded; any text is the error
                            // and makes the status exception.
                            message = balanceTest(customID, accNo);
                            status = StringUtils.isEmpty(message) ? STATUS_NORMAL:STATUS_EXCEPTION;
                            type = TYPE_ACTIVE;
                            isAlert = STATUS_EXCEPTION.equals(status);
                            MDC.put("bussiness_type", "bussiness_process");
                            logger.info("前置机连接监控主动检测结束，status={}", status);

                            // balanceTest catches every exception itself, so this teardown of the
                            // MDC and context is reached after each active check.
                            MDCUtil.clearBussinessMDC();
                            EBContext.destroy();
                        }
                    }

                    // 进行预警条件校验
                    isAlert &= !repository.isHasAlertIn30Min(customID, bankLogin.getKey().getBankLoginId());
                    if (isAlert) {
                        logger.info("前置机连接预警消息准备发送");
                        // A missing phone number or a reached send limit clears isAlert, so the
                        // saved record gets the far-past notify time instead of now.
                        String phone = getUserPhone();
                        if (StringUtils.isNotEmpty(phone)) {
                            if (!isNoticeMaxNum(bankLogin.getKey().getBankLoginId())) {
                                KDSMSSender sender = new KDSMSSender();
                                String msg = getAlertMsg(bankLogin);
                                // The send result is stored as "true" or "false" in the alert log,
                                // so failed sends are logged as well.
                                boolean result = sender.sendMessage(phone, msg, signature);
                                logger.info("前置机连接预警消息发送完成");

                                alertMessageRepository.save("2", CosmicConstants.ALERT_TYPE_MOBILE, phone, new Date(),
                                        "【" + signature + "】" + msg, String.valueOf(result));
                            } else {
                                isAlert = false;
                                logger.info("前置机连接预警消息发送达到最大次数");
                            }
                        } else {
                            isAlert = false;
                            logger.info("前置机连接预警手机号码为空");
                        }
                    }

                    if (isInsert) {
                        LoginLinkCheckInfo info = new LoginLinkCheckInfo();
                        info.setUpdateTime(now);
                        // The notify time is now only when an SMS was actually attempted.
                        // Otherwise it is set 100 years back, which keeps the column non-null
                        // while placing it outside any recent window.
                        if (isAlert) {
                            info.setNotifyTime(now);
                        } else {
                            info.setNotifyTime(now.minusYears(100));
                        }
                        info.setCustomID(customID);
                        info.setBankVersionID(bankLogin.getBankVersionId());
                        info.setBankLoginID(bankLogin.getKey().getBankLoginId());
                        info.setType(type);
                        info.setStatus(status);
                        info.setMessage(message);
                        repository.save(info);
                    }
                }

            }

        } catch (Exception e) {
            // The try wraps the whole loop, so an exception for one login stops checking of the
            // remaining logins in this run.
            logger.error("前置机连接检查异常：" + e.getMessage(), e);
        }
        logger.info("前置机连接检查完成");
        // 删除历史数据
        repository.deleteHistory(getHistoryDays());
    }

    /**
     * Returns "" when the first balance has no error. Otherwise it returns that error text, or a
     * formatted message for any exception thrown by todayBalance, including a null account or
     * response. It never throws.
     */
    public String balanceTest(String customerID, String accNo) {
        try {
            BatchBalanceResponse response = todayBalance(customerID, accNo);
            // Only one account is requested, so only the first balance is inspected.
            Balance balance = response.getBody().getBalances().get(0);
            if (StringUtils.isEmpty(balance.getError())) {
                return "";
            } else {
                return balance.getError();
            }
        } catch (Exception ex) {
            logger.error("前置机连接测试检查余额查询异常：", ex);
            return String.format(ResManager.loadKDString("前置机连接测试检查余额查询异常：%s。", "BLoginLinkCheckTask_5", "ebg-aqap-common", new Object[0]), ex.getMessage());
        }
    }

    /**
     * Builds a today-balance request for a single account and dispatches it through the balance
     * business service. Connection failures are turned into an EBServiceException.
     */
    public BatchBalanceResponse todayBalance(String customerID, String accNo) {
        BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        // If no account matches, bankAcnt is null and the currency lookup throws; balanceTest then
        // reports the exception text as the connection error.
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(accNo, customerID);
        BatchBalanceRequest balanceRequest = new BatchBalanceRequest();

        EBHeader header = new EBHeader();
        header.setAccNo(accNo);
        header.setBizType("batchBalance");
        header.setSubBizType("today_balance");
        header.setClientName("JDY");
        header.setClientVersion("1.0");
        header.setCustomId(customerID);
        header.setBizSeqID(EBContext.getContext().getBizSeqID());

        String currency = bankAcnt.getCurrency();
        // An account without a currency is queried as CNY.
        if (StringUtils.isEmpty(currency)) {
            currency = "CNY";
        }

        header.setCurrency(currency);
        header.setRequestTime(System.currentTimeMillis());

        BatchBalanceRequestBody body = new BatchBalanceRequestBody();
        balanceRequest.setHeader(header);

        balanceRequest.setBody(body);
        // Start and end are both today in yyyyMMdd form, so the query covers exactly the current
        // day.
        body.setStartDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setAccNos(Lists.newArrayList(accNo));

        try {
            BatchBalanceResponse balanceResponse = (BatchBalanceResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balance",
                    "balance", new Object[]{balanceRequest});

            // Only a connection exception counts as a broken link and is rethrown. Any other
            // service exception is replaced by a body with one balance whose error is empty, so
            // balanceTest treats the login as normal.
            if (Objects.nonNull(balanceResponse) && Objects.nonNull(balanceResponse.getException())) {
                boolean isConnectError = balanceResponse.getException().isConnectionException();
                // 暂时只处理网络连接中断，其它异常无法当通道中断处理
                if (isConnectError) {
                    throw new EBServiceException(balanceResponse.getException().getMessage());
                }
                List<Balance> balanceList = new ArrayList<>(1);
                Balance balance = new Balance();
                balance.setError("");
                balanceList.add(balance);
                BatchBalanceResponseBody responseBody = new BatchBalanceResponseBody();
                responseBody.setBalances(balanceList);
                balanceResponse.setBody(responseBody);
            }
            return balanceResponse;
        } catch (JSONException e) {
            throw new EBServiceException(e);
        }
    }

    /**
     * Floors the minute to a multiple of the interval and zeroes the seconds. With interval 15 at
     * 14:52, the result is 14:45. With an interval above 60, such as 90 at 14:37, the minute
     * floors to 0, giving 14:00.
     */
    private LocalDateTime getStartTime(LocalDateTime now, int interval) {
        int year = now.getYear();
        int month = now.getMonthValue();
        int dayOfMonth = now.getDayOfMonth();
        int hour = now.getHour();
        int minute = now.getMinute();
        minute = Math.floorDiv(minute, interval) * interval;
        return LocalDateTime.of(year, month, dayOfMonth, hour, minute, 0);
    }

    /**
     * Returns the next interval boundary after now. With interval 15 at 14:52, the minute becomes
     * 60, which carries to 15:00. With interval 90 at 14:37, the minute becomes 90, giving 15:30.
     */
    private LocalDateTime getEndTime(LocalDateTime now, int interval) {
        int year = now.getYear();
        int month = now.getMonthValue();
        int dayOfMonth = now.getDayOfMonth();
        int hour = now.getHour();
        int minute = now.getMinute();
        minute = (Math.floorDiv(minute, interval) + 1) * interval;
        if (minute >= 60) {
            hour += minute / 60;
            minute %= 60;
        }
        // 小时可能超过23，按时长累加以便跨天
        return LocalDateTime.of(year, month, dayOfMonth, 0, 0, 0).plusHours(hour).plusMinutes(minute);
    }

    /**
     * Reads the alert phone number from the tenant's monitor_setting properties. Returns "" when
     * the property row does not exist.
     */
    private String getUserPhone() {
        ObjectPropertiesRepository propertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);

        String phone = "";
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID("common_business");
        key.setObjectName("monitor_setting");
        key.setAttrKey("phone_number");

        ObjectProperties objectProperties = propertiesRepository.findById(key);
        if (objectProperties != null) {
            phone = objectProperties.getAttrValue();
        }
        return phone;
    }

    // 预警短信内容，在【时间】监测到，【银行名称+版本】前置机连接出现异常【前置机编码】
    private String getAlertMsg(BankLogin bankLogin) {
        String bankVersionName = bankLogin.getBankVersionName();
        // The time is taken when the message is built, not from the run's start time, so it can be
        // later than the window used for the check.
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        String bankLoginID = bankLogin.getKey().getBankLoginId();
        return String.format(ResManager.loadKDString("在%1$s监测到，%2$s，前置机连接出现异常：%3$s。", "BLoginLinkCheckTask_3", "ebg-aqap-common", new Object[0]),
                time, bankVersionName, bankLoginID);
    }

    /**
     * Monitoring rate in minutes from monitor_setting. It stays 10 when the row is missing or its
     * value is not an integer.
     */
    private int getMonitorRate() {
        ObjectPropertiesRepository propertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);

        int rate = 10;
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID("common_business");
        key.setObjectName("monitor_setting");
        key.setAttrKey("monitor_rate");

        ObjectProperties objectProperties = propertiesRepository.findById(key);
        if (objectProperties != null) {
            try {
                rate = Integer.parseInt(objectProperties.getAttrValue());
            } catch (NumberFormatException e) {
                logger.error("获取前置机连接监控周期格式转换出现异常，启用默认值10min");
            }
        }
        return rate;
    }


    /**
     * Retention in days for deleteHistory. It stays 7 when the row is missing or not an integer.
     */
    private int getHistoryDays() {
        ObjectPropertiesRepository propertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);

        int days = 7;
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID("common_business");
        key.setObjectName("monitor_setting");
        key.setAttrKey("history_time");

        ObjectProperties objectProperties = propertiesRepository.findById(key);
        if (objectProperties != null) {
            try {
                days = Integer.parseInt(objectProperties.getAttrValue());
            } catch (NumberFormatException e) {
                logger.error("获取前置机连接历史数据保存天数格式转换出现异常，启用默认值7天");
            }
        }
        return days;
    }


    /**
     * Unlike the other settings, the query account is stored per bank login: the object id is the
     * login id and the object name is monitor_link.
     */
    private String getQueryAccNO(String bankLoginID) {
        ObjectPropertiesRepository propertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);

        String accNo = "";
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID(bankLoginID);
        key.setObjectName("monitor_link");
        key.setAttrKey("query_account");

        ObjectProperties objectProperties = propertiesRepository.findById(key);
        if (objectProperties != null) {
            accNo = objectProperties.getAttrValue();
        }
        return accNo;
    }

    /**
     * Maximum SMS count from monitor_setting. It stays 0 when the row is missing or unparseable,
     * and isNoticeMaxNum treats 0 as no limit.
     */
    private int getNoticeMaxNum() {
        ObjectPropertiesRepository propertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);

        int maxNum = 0;
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID("common_business");
        key.setObjectName("monitor_setting");
        key.setAttrKey("notice_rate");

        ObjectProperties objectProperties = propertiesRepository.findById(key);
        if (objectProperties != null) {
            try {
                maxNum = Integer.parseInt(objectProperties.getAttrValue());
            } catch (NumberFormatException e) {
                logger.error("获取短信最大次数格式转换出现异常，启用默认值10min");
            }
        }
        return maxNum;
    }

    /**
     * Compares the stored notification count with the configured maximum. With a maximum of 3 and
     * 3 notifications already recorded, it returns true and no SMS is sent.
     */
    private boolean isNoticeMaxNum(String bankLoginID) {
        int maxNum = getNoticeMaxNum();
        if (maxNum == 0) {
            return false;
        }

        BankLoginLinkCheckRepository repository = SpringContextUtil.getBean(BankLoginLinkCheckRepository.class);
        String customID = RequestContext.get().getTenantId();
        int notifyCount = repository.getBLoginNoticeNum(customID, bankLoginID);
        return notifyCount >= maxNum;
    }

    /**
     * True only when BankAcntService returns an enabled account for this account number and
     * customer. Note the parameter order is accNo first, then customID.
     */
    public static boolean checkAcntEnable(String accNo, String customID) {
        BankAcnt acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo, customID);
        if (acnt == null) {
            return false;
        } else {
            return true;
        }
    }
}
