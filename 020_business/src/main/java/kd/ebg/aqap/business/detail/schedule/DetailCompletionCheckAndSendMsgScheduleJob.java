/*
 * Scheduled check that finds, for each non-deleted bank account of the current tenant, the days in
 * a configured look-back window whose transaction-detail download is missing or flagged not
 * completed, and sends an SMS alert about them. execute reads the feature switches and the window
 * setting, then passes the resulting dates to init. init walks the front-end logins and their
 * accounts, reads the sync records for the window, and inserts a not-completed placeholder for
 * each day that has no record. Along the way it builds a count and a set of affected dates, which
 * sendMsg formats into one SMS to the number getPhone reads from the object-properties table,
 * recording the send and its result.
 */
package kd.ebg.aqap.business.detail.schedule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.AlertMessageRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * @Description 定时检查交易明细下载记录是否完整，若存在未完成记录，则发送短信
 */
public class DetailCompletionCheckAndSendMsgScheduleJob extends AbstractTask {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCompletionCheckAndSendMsgScheduleJob.class);

    private BankLoginService bankLoginService;
    private BankAcntService bankAcntService;
    private DetailSyncRecordRepository detailSyncRecordRepository;
    private AlertMessageRepository alertMessageRepository;
    /**
     * The signature is resolved once per job instance. It serves as the SMS signature and, in
     * brackets, as the prefix of the recorded message text.
     */
    private final String signature = ResManager.loadKDString("示例云服务",
            "DetailCompletionCheckAndSendMsgScheduleJob_0", "ebg-aqap-business", new Object[0]);

    /**
     * Services are fetched from the Spring context when the job is constructed, so the context
     * must already be available; the same instances serve every later call to init and sendMsg.
     */
    public DetailCompletionCheckAndSendMsgScheduleJob() {
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        bankAcntService = SpringContextUtil.getBean(BankAcntService.class);
        detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
        alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // These MDC keys mark log lines from this run as schedule output; they are set before the
        // switch check, so they are present even when the job returns early.
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        if (!BusinessPropertyConfig.isOpenDetailCompletionCheckSwitch()) {
            return;
        }

        System.currentTimeMillis();
        // The window is parsed and the check run only when this flag reads true; otherwise execute
        // does nothing further.
        boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (isPaymentAllowed) {
            String scope = BusinessPropertyConfig.getDetailCompletionCheckScope();
            if (StringUtils.isEmpty(scope)) {
                return;
            }
            // The scope is expected as two comma-separated integers: the first gives the start
            // offset and the second, plus one, the end offset, each passed to DateUtil.preDay with
            // the current time.
            String[] scopes = scope.split(",");
            Date now = new Date();
            Date startDate = null;
            Date endDate = null;
            //范围配置解析失败时，起止日期保持为空
            try {
                startDate = DateUtil.preDay(now, Integer.parseInt(scopes[0]));
                endDate = DateUtil.preDay(now, Integer.parseInt(scopes[1]) + 1);
            } catch (Exception e) {
            }
            init(startDate, endDate);
        }

        System.currentTimeMillis();
    }

    public void init(Date startDate, Date endDate) {
        // Logins and accounts are both filtered by the tenant of the current request context, and
        // count and notCompDate span all of them, so one run produces at most one message.
        List<BankLogin> bankLogins = bankLoginService.getNotDeleteByCustomId(RequestContext.get().getTenantId());
        if (CollectionUtil.isNotEmpty(bankLogins)) {
            LocalDate startLocalDate = LocalDateUtil.date2LocalDate(startDate);
            LocalDate endLocalDate = LocalDateUtil.date2LocalDate(endDate);
            int count = 0;
            // count tallies account-day pairs while notCompDate holds distinct dates; for example,
            // two accounts missing the same day add 2 to count but only one date to the set.
            Set<LocalDate> notCompDate = new HashSet<>(16);
            for (BankLogin bankLogin : bankLogins) {
                String bankLoginId = bankLogin.getKey().getBankLoginId();
                List<BankAcnt> bankAcnts = bankAcntService.getNotDeleteAcntByBankLoginIDAndCustomID(bankLoginId, RequestContext.get().getTenantId());

                if (CollectionUtil.isEmpty(bankAcnts)) {
                    continue;
                }
                List<DetailSyncRecord> insertDetailSyncRecord = new ArrayList<>(16);
                for (BankAcnt bankAcnt : bankAcnts) {
//                    判断date范围内是否存在未记录
                    List<DetailSyncRecord> records = detailSyncRecordRepository.findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(bankAcnt.getCustomID(), bankAcnt.getAccNo(), bankAcnt.getCurrency(), startLocalDate, endLocalDate);
                    // temp steps one day at a time from the start date through the end date
                    // inclusive.
                    LocalDate temp = LocalDateUtil.date2LocalDate(startDate);
                    // recordDate holds every day that already has a record, completed or not, so a
                    // not-completed day is counted once from its record and never gets a second
                    // placeholder.
                    Set<LocalDate> recordDate = new HashSet<>(16);
//                    已记录
                    if ((records != null) && (records.size() > 0)) {
                        for (DetailSyncRecord record : records) {
                            recordDate.add(record.getSyncDate());
//                            count为未下载完整的账号*日期数
                            if (CosmicConstants.DETAIL_RECORD_NOT_COMPLETED.equals(record.getIsCompleted())) {
                                count++;
                                notCompDate.add(record.getSyncDate());
                            }
                        }
                    }
                    // Worked example: in a three-day window, an account with a completed record
                    // for day 1 and a not-completed one for day 2 adds 1 for day 2 and 1 for the
                    // missing day 3, and a placeholder is queued for day 3 only.
                    while (temp.isBefore(endLocalDate) || temp.isEqual(endLocalDate)) {
                        if (!recordDate.contains(temp)) {
                            count++;
                            notCompDate.add(temp);
                            // The placeholder carries zero counters and the not-completed flag, so
                            // a later run over the same day finds this record and counts it
                            // through the not-completed branch instead of inserting another.
                            insertDetailSyncRecord.add(new DetailSyncRecord(
                                    bankAcnt.getCustomID(), bankAcnt.getAccNo(), bankAcnt.getBankName(),
                                    0, 0,
                                    0,
                                    temp,
                                    bankAcnt.getCurrency(), 0,
                                    CosmicConstants.DETAIL_RECORD_NOT_COMPLETED));
                        }
                        temp = temp.plusDays(1);
                    }
                }
                // Placeholders are saved once per login. A failed save is only logged, the loop
                // moves on to the next login, and the days already counted still go into the
                // message.
                if (CollectionUtil.isNotEmpty(insertDetailSyncRecord)) {
                    try {
                        detailSyncRecordRepository.saveAll(insertDetailSyncRecord);
                    } catch (Exception ex) {
                        logger.error("前置机插入record记录失败", ex);
                    }
                }
            }
            sendMsg(count, notCompDate);
        } else {
            logger.info("当前不存在未删除的前置机列表，跳过本次任务");
        }
    }

    public void sendMsg(int count, Set<LocalDate> notCompDate) {
        // Nothing is sent or recorded when there are no affected days or no phone number is
        // configured.
        if ((count > 0) && !CollectionUtil.isEmpty(notCompDate)) {
            String phone = getPhone();
            if(StringUtils.isEmpty(phone)){
                return;
            }
            StringBuilder dateString = new StringBuilder();
            int dateIndex = 0;
            // notCompDate is a HashSet, so dates come out in no fixed order. Up to seven dates are
            // joined with "、"; at the seventh, the suffix with the total number of dates is
            // appended and the loop stops, so ten dates give seven listed plus the total ten. With
            // exactly seven dates the suffix is still added.
            for (LocalDate localDate : notCompDate) {
                dateString.append(localDate.toString());
                dateIndex++;
                if (dateIndex >= 7) {
                    dateString.append(ResManager.loadKDString("等", "DetailCompletionCheckAndSendMsgScheduleJob_1",
                            "ebg-aqap-business", new Object[0])).append(notCompDate.size()).append(ResManager.loadKDString("个日期",
                                    "DetailCompletionCheckAndSendMsgScheduleJob_2", "ebg-aqap-business", new Object[0]));
                    break;
                }
                // The separator is left off after the last date when the set holds fewer than
                // seven.
                if (dateIndex < notCompDate.size()) {
                    dateString.append("、");
                }
            }
            String temp = dateString.toString();
            StringBuilder message = new StringBuilder();
            message.append(ResManager.loadKDString("交易日期", "DetailCompletionCheckAndSendMsgScheduleJob_3", "ebg-aqap-business", new Object[0])).
                    append(temp).
                    append(ResManager.loadKDString("的", "DetailCompletionCheckAndSendMsgScheduleJob_4", "ebg-aqap-business", new Object[0])).
                    append(count).
                    append(ResManager.loadKDString("个银行账号*日期的交易明细下载不全，请到【查询与支付】-【账户查询】-【银企交易明细完整度检查报表】中查看详情。",
                            "DetailCompletionCheckAndSendMsgScheduleJob_5", "ebg-aqap-business", new Object[0]));

            KDSMSSender sender = new KDSMSSender();
            // The boolean result of the send is stored as text with the alert, so a failed send is
            // recorded rather than raised.
            boolean result = sender.sendMessage(phone, message.toString(), signature);
            StringBuilder myMsg = new StringBuilder();
            myMsg.append('【').append(signature).append('】').append(message);
            // The recorded text is the SMS body prefixed by the bracketed signature, stored
            // together with the phone number and the send time.
            alertMessageRepository.save("5", CosmicConstants.ALERT_TYPE_MOBILE, phone, new Date(), myMsg.toString(), String.valueOf(result));
        }
    }

    private String getPhone() {
        String objectId = "detail_early_warning_setting";
        String selectFields = "attr_key, attr_value";
        // A row is read only when both object_id and object_name equal the settings key.
        QFilter filter = QFilter.of("object_id=?  and object_name=?", objectId, objectId);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("aqap_object_properties", selectFields, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            return "";
        }
        // Returns the value of the first row whose key is phone_number; an empty string means no
        // number is configured, and sendMsg then skips sending.
        for (DynamicObject dynamicObject : dynamicObjects) {
            if ("phone_number".equals(dynamicObject.getString("attr_key"))) {
                return dynamicObject.getString("attr_value");
            }
        }
        return "";
    }
}
