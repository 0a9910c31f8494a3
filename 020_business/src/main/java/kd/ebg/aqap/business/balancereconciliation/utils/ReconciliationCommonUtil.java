/*
 * Pre-check and grouping helpers for balance reconciliation requests. checkBankAcnts splits
 * account numbers into enabled accounts and error records, and changes the caller's account list
 * in place. groupByBankLoginId buckets details by login id. checkMonth validates and parses a
 * month string, and getBalanceReconciliation builds the error result records used by these checks.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ReconciliationCommonUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationCommonUtil.class);

    /**
     * Looks up each account under the current context's custom ID; unknown ones become error
     * entries in balanceReconciliations and are removed from accNos, so both lists must be
     * mutable.
     */
    public static List<BankAcnt> checkBankAcnts(List<String> accNos, List<BalanceReconciliation> balanceReconciliations,
                                                 String currency, String month) {
        List<BankAcnt> bankAcnts = new ArrayList<>(1);
        // An explicit iterator is used so entries can be removed from accNos during the loop.
        Iterator<String> iterator = accNos.iterator();
        while (iterator.hasNext()){
            String accNo = iterator.next();
            BankAcnt acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo,
                    EBContext.getContext().getCustomID());
            if (null == acnt) {
                balanceReconciliations.add(getBalanceReconciliation(accNo, currency, month,
                        ResManager.loadKDString("当前账号未在银企云维护或已删除。",
                                "ReconciliationCommonUtil_0",
                                "ebg-aqap-business", new Object[0])));
                logger.info("检查到未维护的银行账号{}，返回error", accNo);
                iterator.remove();
                continue;
            }
            bankAcnts.add(acnt);
        }
        // The call fails only if every account is unknown; a partial match returns the known
        // accounts, and the unknown ones are left as error entries in balanceReconciliations.
        if (bankAcnts.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("传入的账号列表在银企云里均不存在。",
                    "ReconciliationCommonUtil_1",
                    "ebg-aqap-business", new Object[0]));
        }
        return bankAcnts;
    }

    /**
     * 将信息根据银企云登录id分组
     * @param details 已经准备好的反馈对账详情信息 balanceReconciliationDetail
     * @return  hashMap 键为银企云登录id，值为对应的反馈对账详情列表
     */
    public static Map<String, List<BalanceReconciliationDetail>> groupByBankLoginId(List<BalanceReconciliationDetail> details) {
        // Each bucket keeps the input order of its details; a null login id is a valid HashMap key
        // and gets its own bucket.
        Map<String, List<BalanceReconciliationDetail>> result = new HashMap<>();
        for (BalanceReconciliationDetail detail: details) {
            String bankLoginId = detail.getBankLoginID();
            if (result.get(bankLoginId) != null) {
                result.get(bankLoginId).add(detail);
            } else {
                List<BalanceReconciliationDetail> details1 = new ArrayList<>(1);
                details1.add(detail);
                result.put(bankLoginId, details1);
            }
        }
        return result;
    }

    /**
     * Builds a result that carries only the account, currency, month and error text, for accounts
     * that cannot be reconciled.
     */
    public static BalanceReconciliation getBalanceReconciliation(String accNo,
                                                                 String currency, String monthStr, String error) {
        BalanceReconciliation balanceReconciliation = new BalanceReconciliation();
        balanceReconciliation.setError(error);
        balanceReconciliation.setAccNo(accNo);
        balanceReconciliation.setCurrency(currency);
        balanceReconciliation.setMonth(monthStr);
        return balanceReconciliation;
    }

    public static LocalDate checkMonth(String month) {
        // Empty input is rejected before parsing, so callers get a distinct "month is empty"
        // message.
        if (StringUtils.isEmpty(month)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("反馈月份不能为空。",
                    "ReconciliationCommonUtil_2",
                    "ebg-aqap-business", new Object[0]));
        }
        try {
            // Any parse failure is reported as a pre-check format error instead of the parser's
            // own exception.
            return MonthUtil.parserMonth(month);
        } catch (Exception ex){
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("反馈月份格式不正确。",
                    "ReconciliationCommonUtil_3",
                    "ebg-aqap-business", new Object[0]));
        }
    }
}
