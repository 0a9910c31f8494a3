/*
 * Prepares open-credit details for submission and hands them to the bank thread pool. preTreatment
 * or preTreatmentCodeless first sets each detail's package key, then either runs the bank-version
 * pretreat plugin and resets the status to INITIAL, or tags the detail with a codeless route
 * number. insertPay stamps the insert time and node ID and saves the list. async then builds a
 * bank request and a logging context for each group of details and submits a BankOpenCreditTask.
 * Every step changes the OpenCreditDetail objects in place, so later steps read fields that
 * earlier ones set, such as the bank version ID and bank batch sequence ID of each group's first
 * detail.
 */
package kd.ebg.aqap.business.credit.openCredit.util;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.openCredit.Task.BankOpenCreditTask;
import kd.ebg.aqap.business.credit.openCredit.atomic.IOpencreditPretreat;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.OpenCreditService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLessRoute;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import net.sf.json.JSONObject;

public class OpenCreditUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(OpenCreditUtil.class);

    /**
     * Runs preTreatmentEach on each detail in list order and logs the resulting key; if the plugin
     * lookup throws, the loop stops and the details already processed stay modified.
     */
    public static void preTreatment(List<OpenCreditDetail> openCreditDetails) {
        for (OpenCreditDetail info : openCreditDetails) {
            preTreatmentEach(info);
            logger.info("当前记录的付款路由信息为:" + info.getPackageKey());
        }
    }

    /**
     * Builds one key from the first detail's subBizType, so every detail in the list gets the same
     * key; the list must not be empty, because get(0) throws otherwise.
     */
    public static void preTreatmentCodeless(List<OpenCreditDetail> openCreditDetails, CodeLessRoute codeLessRoute) {
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("subBizType=").append(openCreditDetails.get(0).getSubBizType()).append(";");
        boolean isCodeless = false;
        // A route missing either its route bodies or its query bodies cannot be used, so every
        // detail falls back to the code-based pretreatment.
        if (codeLessRoute.getRouteBodies() == null || codeLessRoute.getRouteBodiesQuery() == null) {
            isCodeless = true;
        }
        for (OpenCreditDetail info : openCreditDetails) {
            // In the fallback branch, preTreatmentEach overwrites this shared key with a
            // per-detail one.
            info.setPackageKey(packageKey.toString());
            if (isCodeless) {
                logger.info("无代码路由结构异常，使用有代码模式:" + info.getPackageKey());
                preTreatmentEach(info);
            } else {
                // The codeless branch runs no pretreat plugin and leaves the status untouched;
                // both implementation names become "codelessRoute=" followed by the route number.
                info.setImplClassName("codelessRoute=" + codeLessRoute.getNumber());
                info.setQueryImplClassName("codelessRoute=" + codeLessRoute.getNumber());
            }
        }
    }

    /**
     * Example key: accno 6222, detail seq D1, bizType X and subBizType Y give
     * "acceptorAccNo=6222;detail_seq_id=D1;bizType=X;subBizType=Y;". The plugin is resolved by
     * bank version ID, and a null result throws after the key is set but before the status
     * changes.
     */
    private static void preTreatmentEach(OpenCreditDetail info) {
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("acceptorAccNo=").append(info.getAccno()).append(";")
                .append("detail_seq_id=").append(info.getDetailSeqID()).append(";")
                .append("bizType=").append(info.getBizType()).append(";")
                .append("subBizType=").append(info.getSubBizType()).append(";");
        info.setPackageKey(packageKey.toString());
        String bankVersionID = info.getBankVersionID();
        IOpencreditPretreat pretreat = BankBundleManager.getInstance().getImpl(bankVersionID, IOpencreditPretreat.class, info);
        if (pretreat == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误IOpencreditPretreat", "OpenCreditUtil_0", "ebg-aqap-business", new Object[0]));
        }
        // The plugin adds its bank-specific data before the status is reset to INITIAL with its
        // id, English name and Chinese name.
        pretreat.appendData(info);
        info.setStatus(PaymentState.INITIAL.getId());
        info.setStatusName(PaymentState.INITIAL.getEnName());
        info.setStatusMsg(PaymentState.INITIAL.getCnName());
    }


    /**
     * All details share one timestamp taken before the loop; the node ID is looked up from the
     * Spring bean again for each detail before the whole list is saved in one call.
     */
    public static void insertPay(List<OpenCreditDetail> openCreditDetails) {
        //创建时间赋值
        LocalDateTime insertTime = LocalDateTime.now();
        openCreditDetails.forEach(info -> {
            info.setInsertTime(insertTime);
            info.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
        });
        OpenCreditService.getInstance().save(openCreditDetails, true);
    }

    /**
     * loggerBankNo comes from the "loggerBankNo" key of the header's JSON extData; a parse failure
     * is only logged, and the value stays empty.
     */
    public static void async(Set<List<OpenCreditDetail>> set, EBRequest request, BankAcnt acnt) {
        String extDate = request.getHeader().getExtData();
        String loggerBankNo = "";
        try {
            if (extDate != null) {
                JSONObject object = JSONObject.fromObject(extDate);
                loggerBankNo = (String) object.get("loggerBankNo");
            }
        } catch (Exception e) {
            logger.info("获取日志跟踪号异常：", e);
        }

        for (List<OpenCreditDetail> infos : set) {
            //获取bank请求的通用请求对象
            BankOpenCreditDetailRequest openCreditDetailRequest = prepareBankPayRequest(infos, acnt);
            OpenCreditDetail openCreditDetail = infos.get(0);

            // Bank serial numbers are 1-based positions within the group, so a group of three
            // details gets "1", "2", "3".
            for (int i = 0; i < infos.size(); i++) {
                OpenCreditDetail info = infos.get(i);
                info.setBankSerialNo(i + 1 + "");
            }

            String bankVersion = openCreditDetail.getBankVersionID();
            String bizType = "openCredit";
            String customerId = acnt.getCustomID();
            String batchSeqId = openCreditDetail.getBatchSeqId();
            String requestSeqId = String.valueOf(request.getHeader().getRequestSeqID());
            String logRequestSeqId = String.valueOf(request.getHeader().getLogRequestSeqID());
            String logBizSeqId = String.valueOf(request.getHeader().getLogBizSeqID());
            // The fallback is the first group's bank batch sequence ID; because the variable is
            // declared outside the loop, once it is filled, later groups keep that same value.
            if (StringUtils.isEmpty(loggerBankNo)) {
                loggerBankNo = openCreditDetail.getBankBatchSeqId();
            }
            // Each group gets its own context, but the bank login ID comes from the current
            // thread's context, not from the group's details.
            EBContext context = EBContext.builder()
                    .createTime(System.currentTimeMillis())
                    .customID(customerId)
                    .requestSeqID(requestSeqId)
                    .bizName(bizType)
                    .subBizName(bizType)
                    .bankVersionID(bankVersion)
                    .bizSeqID(batchSeqId)
                    .bankLoginID(EBContext.getContext().getBankLoginID())
                    .logRequestSeqID(logRequestSeqId)
                    .logBizSeqID(logBizSeqId)
                    .loggerBatchNo(batchSeqId)
                    .loggerDetailNo(openCreditDetail.getBankBatchSeqId())
                    .loggerBankNo(loggerBankNo)
                    .build();

            // The login ID from the header account, together with the customer ID, selects which
            // credit thread pool receives the task.
            String bankLoginId = openCreditDetailRequest.getHeader().getAcnt().getBankLoginId();

            String bankBatchSeqID = infos.get(0).getBankBatchSeqId();
            openCreditDetailRequest.setBankBatchSeqID(bankBatchSeqID);
            openCreditDetailRequest.setDetails(infos);
            openCreditDetailRequest.setTotalCount(infos.size());
            context.setBankAcnt(acnt);
            // The task runs asynchronously, so this method returns without waiting for the bank.
            EBThreadPools.getCreditThreadPool(customerId, bankLoginId).submit(new BankOpenCreditTask(openCreditDetailRequest, context));
        }
    }

    /**
     * For an empty list the request gets no header, details or totals; the header, currency and
     * batch ID all come from the first detail.
     */
    private static BankOpenCreditDetailRequest prepareBankPayRequest(List<OpenCreditDetail> openCreditDetails, BankAcnt acnt) {

        BankOpenCreditDetailRequest payableRequest = new BankOpenCreditDetailRequest();
        if (openCreditDetails.size() > 0) {
            OpenCreditDetail info = openCreditDetails.get(0);
            payableRequest.setDetails(openCreditDetails);
            payableRequest.setTotalCount(openCreditDetails.size());
            payableRequest.setTotalAmount(getTotalAmount(openCreditDetails).toString());
            payableRequest.setBankBatchSeqID(info.getBankBatchSeqId());
            payableRequest.setHeader(getHeader(info, acnt));
        }
        return payableRequest;
    }

    /**
     * The sum starts at 0.00, so the scale is at least 2: 100.5 plus 20 gives 120.50. A null list
     * yields 0.00, and a null amount makes add throw.
     */
    public static BigDecimal getTotalAmount(List<OpenCreditDetail> infos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        if (!Objects.isNull(infos)) {
            for (OpenCreditDetail info : infos) {
                bigDecimal = bigDecimal.add(info.getAmount());
            }
        }
        return bigDecimal;
    }

    /**
     * BizSeqID takes the bank batch sequence ID, and LogBizSeqID takes the batch sequence ID. The
     * log request ID is the current millisecond time, and each call draws a fresh request
     * sequence, so two groups never share one header.
     */
    private static BankHeader getHeader(OpenCreditDetail info, BankAcnt bankAcnt) {

        BankHeader header = new BankHeader();
        BankAcnt acnt = bankAcnt;
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        // The account currency is converted into the bank's own code for this bank version and
        // customer.
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());

        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        header.setBizSeqID(info.getBankBatchSeqId());
        header.setLogBizSeqID(info.getBatchSeqId());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankOpenCreditTask");
        header.setClientVersion("1.0");
        return header;
    }

}
