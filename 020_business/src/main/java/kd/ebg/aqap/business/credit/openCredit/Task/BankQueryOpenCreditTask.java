/*
 * Runs one status query against the bank for a batch of letter-of-credit detail records and saves
 * what comes back. doBiz hands its request and context to submitQueryNotePayable. That method
 * first uses a cache key to turn away a second query for the same batch while one is in progress.
 * It then skips batches that have not reached the bank, or that were synced within the last minute
 * unless a forced query is requested. The bank is reached either through a codeless route or
 * through an IQueryOpenCredit implementation looked up by class name, while a front-end processor
 * lock from FEPAccessUtil is held. Unless an unexpected error is thrown, the details are stored
 * through OpenCreditService and wrapped in a new response, even when the bank call fails.
 */
package kd.ebg.aqap.business.credit.openCredit.Task;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.codeless.CodeLessRouteAqapUtil;
import kd.ebg.aqap.business.credit.EBGCreditUtils;
import kd.ebg.aqap.business.credit.openCredit.atomic.CodelessOpenCreditImpl;
import kd.ebg.aqap.business.credit.openCredit.atomic.IQueryOpenCredit;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailResponse;
import kd.ebg.aqap.business.payment.cache.CacheQueryPayStorage;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.OpenCreditService;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.model.codeless.CodeLessRoute;
import kd.ebg.egf.common.model.codeless.RouteBody;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class BankQueryOpenCreditTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryOpenCreditTask.class);

    private BankOpenCreditDetailRequest request;

    private EBContext context;

    // 2. 防止重复支付查询的时间间隔(分钟)
    private static final int QUERY_PAY_INTERVAL_MINUTES = 1;

    /**
     * Only stores the request and context; nothing runs until doBiz is called.
     */
    public BankQueryOpenCreditTask(BankOpenCreditDetailRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        BankOpenCreditDetailResponse response = submitQueryNotePayable(this.request, this.context);
        return response;
    }

    /**
     * The result depends on the path. A dedup hit returns a response echoing the request's
     * details. Empty input, an unsent batch, a sync less than a minute old, or any escaping
     * Throwable returns null. Every other path returns a response holding the saved details. The
     * request's details list is updated in place and becomes the saved result whenever the bank
     * gives none.
     */
    public BankOpenCreditDetailResponse submitQueryNotePayable(BankOpenCreditDetailRequest request, EBContext context) {
        BankOpenCreditDetailResponse response;
        // 添加bizSeqID
        String bizSeqID = Sequence.gen18Sequence();
        // A generated sequence is only written when the caller sent none, but the generated value
        // is what the start log prints even when the header already had its own.
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }

        // 1. 防止重复支付查询
        String customId = request.getHeader().getCustomerID();
        String batchSeqID = request.getBankBatchSeqID();
        // The same string goes to checkRepeatQuery and to releaseKey in the outer finally, so both
        // must see the same customer and batch values.
        String key = customId + batchSeqID + "openCreditQuery";
        // Set only on a dedup hit; the outer finally reads it to decide whether this call owns the
        // key and may release it.
        boolean repeated = false;


        try {
            // 1. 防止重复支付查询
            if (CacheQueryPayStorage.checkRepeatQuery(key)) {
                repeated = true;
                response = new BankOpenCreditDetailResponse(request.getDetails());
                response.setHeader(request.getHeader());
                return response;
            }

            // Logging context and the EBContext are set before any bank work, because later steps
            // read the context through EBContext.getContext() rather than through the parameter.
            context.setBizName("openCreditQuery");
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("开始进行同步业务处理,{}", bizSeqID);
            EBContext.setContext(context);


            List<OpenCreditDetail> openCreditDetails = request.getDetails();
            // A null details list throws here instead; the outer catch logs it and the method
            // returns null with nothing saved.
            if (openCreditDetails.isEmpty()) {
                return null;//没有要处理的数据。
            }

            logger.info("开证同步开始处理,银行批次号：{}, 该批次数量为：{},业务端批次号：{}",
                    request.getDetails().get(0).getBankBatchSeqId(),
                    request.getDetails().size(),
                    request.getDetails().get(0).getBatchSeqId());
            // The first detail's status stands for the whole batch; PACKAGED or INITIAL means
            // nothing was sent yet, so there is nothing to ask the bank.
            PaymentState state = PaymentState.getEnumById(openCreditDetails.get(0).getStatus());
            if (PaymentState.PACKAGED == state
                    || PaymentState.INITIAL == state) {
                logger.info("当前信息还未提交到银行，不允许从银行查询付款状态");
                return null;
            }

            // 3. 查询间隔限制
            String reserved1 = request.getForceQuery();
            // Only the exact string "1" bypasses the interval check; null or any other value
            // applies it.
            if (!"1".equals(reserved1)) {
                LocalDateTime lastQueryTime = openCreditDetails.get(0).getLastSyncTime();
                if (Objects.nonNull(lastQueryTime)) {
                    // Example: last sync at 10:00:30 and now 10:01:10 gives now minus one minute
                    // as 10:00:10, which is before 10:00:30, so the query is skipped; at 10:01:31
                    // it would go ahead. A null last sync time never blocks.
                    if (LocalDateTime.now().plusMinutes(-QUERY_PAY_INTERVAL_MINUTES).isBefore(lastQueryTime)) {
                        logger.info("1分钟内已经从银行同步过了,本次不再从银行查询");
                        return null;
                    }
                }
            }

            List<OpenCreditDetail> result = null;
            String bankVersionID = context.getBankVersionID();
            String implClassName = openCreditDetails.get(0).getQueryImplClassName();
            EBGCreditUtils.setPaymentUpdateTimeAndStatus(openCreditDetails, LocalDateTime.now());
            request.setDetails(openCreditDetails);
            // access stays null until a lock is taken, so the finally releases null when the call
            // fails before locking or no route body exists.
            FEPAccess access = null;
            response = null;
            try {

                //用于存放银行回传的异常，若初始化进来就是非null，代表回传如果有异常
                EBContext.initParameter();
                // A class name containing "codelessRoute=" selects the codeless path, where the
                // route is found by bank version and sub-business type instead; a null class name
                // makes contains throw, which the inner catch turns into UNKNOWN.
                if (implClassName.contains("codelessRoute=")) {
                    String subBizType = openCreditDetails.get(0).getSubBizType();
                    String bankVersionId = EBContext.getContext().getBankVersionID();
                    CodeLessRoute codeLessRoute = CodeLessRouteAqapUtil.getCodelessRouteCredit(bankVersionId, subBizType);
                    List<RouteBody> routeBodies = codeLessRoute.getRouteBodiesQuery();
                    // With no query route bodies, the details are marked UNKNOWN with the route
                    // message and no bank call is made. Because response stays null, the
                    // checkState below then throws, and the catch calls setPaymentState again with
                    // the send-error message.
                    if (routeBodies == null || routeBodies.size() == 0) {
                        EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN, ResManager.loadKDString("无代码路由结构异常，无法处理业务", "BankQueryOpenCreditTask_0", "ebg-aqap-business", new Object[0]), "", String.format(ResManager.loadKDString("无代码路由结构异常，无法处理业务，银企云将交易状态置为交易未知，请检查路由配置：%s", "BankQueryOpenCreditTask_1", "ebg-aqap-business", new Object[0]), codeLessRoute.getNumber()));
                    } else {
                        logger.info("银行路由编号为：{}", codeLessRoute.getNumber());
                        //用于存放银行回传的异常，若初始化进来就是非null，代表回传如果有异常
                        EBContext.initParameter();
                        MDC.put("bussiness_type", "bussiness_bank");
                        access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                        CodelessOpenCreditImpl impl = new CodelessOpenCreditImpl();
                        // Only the first route body is used.
                        response = impl.doBiz(request, routeBodies.get(0), 0);
                    }
                } else {
                    MDC.put("bussiness_type", "bussiness_bank");
                    // The implementation is resolved before the lock is taken, so a failed lookup
                    // never holds the lock.
                    IQueryOpenCredit queryOpenCredit = (IQueryOpenCredit) BankBundleManager.getInstance().getImplByClassName(bankVersionID, IQueryOpenCredit.class, implClassName);
                    access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                    logger.info("获取到前置机锁");
                    response = queryOpenCredit.queryPay(request);
                }

                // A throwable recorded after send wins over any response: the details become
                // UNKNOWN and result stays null, so the request's own details are what gets saved.
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {//发送时异常,结果显示交易未知
                    EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankQueryOpenCreditTask_2", "ebg-aqap-business", new Object[0]), "", "");
                } else {
                    // A null response or null details list raises IllegalStateException, which the
                    // catch below turns into UNKNOWN.
                    Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为null", "BankQueryOpenCreditTask_3", "ebg-aqap-business", new Object[0]));
                    if (response != null) {
                        Preconditions.checkState(Objects.nonNull(response.getDetails()), ResManager.loadKDString("返回的明细不能为null", "BankQueryOpenCreditTask_4", "ebg-aqap-business", new Object[0]));
                        result = response.getDetails();
                    }

                }
            } catch (Exception e) {
                // Any failure during lookup, locking or the bank call marks the whole batch
                // UNKNOWN with a message asking to sync again, and the method still goes on to
                // save.
                MDC.put("bussiness_type", "bussiness_process");
                EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN, ResManager.loadKDString("请求发送时异常,结果未知,请同步结果", "BankQueryOpenCreditTask_2", "ebg-aqap-business", new Object[0]), "", "");
                logger.error("同步过程中出现异常", e.getMessage());
                logger.error(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
            } finally {
                // Runs on every way out of the bank call, exceptions included, so the lock is
                // given back before saving.
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
            LocalDateTime queryTime = LocalDateTime.now();
            // Only a bank result gets its sync fields updated. A null sync count becomes "0" and
            // is stored as 1, and a count of 4 becomes 5. A non-numeric count throws, and the
            // outer catch then returns null without saving.
            if (result != null) {
                result.forEach(x -> {
                    x.setLastSyncTime(queryTime);
                    x.setSyncCount(Integer.parseInt(Objects.toString(x.getSyncCount(), "0")) + 1);
                    x.setPayFinishTime(LocalDateTime.now());
                });
            }
            OpenCreditService service = OpenCreditService.getInstance();
            // Saves either the bank's details or, with no result, the request's details carrying
            // whatever state was set above.
            if (result != null) {
                service.save(result, false);
            } else {
                result = request.getDetails();
                service.save(result, false);
            }
            response = new BankOpenCreditDetailResponse(result);
            response.setHeader(request.getHeader());
            return response;
        } catch (Throwable e) {
            // Every Throwable, including one from save, is only logged, and the method falls
            // through to return null.
            logger.error("BankQueryOpenCreditTask error", e);
        } finally {
            // The dedup key is released on every exit, including the early returns, except the
            // dedup hit itself, whose key belongs to the query still running.
            if (!repeated) {
                CacheQueryPayStorage.releaseKey(key);
            }
        }
        return null;
    }


}
