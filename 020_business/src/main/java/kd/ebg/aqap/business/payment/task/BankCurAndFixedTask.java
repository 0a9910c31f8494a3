/*
 * Runs a batch of current/fixed deposit transfers through a bank plugin and saves each record's
 * resulting state. It fills in a business sequence number, sets up the context and MDC, and
 * selects the ICurAndFixed implementation named by the first record. Under an FEPAccess it moves
 * the records from PACKAGED to SUBMITED, so only records claimed this way are sent. After the
 * plugin call, the outcome comes from an error stored on the context after sending, from the
 * plugin's details, or from a caught exception. The chosen records are saved before the response
 * is built.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 定活互转业务任务
 */
public class BankCurAndFixedTask extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(BankCurAndFixedTask.class);
    private BankCurAndFixedRequest request;
    private EBContext context;

    public BankCurAndFixedTask(BankCurAndFixedRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = submitCaf(request, context);
        return ebBankCurAndFixedResponse;
    }

    /**
     * Returns null when the batch is empty or no record could be claimed; otherwise returns a
     * response with the request's header, batch id and record list.
     */
    public EBBankCurAndFixedResponse submitCaf(BankCurAndFixedRequest request, EBContext context) {
        // A new sequence is generated on every call but written into the header only when the
        // caller left it empty; the log line below prints the generated value in either case.
        String bizSeqID = Sequence.gen18Sequence();
        if (StringUtils.isEmpty(request.getHeader().getBizSeqID())) {
            request.getHeader().setBizSeqID(bizSeqID);
        }
        // The business name is set before the context is installed, so later readers of EBContext
        // see it.
        context.setBizName("currentAndFixed");//定活互转
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type","bussiness_process");
        EBContext.setContext(context);
        logger.infoIndex("开始定活互转业务处理,{}", bizSeqID);
        logger.info("开始定活互转业务,总记录数：{}条", request.getCafInfos().size());

        List<CurAndFixedInfo> curAndFixedInfos = request.getCafInfos();
        // An empty batch returns null before any plugin lookup, access acquisition or state
        // change.
        if (curAndFixedInfos.isEmpty()) {
            return null;
        }
        CurAndFixedService curAndFixedService = CurAndFixedService.getInstance();


        String bankVersionID = context.getBankVersionID();
        String implClassName = curAndFixedInfos.get(0).getImplClassName();
        // The plugin lookup happens outside the try, so a failure here propagates without changing
        // any record state.
        ICurAndFixed caf = BankBundleManager.getInstance().getImplByClassName(bankVersionID, ICurAndFixed.class, implClassName);
        logger.info("银行插件的实现类为：{}", caf.getClass());
        List<CurAndFixedInfo> result = Lists.newArrayListWithCapacity(1);
        FEPAccess access = null;
        try {
            EBContext.initParameter();
            // The bank business type tags log lines written during the bank exchange; the catch
            // and finally blocks restore the process type.
            MDC.put("bussiness_type","bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());

            // Conditional state move: only records still PACKAGED become SUBMITED and are
            // returned, and the request is narrowed to them so the plugin sends only those.
            curAndFixedInfos = curAndFixedService.compareAndStateState(curAndFixedInfos, CurAndFixedState.PACKAGED, CurAndFixedState.SUBMITED);

            if (Objects.isNull(curAndFixedInfos) || curAndFixedInfos.isEmpty()) {
                logger.info("状态修改为提交中失败，可能是其他节点处理过的请求.bankBatchSeqId:{}", request.getBatchSeqId());
                // Returning here still runs finally, so the access is released, but no records are
                // saved.
                return null;
            }
            request.setCafInfos(curAndFixedInfos);
            EBBankCurAndFixedResponse response = caf.currentAndFixed(request);
            // The plugin reports failures that happen after the request left through the context
            // rather than by throwing; this read relies on the context installed above.
            if (Objects.nonNull(EBContext.getContext().getThrowableAfterSend())) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                logger.error("定活互转过程中出现异常", t);
                // Only the create-connection code leads to FAIL; every other error after sending
                // leaves the records UNKNOWN.
                if (t instanceof EBServiceException) { //代理相关异常
                    if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyCreateConnectionException")) {
                            /*
                            Create connection exception.
                            (创建连接失败，请求未发送，可以进行状态恢复)
                             */
                        CAFUtil.setState(request.getCafInfos(), CurAndFixedState.FAIL, t.getMessage(), "", "");
                    } else if (((EBServiceException) t).getErrorCode().equalsIgnoreCase("ProxyConnectionException")) {
							/*
							Connection exception.
							(超时或者连接池关闭或者网络请求异常,超时,请求可能发送到了银行)
							*/
                        CAFUtil.setState(request.getCafInfos(), CurAndFixedState.UNKNOWN, t.getMessage(), "", "");
                    } else {//其他不明类型异常，请检查代码，定位问题。
                        CAFUtil.setState(request.getCafInfos(), CurAndFixedState.UNKNOWN, ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果。","BankCurAndFixedTask_0","ebg-aqap-business",new Object[0]), "", "");
                    }
                } else { //其他异常
                    CAFUtil.setState(request.getCafInfos(), CurAndFixedState.UNKNOWN, ResManager.loadKDString("业务请求发送时异常，具体结果未知，请同步执行结果。","BankCurAndFixedTask_0","ebg-aqap-business",new Object[0]), "", "");
                }
                // The states set above live on the request's records, so those records are what
                // gets saved.
                result = request.getCafInfos();
            } else {
                // A null response or null details throws IllegalStateException, which the catch
                // below turns into FAIL for every record.
                Preconditions.checkState(Objects.nonNull(response), ResManager.loadKDString("返回对象不能为空。","BankCurAndFixedTask_1","ebg-aqap-business",new Object[0]));
                if (response != null) {
                    Preconditions.checkState(Objects.nonNull(response.getDetails()), ResManager.loadKDString("返回的定活明细不能为空。","BankCurAndFixedTask_2","ebg-aqap-business",new Object[0]));
                    result = response.getDetails();
                }
            }

        } catch (Exception e) {
            MDC.put("bussiness_type","bussiness_process");
            logger.error("业务处理过程中出现异常", e);
            // A login access failure puts the records back to PACKAGED, the state the claim step
            // requires, so a later run can claim them again.
            if (((Object) e) instanceof EBLoginAccessException) {
                CAFUtil.setState(request.getCafInfos(), CurAndFixedState.PACKAGED, "", "", "");
                logger.error("状态退回\"已打包\"状态");
            } else {
                String errorMsg = ResManager.loadKDString("业务执行过程中出现异常。","BankCurAndFixedTask_3","ebg-aqap-business",new Object[0]);
                if (!StringUtils.isEmpty(e.getMessage())) {
                    // For example, a message of "timeout" produces the localised text followed by
                    // ",timeout"; a null or empty message leaves the text alone.
                    errorMsg += "," + e.getMessage();
                }//set the error msg in case of the other exception
                // The raw message is also passed as the last setState argument and copied into
                // each record's backErrorMsg.
                CAFUtil.setState(request.getCafInfos(), CurAndFixedState.FAIL, errorMsg, "", e.getMessage());
                for (CurAndFixedInfo info : request.getCafInfos()) {
                    info.setBackErrorMsg(e.getMessage());
                }
            }
            // If the exception came before the claim step, these are the unclaimed records as
            // received, saved with the state set above.
            result = request.getCafInfos();
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type","bussiness_process");
        }
        // On success, the saved list is the plugin's details, while the response below carries the
        // request's records.
        curAndFixedService.save(result);
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setHeader(request.getHeader());
        ebBankCurAndFixedResponse.setBatchSeqId(request.getBatchSeqId());
        ebBankCurAndFixedResponse.setDetails(request.getCafInfos());
        return ebBankCurAndFixedResponse;

    }

}
