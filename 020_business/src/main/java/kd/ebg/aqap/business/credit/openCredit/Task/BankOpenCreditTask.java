/*
 * Sends one batch of credit-business details to the bank and records the outcome. The first
 * detail's implementation name picks the path: a codeless route or a bank plug-in. Each path takes
 * the front-end access lock, then moves the details from PACKAGED to SUBMITTING so that no other
 * node sends the same rows. It then calls the bank and maps any send error to FAIL or UNKNOWN. The
 * caller gets null when there are no details or the state change claims nothing. Otherwise rows
 * still SUBMITTING become SUBMITED, times are stamped, and the rows are saved and wrapped in a
 * response.
 */
package kd.ebg.aqap.business.credit.openCredit.Task;

import com.google.common.base.Preconditions;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.codeless.CodeLessRouteAqapUtil;
import kd.ebg.aqap.business.credit.EBGCreditUtils;
import kd.ebg.aqap.business.credit.openCredit.atomic.CodelessOpenCreditImpl;
import kd.ebg.aqap.business.credit.openCredit.atomic.IOpenCredit;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.OpenCreditService;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBPayFailException;
import kd.ebg.egf.common.exception.EBServiceException;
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

/**
 * Holds one request and its context for the task framework, which runs it through doBiz.
 */
public class BankOpenCreditTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankOpenCreditTask.class);
    private BankOpenCreditDetailRequest request;
    private EBContext context;

    public BankOpenCreditTask(BankOpenCreditDetailRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    /**
     * Passes the response from submitOpenCredit straight through, so the framework can get null
     * back in the early-exit cases.
     */
    @Override
    public Object doBiz() {
        BankOpenCreditDetailResponse response = submitOpenCredit(request,context);
        return response;
    }

    /**
     * Needs a non-null header and a non-null details list. Mutates the request: it may set the
     * header's sequence and replaces its details with the claimed subset.
     */
    public BankOpenCreditDetailResponse submitOpenCredit(BankOpenCreditDetailRequest request, EBContext context) {
        // A fresh sequence is always generated and logged below, but it goes into the header only
        // when the header has none.
        String bizSeqID = Sequence.gen18Sequence();
        //业务流水号用作AQAP的本地的流水号
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        context.setBizName("openCredit");
        // Clearing before init keeps log keys left by a previous task on this thread out of this
        // run's logs.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        //业务节点。
        MDC.put("bussiness_type", "bussiness_process");
        logger.infoIndex("开始进行信用证综合业务处理,{}", bizSeqID);
        // Must come before the branches, because the codeless path and the post-send checks read
        // back through EBContext.getContext().
        EBContext.setContext(context);

        List<OpenCreditDetail> openCreditDetails = request.getDetails();
        // Leaving here happens before any lock or state change, so nothing is saved.
        if (openCreditDetails.isEmpty()) {//明细为空直接返回
            return null;
        }

        OpenCreditService service = OpenCreditService.getInstance();//数据库服务
        String bankVersionID = context.getBankVersionID();
        // The whole batch follows the first detail's implementation name. For example,
        // "x;codelessRoute=abc" sends every row through the codeless path.
        String implClassName = openCreditDetails.get(0).getImplClassName();
        // Stays null until a branch acquires access, so the finally block may release null when
        // the failure came earlier.
        FEPAccess access = null;
        // Result starts empty; an exception takes the request's details in the catch below, so
        // they are still marked and saved.
        List<OpenCreditDetail> result = new ArrayList<>(16);
        BankOpenCreditDetailResponse response;
        try {
            //如果无代码标识，无代码流程
            if (implClassName.contains("codelessRoute=")) {
                logger.info("使用无代码路由处理信用证业务");
                String subBizType = request.getHeader().getSubBizType();
                String bankVersionId = EBContext.getContext().getBankVersionID();
                // The route is resolved from the bank version and the header's sub-business type.
                // The route number is used in logs and messages.
                CodeLessRoute codeLessRoute = CodeLessRouteAqapUtil.getCodelessRouteCredit(bankVersionId, subBizType);
                List<RouteBody> routeBodies = codeLessRoute.getRouteBodies();

                // In this case no lock is taken and no state change is made. Control drops through
                // to the stamping and save steps below.
                if (routeBodies == null || routeBodies.size() == 0) {
                    EBGCreditUtils.setPaymentState(result, PaymentState.FAIL,
                            ResManager.loadKDString("无代码路由结构异常，无法处理业务",
                                    "BankOpenCreditTask_0", "ebg-aqap-business"),
                            "", String.format(ResManager.loadKDString("无代码路由结构异常，无法处理业务，银企云将交易状态置为交易未知，请检查路由配置：%s",
                                    "BankOpenCreditTask_1", "ebg-aqap-business"),
                                    codeLessRoute.getNumber()));
                    //路由没有不用继续走后面的流程了
                } else {
                    logger.info("银行路由编号为：{}", codeLessRoute.getNumber());
                    // Dynamic parameters are loaded before the bank call so the implementation can
                    // read them from the context.
                    EBContext.initParameter();//初始化动态参数
                    MDC.put("bussiness_type", "bussiness_bank");
                    // Access is keyed by bank version and login, and it is taken before the state
                    // change. Two tasks for the same login therefore do not race on submission.
                    access = FEPAccessUtil.access(context.getBankVersionID(),
                            context.getBankLoginID());
                    //修改为提交中。用于校验。对于还没有受理成功的进行支付。

                    openCreditDetails = service.compareAndStateState(openCreditDetails, PaymentState.PACKAGED, PaymentState.SUBMITTING);
                    // Returning here skips the save, but the finally block still releases the
                    // access taken above.
                    if (Objects.isNull(openCreditDetails) || openCreditDetails.isEmpty()) {//修改状态失败
                        logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}", request.getBankBatchSeqID());
                        return null;
                    }
                    // Later marking, the response and the save now cover only the rows this call
                    // moved to SUBMITTING.
                    request.setDetails(openCreditDetails);
                    response = null;
                    CodelessOpenCreditImpl impl = new CodelessOpenCreditImpl();
                    // Only the first route body is used, with index 0.
                    response = impl.doBiz(request,routeBodies.get(0),0);
                    // A failure after the request left is recorded in the context, not thrown.
                    // Exceptions that are thrown go to the catch block instead.
                    if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                        Throwable t = EBContext.getContext().getThrowableAfterSend();
                        logger.error("应付票据提交银行过程中出现异常", t);
                        //设置支付状态，如果得到此时的异常是上送银行的异常
                        // 对于上送出现的异常,全标置为未知
                        if (t instanceof EBServiceException) {
                            if (t.getCause() != null) {
                                EBGCreditUtils.setPaymentState(request.getDetails(),
                                        PaymentState.UNKNOWN,
                                        ResManager.loadKDString("请求发送时异常,结果未知,请同步结果",
                                                "BankOpenCreditTask_2", "ebg-aqap-business"),
                                        "", t.getCause().getMessage());
                            } else {
                                EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN,
                                        ResManager.loadKDString("请求发送时异常,结果未知,请同步结果",
                                                "BankOpenCreditTask_2", "ebg-aqap-business"),
                                        "", "");
                            }
                            // Use the marked request rows as the result so the UNKNOWN state is
                            // saved for them.
                            result = request.getDetails();
                        }
                    } else {
                        // A failed check throws IllegalStateException. The catch block turns it
                        // into UNKNOWN with the message appended, for example
                        // "提交银行过程中出现异常,返回对象不能为空".
                        Preconditions.checkState(Objects.nonNull(response)
                                , ResManager.loadKDString("返回对象不能为空", "BankOpenCreditTask_3", "ebg-aqap-business"));
                        if (response != null) {
                            Preconditions.checkState(Objects.nonNull(response.getDetails())
                                    , ResManager.loadKDString("返回的明细不能为空", "BankOpenCreditTask_4", "ebg-aqap-business"));
                            result = response.getDetails();
                        }
                    }
                }
            } else {
                // The plug-in is looked up by bank version and class name. An unknown name fails
                // here, before any lock or state change.
                IOpenCredit payable = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IOpenCredit.class, implClassName);
                logger.info("银行插件的实现类为：{}", payable.getClass());
                EBContext.initParameter();//初始化动态参数
                MDC.put("bussiness_type", "bussiness_bank");
                // Same order as the codeless path: access first, then the claim from PACKAGED to
                // SUBMITTING.
                access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
                //修改为提交中。用于校验。对于还没有受理成功的进行支付。

                openCreditDetails = service.compareAndStateState(openCreditDetails, PaymentState.PACKAGED, PaymentState.SUBMITTING);
                if (Objects.isNull(openCreditDetails) || openCreditDetails.isEmpty()) {//修改状态失败
                    logger.warn("状态修改为提交中失败，可能是其他节点处理过的.bankBatchSeqId:{}", request.getBankBatchSeqID());
                    return null;
                }
                request.setDetails(openCreditDetails);
                response = null;
                response = payable.pay(request);
                if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                    Throwable t = EBContext.getContext().getThrowableAfterSend();
                    logger.error("应付票据提交银行过程中出现异常", t);
                    //设置支付状态，如果得到此时的异常是上送银行的异常
                    if (t instanceof EBServiceException) {
                        // The error-code tests run before the type tests. A lock-creation failure
                        // is marked FAIL because nothing reached the bank, while a connection
                        // failure is UNKNOWN because the bank may have received it.
                        if ("ProxyCreateConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                            EBGCreditUtils.setPaymentState(request.getDetails(),
                                    PaymentState.FAIL, ResManager.loadKDString("获取分布式锁异常，请重新发起交易",
                                            "BankOpenCreditTask_5", "ebg-aqap-business"), "", "");
                        } else if ("ProxyConnectionException".equals(((EBServiceException) t).getErrorCode())) {
                            EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN,
                                    ResManager.loadKDString("请求发送时异常,结果未知,请同步结果",
                                            "BankOpenCreditTask_2", "ebg-aqap-business"),
                                    "", "");
                        } else if (t instanceof EBPayFailException) {
                            EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.FAIL,
                                    ResManager.loadKDString("获取分布式锁异常，请重新发起交易",
                                            "BankOpenCreditTask_5", "ebg-aqap-business"), "", "");
                        } else if (t.getCause() != null) {
                            EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN,
                                    ResManager.loadKDString("请求发送时异常,结果未知,请同步结果",
                                            "BankOpenCreditTask_2", "ebg-aqap-business"),
                                    "", t.getCause().getMessage());
                        } else {
                            EBGCreditUtils.setPaymentState(request.getDetails(), PaymentState.UNKNOWN,
                                    ResManager.loadKDString("请求发送时异常,结果未知,请同步结果",
                                            "BankOpenCreditTask_2", "ebg-aqap-business"),
                                    "", "");
                        }

                        // Every EBServiceException sub-case marks the request rows, and those
                        // marked rows become what is saved.
                        result = request.getDetails();
                    }
                } else {
                    Preconditions.checkState(Objects.nonNull(response)
                            , ResManager.loadKDString("返回对象不能为空", "BankOpenCreditTask_3", "ebg-aqap-business"));
                    if (response != null) {
                        Preconditions.checkState(Objects.nonNull(response.getDetails())
                                , ResManager.loadKDString("返回的明细不能为空", "BankOpenCreditTask_4", "ebg-aqap-business"));
                        // On a clean send, the bank response's rows replace the request rows as
                        // the saved result.
                        result = response.getDetails();
                    }
                }
            }
        } catch (Throwable e) {
            MDC.put("bussiness_type", "bussiness_process");
            logger.error("提交银行过程中出现异常，", e);
            // Every branch first takes the request's details so every submitted row is marked:
            // login and pay-fail errors as FAIL, anything else as UNKNOWN.
            result = request.getDetails();
            // A login failure or a pay failure is a definite FAIL. Anything else may have reached
            // the bank, so it is UNKNOWN.
            if (e instanceof EBLoginAccessException) {
                EBGCreditUtils.setPaymentState(result, PaymentState.FAIL,
                        ResManager.loadKDString("登录异常异常。",
                                "BankOpenCreditTask_6", "ebg-aqap-business"), "", "");
            } else if (e instanceof EBPayFailException) {
                EBGCreditUtils.setPaymentState(result, PaymentState.FAIL,
                        ResManager.loadKDString("付款过程中出现异常。",
                                "BankOpenCreditTask_7", "ebg-aqap-business"), "", "");
            } else {
                String errorMsg = ResManager.loadKDString("提交银行过程中出现异常",
                        "BankOpenCreditTask_8", "ebg-aqap-business");
                // The exception text is appended only when present. For example, a message of
                // "timeout" gives "提交银行过程中出现异常,timeout".
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg += "," + e.getMessage();
                }
                result = request.getDetails();
                EBGCreditUtils.setPaymentState(result, PaymentState.UNKNOWN, errorMsg, "", "");
            }

        } finally {
            // This runs on normal completion, on exceptions and on the early returns inside the
            // try, so the access lock is not held past this call.
            FEPAccessUtil.release(access);
            //业务节点。
            MDC.put("bussiness_type", "bussiness_process");
        }

        // Null rows are skipped. Each other row gets a finish time and a submit-success time,
        // whatever its state.
        if (CollectionUtils.isNotEmpty(result)) {
            result.forEach(r -> {
                if (r != null) {
                    r.setPayFinishTime(LocalDateTime.now());
                    // Only rows nobody re-marked move on to SUBMITED. Rows already set to FAIL or
                    // UNKNOWN keep that state.
                    if (r.getStatus() == PaymentState.SUBMITTING.getId())
                    {
                        EBGCreditUtils.setPaymentState(r, PaymentState.SUBMITED, "", "", "");
                    }
                    r.setSubmitSuccessTime(LocalDateTime.now());
                }
            });
        }

        //保存明细
        service.save(result, false);
        // The response carries the request header, including the sequence set at the start.
        response = new BankOpenCreditDetailResponse(result);
        response.setHeader(request.getHeader());

        return response;
    }
}
