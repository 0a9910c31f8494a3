/*
 * Takes the tenant from the request context and walks its not-deleted bank logins. For each login,
 * it turns the login's not-deleted accounts into ReconciliationSyncPeriod rows that share one
 * month range, grouped by account currency. A login with no accounts, or whose bank version has no
 * IBalanceStatement implementation, is skipped. Each currency group gets its own EBContext, marked
 * as a scheduled run.
 */
package kd.ebg.aqap.business.balancereconciliation.schedule;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.task.BalanceStatementTask;
import kd.ebg.aqap.business.balancereconciliation.utils.MonthUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationSyncPeriod;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;

/**
 * 定时任务：把租户各银行登录下账号的待经办余额对账单查询（BalanceStatementTask）交给银行，按登录和币种各一个任务。
 * 参数 startMonth、endMonth（yyyyMM）给出月份范围，缺省为上月。
 */
public class BalanceStatementScheduleJob extends AbstractTask {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        String customID = requestContext.getTenantId();
        // Run in March, lastMonth is February of the same year as yyyyMM. Run in January, it rolls
        // back to December of the previous year.
        String lastMonth = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
        String startMonth = params.get("startMonth") == null ? lastMonth : String.valueOf(params.get("startMonth"));
        // endMonth defaults to startMonth, not to lastMonth, so a startMonth given alone asks for
        // that single month. Values go through String.valueOf, so a numeric parameter works as
        // well as a string.
        String endMonth = params.get("endMonth") == null ? startMonth : String.valueOf(params.get("endMonth"));
        for (BankLogin login : BankLoginService.getInstance().getNotDeleteByCustomId(customID)) {
            String bankLoginID = login.getKey().getBankLoginId();
            // LinkedHashMap keeps currencies in the order their first account appears, which is
            // also the order in which tasks are submitted.
            Map<String, List<ReconciliationSyncPeriod>> byCurrency = new LinkedHashMap<>();
            String bankVersionID = null;
            for (BankAcnt acnt : BankAcntService.getInstance().getNotDeleteAcntByBankLoginIDAndCustomID(bankLoginID, customID)) {
                // Each account overwrites bankVersionID, so the last account's version is used for
                // the service check and for every context of this login.
                bankVersionID = acnt.getBankVersionId();
                ReconciliationSyncPeriod period = new ReconciliationSyncPeriod();
                period.setAccNo(acnt.getAccNo());
                period.setCurrency(acnt.getCurrency());
                period.setStartDate(MonthUtil.parserMonth(startMonth));
                period.setEndDate(MonthUtil.parserMonth(endMonth));
                byCurrency.computeIfAbsent(acnt.getCurrency(), c -> new ArrayList<>()).add(period);
            }
            // With no accounts, bankVersionID is still null. The isEmpty test comes first, so the
            // service lookup is never tried with null.
            if (byCurrency.isEmpty() || !hasStatementService(bankVersionID)) {
                continue;
            }
            for (List<ReconciliationSyncPeriod> periods : byCurrency.values()) {
                // One sequence serves as both the request and the business sequence ID of the
                // task's context.
                String seq = Sequence.genSequence();
                EBContext context = EBContext.builder()
                        .createTime(System.currentTimeMillis())
                        .customID(customID)
                        .bankVersionID(bankVersionID)
                        .bankLoginID(bankLoginID)
                        .bizName("balanceStatement")
                        .subBizName("balanceStatement")
                        .requestSeqID(seq)
                        .bizSeqID(seq)
                        .schedule(true)
                        .build();
                logger.info("银行登录{}的{}个账号提交查询{}-{}的待经办余额对账记录", bankLoginID, periods.size(), startMonth, endMonth);
                // The task is handed to the pool keyed by tenant and login. This job makes no bank
                // call itself.
                EBThreadPools.getBalanceStatementThreadPool(customID, bankLoginID).submit(new BalanceStatementTask(periods, context));
            }
        }
    }

    /**
     * An unknown bank version, or one without the service, counts as having none.
     */
    private boolean hasStatementService(String bankVersionID) {
        // Any exception from the lookup, as well as a null result, yields false. Such a login is
        // then skipped rather than stopping the run.
        try {
            return BankBundleManager.getInstance().getImplOrNull(bankVersionID, IBalanceStatement.class) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
