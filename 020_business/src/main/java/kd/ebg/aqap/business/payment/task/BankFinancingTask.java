/*
 * Submits a batch of financing buy or redeem orders to a bank plugin and saves each order's
 * resulting state. After installing the context and MDC, it acquires an FEPAccess and claims the
 * orders by moving them from PACKAGED to SUBMITTING. It then calls IBuyFinancing or
 * IRedeemFinancing according to the header's business type. The outcome comes from an error stored
 * on the context after sending, from the plugin's returned infos, or from a caught exception. A
 * non-empty result is saved, and the response carries the request's header, batch id and orders.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class BankFinancingTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankFinancingTask.class);
    private BankFinancingRequest request;
    private EBContext context;

    public BankFinancingTask(BankFinancingRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        EBBankFinancingResponse ebBankCurAndFixedResponse = submit(request, context);
        return ebBankCurAndFixedResponse;
    }

    /**
     * Returns null when the batch is empty or no order could be claimed; otherwise returns a
     * response built from the request.
     */
    public EBBankFinancingResponse submit(BankFinancingRequest request, EBContext context) {
        // The plugin lookup uses the bank version of the first order, while the access lock below
        // uses the context's bank version.
        String bankVersion = request.getInfos().get(0).getBankVersionID();
        // The context is installed first so that EBContext.getContext, read after the plugin call,
        // returns this request's context.
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type","bussiness_process");
        logger.infoIndex("开始进行理财业务处理,{}", context.getBizSeqID());
        logger.info("开始理财业务,总记录数：{}条", request.getInfos().size());

        List<FinancingInfo> infos = request.getInfos();
        if (infos.isEmpty()) {
            return null;
        }
        FinancingService financingService = FinancingService.getInstance();
        // Every path that reaches the save assigns result, including a null response, which throws
        // into the catch; the save is still guarded below.
        List<FinancingInfo> result = null;
        FEPAccess access = null;
        try {
            EBContext.initParameter();
            // Acquired inside the try, so a failure here is handled by the catch and marks the
            // orders.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());

            // Only orders still PACKAGED move to SUBMITTING and are returned; the request is
            // narrowed to them before sending.
            infos = financingService.compareAndStateState(infos, FinancingState.PACKAGED, FinancingState.SUBMITTING);

            if (Objects.isNull(infos) || infos.isEmpty()) {
                logger.info("理财状态修改为提交中失败，可能是其他节点处理过的请求.bankBatchSeqId:{}", request.getBatchSeqId());
                // Returning here still releases the access in finally but saves nothing.
                return null;
            }
            request.setInfos(infos);
            EBBankFinancingResponse response;
            MDC.put("bussiness_type","bussiness_bank");
            // The match ignores case, and any other business type, including null, goes to the
            // redeem path.
            if ("buyFinancing".equalsIgnoreCase(request.getHeader().getBizType())) {
                // The implementation is resolved from the bank version and the request itself
                // rather than from a class name stored on the orders.
                IBuyFinancing financing = BankBundleManager.getInstance().getImpl(bankVersion, IBuyFinancing.class,
                        request);
                response = financing.buyFinancing(request);
            } else {
                IRedeemFinancing financing = BankBundleManager.getInstance().getImpl(bankVersion, IRedeemFinancing.class,
                        request);
                response = financing.redeemFinancing(request);
            }
            // The process type is restored right after the bank call, before the outcome is
            // logged.
            MDC.put("bussiness_type","bussiness_process");
            // Failures after sending are reported through the context rather than thrown, so they
            // must be checked here.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("理财互转过程中出现异常", t);
                // A create-connection error leads to FAIL; any other error after sending leaves
                // the orders UNKNOWN.
                if (t instanceof EBServiceException) { //代理相关异常
                    if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyCreateConnectionException")) {
                            /*
                            Create connection exception.
                            (创建连接失败，请求未发送，可以进行状态恢复)
                             */
                        FinancingUtil.setState(request.getInfos(), FinancingState.FAIL, t.getMessage(), "", "");
                    } else if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyConnectionException")) {
							/*
							Connection exception.
							(超时或者连接池关闭或者网络请求异常,超时,请求可能发送到了银行)
							*/
                        FinancingUtil.setState(request.getInfos(), FinancingState.UNKNOWN, t.getMessage(), "", "");
                    } else {//其他不明类型异常，请检查代码，定位问题。
                        FinancingUtil.setState(request.getInfos(), FinancingState.UNKNOWN, ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果。","BankFinancingTask_0","ebg-aqap-business",new Object[0]), "", "");
                    }
                } else { //其他异常
                    FinancingUtil.setState(request.getInfos(), FinancingState.UNKNOWN, ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果。","BankFinancingTask_0","ebg-aqap-business",new Object[0]), "", "");
                }
                result = request.getInfos();
            } else {
                // A null response or null infos throws IllegalStateException, which the catch
                // turns into FAIL for every order.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空。","BankFinancingTask_1","ebg-aqap-business",new Object[0]));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getInfos()), ResManager.loadKDString("返回的理财明细不能为空。","BankFinancingTask_2","ebg-aqap-business",new Object[0]));
                    result = response.getInfos();
                }
            }

        } catch (Exception e) {
            logger.error("业务处理过程中出现异常", e);
            // A login access failure returns the orders to PACKAGED, the state the claim step
            // requires, so they can be claimed again.
            if (((Object) e) instanceof EBLoginAccessException) {
                FinancingUtil.setState(request.getInfos(), FinancingState.PACKAGED, "", "", "");
                logger.error("状态退回\"已打包\"状态");
            } else {
                String errorMsg = ResManager.loadKDString("业务执行过程中出现异常。","BankFinancingTask_3","ebg-aqap-business",new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg += "," + e.getMessage();
                }//set the error msg in case of the other exception
                // Unlike the deposit transfer task, the last setState argument stays empty here,
                // and the raw message goes only into backErrorMsg.
                FinancingUtil.setState(request.getInfos(), FinancingState.FAIL, errorMsg, "", "");
                for (FinancingInfo info : request.getInfos()) {
                    info.setBackErrorMsg(e.getMessage());
                }
            }
            result = request.getInfos();
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type","bussiness_process");
        }
        // An empty info list returned by the plugin means nothing is saved at all.
        if (CollectionUtil.isNotEmpty(result)) {
            financingService.save(result);
        }
        // The response carries the request's orders, not the saved result list.
        EBBankFinancingResponse ebBankCurAndFixedResponse = new EBBankFinancingResponse();
        ebBankCurAndFixedResponse.setHeader(request.getHeader());
        ebBankCurAndFixedResponse.setBatchSeqId(request.getBatchSeqId());
        ebBankCurAndFixedResponse.setInfos(request.getInfos());
        return ebBankCurAndFixedResponse;
    }

}
