/*
 * Moves current/fixed rows from intake toward the bank. preTreatment fixes each row's
 * implementation class name, and packageCaf or packageCafQuery cuts the rows into packages.
 * insertAll stores them, and async or asyncQuery turn each package into a BankCurAndFixedRequest
 * plus a fresh EBContext built from its first row. Conversion packages go to a BankCurAndFixedTask
 * on the login's pool, while query packages run query on their own named thread, which saves the
 * returned rows. packageCaf reads the bank version from the current context and resolves
 * implementations by the names preTreatment set, so preTreatment must run first. setState writes a
 * state onto rows.
 */
package kd.ebg.aqap.business.currentandfixed.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankCurAndFixedTask;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Current/fixed deposit helpers: routing rows to the bank interface, packing them, storing them,
 * handing them to the bank tasks and setting their state.
 */
public class CAFUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CAFUtil.class);

    /**
     * Routes every row without an implementation to the bank's ICurAndFixed interface that matches
     * it (route configuration by sub-business type, then match).
     */
    public static void preTreatment(List<CurAndFixedInfo> infos, String bankVersionID) {
        for (CurAndFixedInfo info : infos) {
            // Rows that already carry an implementation name keep it; only blank ones are resolved
            // through the bundle manager's matching.
            if (StringUtils.isEmpty(info.getImplClassName())) {
                ICurAndFixed impl = BankBundleManager.getInstance().getImpl(bankVersionID, ICurAndFixed.class, info);
                // One unmatched row rejects the whole call as a pre-check error; rows earlier in
                // the loop keep the names already set on them.
                if (impl == null) {
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("银行不支持该定活互转业务。", "CAFUtil_0", "ebg-aqap-business", new Object[0]));
                }
                // This class name is the key packageCaf groups by and later resolves with
                // getImplByClassName.
                info.setImplClassName(impl.getClass().getName());
            }
        }
    }

    /**
     * Groups the rows by implementation and splits each group by the interface's batch size.
     */
    public static Set<List<CurAndFixedInfo>> packageCaf(List<CurAndFixedInfo> infos) {
        // The LinkedHashSet keeps packages in the order they are built; null or empty input
        // returns this empty set.
        Set<List<CurAndFixedInfo>> result = new LinkedHashSet<>();
        if (infos == null || infos.isEmpty()) {
            return result;
        }
        String bankVersionID = EBContext.getContext().getBankVersionID();
        Map<String, List<CurAndFixedInfo>> groups = Maps.newLinkedHashMap();
        for (CurAndFixedInfo info : infos) {
            // Within each group, rows keep their input order, and groups follow the order in which
            // their class name first appears.
            groups.computeIfAbsent(info.getImplClassName(), k -> Lists.newArrayList()).add(info);
        }
        for (Map.Entry<String, List<CurAndFixedInfo>> entry : groups.entrySet()) {
            ICurAndFixed impl = BankBundleManager.getInstance().getImplByClassName(bankVersionID, ICurAndFixed.class, entry.getKey());
            // A batch size of 0 or below is treated as 1. For example, 5 rows with size 2 give the
            // packages rows 0-1, rows 2-3 and row 4.
            int batchSize = Math.max(impl.getBatchSize(), 1);
            List<CurAndFixedInfo> group = entry.getValue();
            for (int start = 0; start < group.size(); start += batchSize) {
                // Copies each subList into its own list, so a package does not depend on the group
                // list it was cut from.
                result.add(Lists.newArrayList(group.subList(start, Math.min(start + batchSize, group.size()))));
            }
        }
        return result;
    }

    /**
     * Status queries go one row at a time, as the bank query interfaces read the first row only.
     */
    public static Set<List<CurAndFixedInfo>> packageCafQuery(List<CurAndFixedInfo> infos) {
        Set<List<CurAndFixedInfo>> result = new LinkedHashSet<>();
        // Each row becomes a one-element package, in input order.
        for (CurAndFixedInfo info : infos) {
            result.add(Lists.newArrayList(info));
        }
        return result;
    }

    public static void insertAll(List<CurAndFixedInfo> infos) {
        CurAndFixedService.getInstance().save(infos, true);
    }

    /**
     * Submits one BankCurAndFixedTask per package to the current/fixed thread pool of the bank
     * login.
     */
    public static void async(Set<List<CurAndFixedInfo>> set, EBRequest request) {
        // The caller's context supplies the bank version and the fallback login; each package then
        // runs under its own new context.
        EBContext current = EBContext.getContext();
        for (List<CurAndFixedInfo> infos : set) {
            BankCurAndFixedRequest bankRequest = prepareRequest(infos, request, current.getBankVersionID());
            // Only the first row's batch id, detail id and login reach the context, so they stand
            // for the whole package.
            EBContext context = buildContext(infos.get(0), request, current, "currentAndFixed");
            // Uses the account that prepareRequest looked up from the first row's account number.
            context.setBankAcnt(bankRequest.getHeader().getAcnt());
            // The pool is chosen by customer and bank login, so packages for different logins go
            // to different pools.
            EBThreadPools.getCurAndFixedThreadPool(context.getCustomID(), context.getBankLoginID())
                    .submit(new BankCurAndFixedTask(bankRequest, context));
        }
    }

    /**
     * Queries the bank for the state of each package on its own thread and stores the updated
     * rows.
     */
    public static void asyncQuery(Set<List<CurAndFixedInfo>> set, EBRequest request) {
        EBContext current = EBContext.getContext();
        String bankVersionID = current.getBankVersionID();
        for (List<CurAndFixedInfo> infos : set) {
            BankCurAndFixedRequest bankRequest = prepareRequest(infos, request, bankVersionID);
            EBContext context = buildContext(infos.get(0), request, current, "queryCurAndFixed");
            context.setBankAcnt(bankRequest.getHeader().getAcnt());
            // The thread name combines the customer id and the first row's detail id.
            String name = "eb_caf_query_" + context.getCustomID() + "_" + infos.get(0).getDetailSeqId();
            ThreadPools.executeOnceIncludeRequestContext(name, () -> query(bankRequest, context), "aqap");
        }
    }

    private static void query(BankCurAndFixedRequest request, EBContext context) {
        // Installs the package's context on this worker thread before anything else runs here.
        EBContext.setContext(context);
        FEPAccess access = null;
        try {
            EBContext.initParameter();
            // Access is taken per bank version and login; finally releases it even when it is
            // still null because acquisition threw.
            access = FEPAccessUtil.access(context.getBankVersionID(), context.getBankLoginID());
            // The query implementation is chosen by the first row only.
            IQueryCurAndFixed query = BankBundleManager.getInstance().getImpl(context.getBankVersionID(),
                    IQueryCurAndFixed.class, request.getCafInfos().get(0));
            EBBankCurAndFixedResponse response = query.queryCurrentAndFixed(request);
            // A null response, or a response without details, saves the request's rows as they
            // were packed.
            List<CurAndFixedInfo> result = (response != null && response.getDetails() != null)
                    ? response.getDetails() : request.getCafInfos();
            CurAndFixedService.getInstance().save(result);
        } catch (Exception e) {
            // Any exception is logged and swallowed; nothing is rethrown to the thread runner.
            logger.error("查询定活相关交易状态失败", e);
        } finally {
            FEPAccessUtil.release(access);
        }
    }

    private static BankCurAndFixedRequest prepareRequest(List<CurAndFixedInfo> infos, EBRequest request, String bankVersionID) {
        // Currency, login, account and batch id for the whole package come from its first row.
        CurAndFixedInfo info = infos.get(0);
        String customID = request.getHeader().getCustomId();
        // Looks up the account by the first row's account number within the request's customer;
        // the result becomes the header account and later the context account.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), customID);
        BankHeader header = new BankHeader();
        header.setCustomerID(customID);
        header.setBankCurrency(info.getCurrency());
        header.setBankLoginID(info.getBankLoginId());
        header.setBankVersionID(bankVersionID);
        header.setBizType(request.getHeader().getBizType());
        header.setSubBizType(request.getHeader().getSubBizType());
        // Each package gets a new biz sequence, while the log biz id stays the batch id, so
        // packages of one batch log under the same id.
        header.setBizSeqID(Sequence.gen18Sequence());
        header.setLogBizSeqID(info.getBatchSeqId());
        // The log request id is the current time in milliseconds, taken as text.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankCurAndFixedTask");
        header.setClientVersion("1.0");
        BankCurAndFixedRequest bankRequest = new BankCurAndFixedRequest();
        bankRequest.setHeader(header);
        bankRequest.setCafInfos(infos);
        bankRequest.setBatchSeqId(info.getBatchSeqId());
        return bankRequest;
    }

    private static EBContext buildContext(CurAndFixedInfo info, EBRequest request, EBContext current, String bizName) {
        // A blank login on the row falls back to the caller's context login.
        String bankLoginID = StringUtils.isEmpty(info.getBankLoginId()) ? current.getBankLoginID() : info.getBankLoginId();
        return EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(request.getHeader().getCustomId())
                .requestSeqID(Sequence.genSequence())
                .bizName(bizName)
                .subBizName(request.getHeader().getSubBizType())
                .bankVersionID(current.getBankVersionID())
                .bizSeqID(info.getBatchSeqId())
                .bankLoginID(bankLoginID)
                .logRequestSeqID(String.valueOf(request.getHeader().getLogRequestSeqID()))
                .logBizSeqID(info.getBatchSeqId())
                .loggerBatchNo(info.getBatchSeqId())
                .loggerDetailNo(info.getDetailSeqId())
                .loggerBankNo(info.getDetailSeqId())
                .build();
    }

    /**
     * Applies the same state and messages to each row in turn.
     */
    public static void setState(List<CurAndFixedInfo> infos, CurAndFixedState state, String errorMsg, String bankStatus, String bankMsg) {
        for (CurAndFixedInfo info : infos) {
            setState(info, state, errorMsg, bankStatus, bankMsg);
        }
    }

    /**
     * Sets the state and its names; a non-empty message replaces the state's own text, and the
     * bank's code and message are kept as given.
     */
    public static void setState(CurAndFixedInfo info, CurAndFixedState state, String errorMsg, String bankStatus, String bankMsg) {
        // Example: SUBMITED with errorMsg null stores SUBMITED's id and English name, uses its
        // Chinese name as statusMsg, sets errorMsg to an empty string, and stamps
        // submitSuccessTime.
        info.setStatus(state.getId());
        info.setStatusName(state.getEnName());
        info.setStatusMsg(StringUtils.isEmpty(errorMsg) ? state.getCnName() : errorMsg);
        // Objects.toString turns null into an empty string, so these three fields are never left
        // null by this method.
        info.setErrorMsg(Objects.toString(errorMsg, ""));
        info.setBankStatus(Objects.toString(bankStatus, ""));
        info.setBankStatusMsg(Objects.toString(bankMsg, ""));
        // Only SUBMITED records a submit time; other states leave the earlier value untouched.
        if (state == CurAndFixedState.SUBMITED) {
            info.setSubmitSuccessTime(LocalDateTime.now());
        }
    }
}
