/*
 * Scheduled job that finds days whose transaction details were not synced completely and queues
 * compensation work for them. execute checks the feature switch and the non-payment channel, turns
 * the configured scope "a,b" into a start and end date, and calls init. init walks every
 * non-deleted bank login and its non-deleted accounts. For each account, getDetailCompensationList
 * collects the days that have no sync record, or an incomplete record with retries left. sync then
 * submits one DetailCompensationTask per bank login to that login's detail thread pool. Before
 * each submission, submit installs a fresh EBContext on the current thread.
 */
package kd.ebg.aqap.business.detail.schedule;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.detail.bank.DetailCompletionRequest;
import kd.ebg.aqap.business.detail.task.DetailCompensationTask;
import kd.ebg.aqap.business.detail.utils.DetailCompensation;
import kd.ebg.aqap.business.detail.utils.DetailSyncKit;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginRel;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 交易明细完整性检查及补偿定时任务
 */
public class DetailCompletionCheckAndCompensationScheduleJob extends AbstractTask {

    /**
     * The service beans below are looked up from the Spring context once, when the job instance is
     * created.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailCompletionCheckAndCompensationScheduleJob.class);

    private BankLoginService bankLoginService = SpringContextUtil.getBean(BankLoginService.class);

    private BankAcntService bankAcntService = SpringContextUtil.getBean(BankAcntService.class);

    private DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);

    private DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //定时任务日志切换
        MDC.put("schedule", "true");
        // Schedule logging is switched per run through these MDC keys.
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        // When the switch is off, the job returns before the start time is taken, so no
        // elapsed-time line is logged.
        if (!BusinessPropertyConfig.isOpenDetailCompletionCheckSwitch()) {
            logger.info("当前未开启交易明细完整性检查功能");
            return;
        }
        logger.info("交易明细完整度检查及补偿调度任务开始");
        long start = System.currentTimeMillis();

        //非支付通道是否打开
        boolean isPaymentAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        // When the non-payment channel is closed, no check runs, but the end and elapsed-time
        // lines are still logged.
        if (!isPaymentAllowed) {
            logger.info("非支付通道为关闭状态，不允许进行交易明细查询");
        } else {
            String scope = BusinessPropertyConfig.getDetailCompletionCheckScope();
            if(StringUtils.isEmpty(scope)){
                logger.info("交易明细完整性检查时间范围为空，");
                // An empty scope returns early, also skipping the elapsed-time log.
                return;
            }else{
                String[] scopes = scope.split(",");
                Date now = new Date();
                Date startDate = null;
                Date endDate = null;
                try{
                    // Each number from the scope is incremented by one before being passed to
                    // DateUtil.preDay with now; for example, scope "7,1" passes 8 and 2. If
                    // parsing fails, or the scope has fewer than two parts, the exception is only
                    // logged, and any date not yet assigned stays null when init is called.
                    startDate = DateUtil.preDay(now, Integer.parseInt(scopes[0])+1);
                    endDate = DateUtil.preDay(now, Integer.parseInt(scopes[1])+1);
                }catch (Exception e){
                    logger.info("交易明细完整性检查时间范围格式有误{}",e.getMessage());
                }
                init(startDate, endDate);
                logger.info("交易明细完整度检查及补偿调度任务，检查日期为{}至{}",startDate,endDate);
            }
        }
        long end = System.currentTimeMillis();
        logger.info("交易明细完整度检查及补偿调度任务结束，耗时{}毫秒", end - start);
    }


    public void init(Date startDate, Date endDate){
        // The tenant id from the request context limits logins here and accounts below.
        List<BankLogin> bankLogins = this.bankLoginService.getNotDeleteByCustomId(RequestContext.get().getTenantId());
        //获取未删除的前置机列表
        if (CollectionUtil.isNotEmpty(bankLogins)) {
            logger.info("获取未删除前置机{}个", bankLogins.size());
            List<BankLoginRel> bankLoginRels = bankLoginService.getAllDetailBankLoginRel();
            //获取交易明细专属前置机
            if (CollectionUtil.isNotEmpty(bankLoginRels)) {
                logger.info("获取交易明细专属前置机{}个", bankLoginRels.size());
            }
            // Maps bank login id to its compensations; only non-empty lists are stored, so sync
            // sees only logins with work and submit can read element 0.
            Map<String, List<DetailCompensation>> groupMap = new HashMap<>(16);
            for (BankLogin bankLogin : bankLogins) {
                String bankLoginId = bankLogin.getKey().getBankLoginId();

                List<BankAcnt> bankAcnts = bankAcntService.getNotDeleteAcntByBankLoginIDAndCustomID(bankLoginId, RequestContext.get().getTenantId());
                if (CollectionUtil.isEmpty(bankAcnts)) {
                    logger.info("前置机{}下账号为空，跳过本次循环", bankLoginId);
                    continue;
                }
                List<DetailCompensation> detailCompensationList = getDetailCompensationList(bankAcnts, bankLoginId, startDate, endDate);
                if(CollectionUtil.isNotEmpty(detailCompensationList)){
                    groupMap.put(bankLoginId, detailCompensationList);
                }
            }
            sync(groupMap);
        } else {
            logger.info("当前不存在未删除的前置机列表，跳过本次任务");
        }
    }

    public List<DetailCompensation> getDetailCompensationList(List<BankAcnt> bankAcnts, String bankLoginId, Date startDate, Date endDate) {
        List<DetailCompensation> compensationList = new ArrayList<>(16);
        LocalDate startLocalDate = LocalDateUtil.date2LocalDate(startDate);
        LocalDate endLocalDate = LocalDateUtil.date2LocalDate(endDate);
        for (BankAcnt bankAcnt : bankAcnts) {
            List<DetailSyncRecord> records = this.detailSyncRecordRepository.findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(bankAcnt.getCustomID(),
                    bankAcnt.getAccNo(), bankAcnt.getCurrency(), startLocalDate, endLocalDate);
            // Cursor that walks the range one day at a time to find days with no record.
            LocalDate temp = LocalDateUtil.date2LocalDate(startDate);
            Set<LocalDate> recordDate = new HashSet<>(16);

            if (records == null || records.size() == 0) {
                logger.info("账号{}本次需要补偿的日期为{}至{}", bankAcnt.getAccNo(), startLocalDate.toString(), endLocalDate.toString());
                // An account with no sync records in the range gets a single compensation covering
                // the whole range.
                compensationList.add(new DetailCompensation(bankAcnt, startLocalDate, endLocalDate));
            } else {
                List<LocalDate> localDates = new ArrayList<>();
                for (DetailSyncRecord record : records) {
                    recordDate.add(record.getSyncDate());
                    // An existing record is retried only when it is marked not completed and its
                    // compensation count is still below the maximum; completed or exhausted days
                    // are skipped.
                    if (CosmicConstants.DETAIL_RECORD_NOT_COMPLETED.equals(record.getIsCompleted()) && record.getCompensationCount() < CosmicConstants.DETAIL_COMPENSATION_MAX_COUNT) {
                        localDates.add(record.getSyncDate());
                    }
                }
                // The walk includes both ends. Example: for a range from the 1st to the 3rd, with
                // a completed record on the 1st and a retryable incomplete one on the 3rd,
                // localDates becomes [3rd, 2nd]: retryable records first, then missing days in
                // ascending order.
                while(temp.isBefore(endLocalDate) || temp.isEqual(endLocalDate)){
                    if(!recordDate.contains(temp)){
                        localDates.add(temp);
                    }
                    temp = temp.plusDays(1);
                }
                // The collected dates, which may be empty, are turned into compensations for this
                // account by syncKit.
                compensationList.addAll(this.syncKit.getDetailCompensations(localDates, bankAcnt));
            }
        }
        return compensationList;
    }

    public void sync(Map<String, List<DetailCompensation>> groupMap) {
        if (!groupMap.isEmpty()) {
            logger.info("当前有{}个前置机存在账号需补偿交易明细", groupMap.size());
            Iterator<Map.Entry<String, List<DetailCompensation>>> iterators = groupMap.entrySet().iterator();
            while (iterators.hasNext()) {
                Map.Entry<String, List<DetailCompensation>> entry = iterators.next();
                // Each bank login is submitted separately, with all of its accounts' compensations
                // in one task.
                submit(entry.getKey(), entry.getValue());
            }
        }
    }

    private void submit(String bankLoginID, List<DetailCompensation> detailCompensations) {
        String bizType = "detailCompensation";
        String customId = RequestContext.get().getTenantId();
        // The trace id is only logged; when the request context has none, the current millisecond
        // time is used.
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            //如果RC中没有traceId，获取当前毫秒数
            traceId = String.valueOf(System.currentTimeMillis());
        }
        // This one sequence is shared by logBizSeqID, loggerBatchNo and loggerDetailNo, while
        // bizSeqID and the other logger fields each get a fresh sequence.
        String bizSeqID = Sequence.gen18Sequence();
        logger.info("当前节点处理提交补偿交易明细traceId为" + traceId);
        // The bank version comes from the first compensation's account, so all accounts of one
        // login are treated as one bank version.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID("")
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(detailCompensations.get(0).getBankAcnt().getBankVersionId())
                .bankLoginID(bankLoginID)
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                .logBizSeqID(bizSeqID)
                .logRequestSeqID(Sequence.gen18Sequence())
                .loggerBatchNo(bizSeqID)
                .loggerDetailNo(bizSeqID)
                .loggerBankNo(Sequence.gen18Sequence())
                .schedule(true)
                .build();
        //上下文中账号置为空字符
        BankAcnt bankAcnt = new BankAcnt();
        // The task covers several accounts, so the context account number is set to an empty
        // string.
        bankAcnt.setAccNo("");
        context.setBankAcnt(bankAcnt);
        // Replaces the current thread's context; later submits in the same sync loop replace it
        // again.
        EBContext.setContext(context);
        DetailCompletionRequest request = new DetailCompletionRequest();
        request.setDetailCompensations(detailCompensations);

        //生成报文头
        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setCustomerID(customId);
        request.setHeader(header);

        logger.info(String.format("补偿交易明细提交线程池（%s,%s）", customId, bankLoginID));
        // The schedule task id is created from the context and attached to the task before
        // submission.
        String taskID = EBThreadPools.createScheduleBizTask(context);
        DetailCompensationTask bankDetailTask = new DetailCompensationTask(request, context);

        bankDetailTask.setTaskId(taskID);
        // The pool is chosen by tenant and bank login, so each login's compensation runs in its
        // own pool.
        EBThreadPools.getDetailThreadPool(customId, bankLoginID).submit(bankDetailTask);
        logger.info("提交补偿交易明细线程池成功（{},{}）", customId, bankLoginID);
    }
}
