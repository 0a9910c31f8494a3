/*
 * Handles a bank-feedback request that marks one month's balance reconciliation records, for a
 * list of accounts in one currency, as fed back through another channel. executeClientRequest
 * validates the request body, then calls checkBankAcnts, which drops accounts the current customer
 * has no enabled record for and adds an error entry for each. It then loads the matching detail
 * records, updates those still at handle status "0", and builds a result entry for each record and
 * each account left without one. The updated records are written together by
 * saveBalanceReconciliationDetails only after all entries are built. The request's accNos list is
 * changed in place along the way, so the order of these steps matters.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatus;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusResponseBody;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 银行反馈：批量修改余额对账状态
 */
public class UpdateBalanceReconciliationStatusMethod implements EBServiceMethod<UpdateBalanceReconciliationStatusRequest, UpdateBalanceReconciliationStatusResponse> {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(UpdateBalanceReconciliationStatusMethod.class);

    private BalanceReconciliationDetailRepository balanceDetailRepository;

    public UpdateBalanceReconciliationStatusMethod() {
        // The repository is fetched from the Spring context once per instance and shared by the
        // query and the update below.
        this.balanceDetailRepository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
    }

    @Override
    public UpdateBalanceReconciliationStatusResponse executeClientRequest(UpdateBalanceReconciliationStatusRequest request, EBContext ebContext) {
        //权限检查
        AccessUtils.checkQueryAllowed(ebContext);
        //月份检查
        String monthStr = request.getBody().getMonth();
        // The parsed month is only used for the repository query; the raw string monthStr is what
        // goes into messages and result entries.
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);
        //校验账号信息
        List<String> accNos = request.getBody().getAccNos();
        if (CollectionUtils.isEmpty(accNos)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空。", "UpdateBalanceReconciliationStatusMethod_0", "ebg-aqap-business", new Object[0]));
        }
        // Exactly 1000 accounts still passes; 1001 is rejected before any account lookup runs.
        if (accNos.size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000。", "UpdateBalanceReconciliationStatusMethod_1", "ebg-aqap-business", new Object[0]));
        }
        String currency = request.getBody().getCurrency();
        if (StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币种不允许为空。", "UpdateBalanceReconciliationStatusMethod_2", "ebg-aqap-business", new Object[0]));
        }
        if (StringUtils.isEmpty(request.getBody().getStatus())) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("对账状态不允许为空。", "UpdateBalanceReconciliationStatusMethod_3", "ebg-aqap-business", new Object[0]));
        }
        // A non-empty status is still rejected unless it equals the English name of OTHER, so this
        // method can set no other state.
        if (!BalanceReconciliationState.OTHER.getEnName().equals(request.getBody().getStatus())) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("仅允许修改为其他途径反馈状态。", "UpdateBalanceReconciliationStatusMethod_4", "ebg-aqap-business", new Object[0]));
        }
        // Collects every result entry in this order: accounts rejected by checkBankAcnts, then
        // accounts with a record in repository order, then accounts with no record.
        List<UpdateBalanceReconciliationStatus> statuses = new ArrayList<>(1);
        // checkBankAcnts removes unknown accounts from accNos itself, so the query below sees only
        // known accounts; it throws if none remain.
        checkBankAcnts(accNos, statuses, currency, monthStr);//反馈账号中包含未维护或者已删除的账号
        //查询已经维护好的余额对账单记录
        List<BalanceReconciliationDetail> details = balanceDetailRepository.findByCurrencyAndMonthAndAccNos(currency, month, accNos);
        //反馈账号列表在银企云无任何余额对账单记录
        if (CollectionUtils.isEmpty(details)) {
            // When no record matches, the whole call fails, and the error entries already
            // collected for unknown accounts are not returned.
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号列表在%s无可反馈的余额对账单记录。", "UpdateBalanceReconciliationStatusMethod_5", "ebg-aqap-business", new Object[0]), monthStr));
        }
        /* 返回的余额对账单中：账号列表去掉已经有记录的账号，其余的为无余额对账单；
         * 可对账列表保存，再次校验是否已经反馈。
         */
        List<BalanceReconciliationDetail> handleDetails = new ArrayList<>(1);
        for (BalanceReconciliationDetail detail : details) {
            String accNo = detail.getAccNo();
            // Removing each found account leaves accNos holding only accounts without a record;
            // e.g. [A,B,C] with records for A and C leaves [B] for the loop below. remove(Object)
            // drops only the first occurrence.
            accNos.remove(accNo);
            String error = "";
            // The entry starts with an empty error; the success branch keeps it empty and sets the
            // status, the other branch replaces the error.
            UpdateBalanceReconciliationStatus status = getUpdateBalanceReconciliationStatus(accNo, currency, monthStr, error);
            // Only status "0" is updatable: the record moves to "1", gets state OTHER plus the
            // request's operator and reason, and is queued for saving. Any other status is
            // reported as already fed back and left unchanged.
            if ("0".equals(detail.getHandleStatus())) {
                detail.setHandleStatus("1");
                ReconciliationBusinessUtil.updateBalanceReconciliationState(detail, BalanceReconciliationState.OTHER);
                detail.setOperator(request.getBody().getOperator());
                detail.setReason(request.getBody().getUpdateReason());
                handleDetails.add(detail);
                status.setStatus(BalanceReconciliationState.OTHER.getEnName());
            } else {
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已反馈，状态修改失败。", "UpdateBalanceReconciliationStatusMethod_6", "ebg-aqap-business", new Object[0]), accNo, monthStr);
                logger.info("检查到账号{}在{}已反馈，返回error", accNo, monthStr);
                status.setError(error);
            }
            statuses.add(status);
        }
        // Accounts that passed checkBankAcnts but had no record for this currency and month each
        // get a "no statement record" error entry.
        if (CollectionUtils.isNotEmpty(accNos)) { //账号列表去掉已经有记录的账号，其余的为无余额对账单；
            for (String accNo : accNos) {
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s无余额对账单记录。", "UpdateBalanceReconciliationStatusMethod_7", "ebg-aqap-business", new Object[0]), accNo, monthStr);
                statuses.add(getUpdateBalanceReconciliationStatus(accNo, currency, monthStr, error));
                logger.info("检测到账号{}在{}无余额对账单记录，返回error", accNo, monthStr);
            }
        }
        //可以反馈的列表，保存到数据库
        saveBalanceReconciliationDetails(handleDetails);
        UpdateBalanceReconciliationStatusResponseBody body = new UpdateBalanceReconciliationStatusResponseBody();
        body.setDetails(statuses);
        return new UpdateBalanceReconciliationStatusResponse(body);
    }

    /**
     * Does nothing for an empty list; otherwise all records are updated in one call inside the
     * transaction handle from TX.requiresNew, which is closed in finally on both paths.
     */
    private void saveBalanceReconciliationDetails(List<BalanceReconciliationDetail> details) {
        if (CollectionUtils.isNotEmpty(details)) {
            TXHandle txHandle = TX.requiresNew();
            // Set only in the catch block; the finally block reads it to decide whether a close
            // failure is raised.
            boolean rolledBack = false;
            try {
                balanceDetailRepository.updateAll(details);
            } catch (Exception e) {
                rolledBack = true;
                // Marking rollback before the handle is closed in finally means the failed batch
                // is not committed.
                txHandle.markRollback();
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("修改状态记录写入数据库出现异常。", "UpdateBalanceReconciliationStatusMethod_8", "ebg-aqap-business", new Object[0]), e);
            } finally {
                // Errors thrown while closing are swallowed only after a rollback so they don't
                // replace the exception already being thrown from the catch block.
                try {
                    txHandle.close();
                } catch (Throwable throwable) {
                    if (!rolledBack) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("修改状态记录写入数据库出现异常。", "UpdateBalanceReconciliationStatusMethod_8", "ebg-aqap-business", new Object[0]), throwable);
                    }
                }
            }
        }
    }

    /**
     * 检测银行账号信息是否在银企云维护，筛除未维护、或者已经删除的账号；
     */
    public List<BankAcnt> checkBankAcnts(List<String> accNos, List<UpdateBalanceReconciliationStatus> details, String currency, String month) {
        // Holds the accounts that were found; the caller only relies on it being non-empty.
        List<BankAcnt> bankAcnts = new ArrayList<>(1);
        Iterator<String> iterator = accNos.iterator();
        while (iterator.hasNext()) {
            String accNo = iterator.next();
            // One lookup per account against the customer ID of the current EBContext; a null
            // result counts as not maintained or deleted.
            BankAcnt acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
            if (null == acnt) {
                details.add(getUpdateBalanceReconciliationStatus(accNo, currency, month, ResManager.loadKDString("当前账号未在银企云维护或已删除。", "UpdateBalanceReconciliationStatusMethod_9", "ebg-aqap-business", new Object[0])));
                logger.info("检查到未维护的银行账号{}，返回error", accNo);
                // Removing through the iterator changes the caller's list while walking it without
                // a ConcurrentModificationException.
                iterator.remove();
            } else {
                bankAcnts.add(acnt);
            }
        }
        // Throws when every account was missing, after error entries for all of them were already
        // added to details.
        if (bankAcnts.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("传入的账号列表在银企云里均不存在。", "UpdateBalanceReconciliationStatusMethod_10", "ebg-aqap-business", new Object[0]));
        }
        return bankAcnts;
    }

    /**
     * Builds a result entry with the given error; the status is left unset and is filled by the
     * caller only on success.
     */
    private UpdateBalanceReconciliationStatus getUpdateBalanceReconciliationStatus(String accNo, String currency, String month, String error) {
        UpdateBalanceReconciliationStatus updateBalanceReconciliationStatus = new UpdateBalanceReconciliationStatus();
        updateBalanceReconciliationStatus.setError(error);
        updateBalanceReconciliationStatus.setAccNo(accNo);
        updateBalanceReconciliationStatus.setCurrency(currency);
        updateBalanceReconciliationStatus.setMonth(month);
        return updateBalanceReconciliationStatus;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return ResManager.loadKDString("批量修改余额对账状态。", "UpdateBalanceReconciliationStatusMethod_11", "ebg-aqap-business", new Object[0]);
    }
}
