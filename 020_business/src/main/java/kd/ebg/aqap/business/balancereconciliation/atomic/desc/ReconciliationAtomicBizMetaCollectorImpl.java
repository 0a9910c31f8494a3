/*
 * Registers three atomic business entries under the balance reconciliation business name, one each
 * for the statement, reconciliation and query interfaces. Each entry carries its own sub-business
 * name and a localized description, and the collector reports itself as the BIZ meta type.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class ReconciliationAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // A new list is built on every call. The reconciliation and query entries load the same
        // resource key, so their descriptions are identical; only the statement entry has its own
        // text.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IBalanceStatement.class)
                        .bizName(BizName.BALANCE_RECONCILIATION.name())
                        .subBizName(BizName.BalanceReconciliation.BALANCE_STATEMENT.name())
                        .bizDesc(ResManager.loadKDString("查询待经办余额对账。", "ReconciliationAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IBalanceReconciliation.class)
                        .bizName(BizName.BALANCE_RECONCILIATION.name())
                        .subBizName(BizName.BalanceReconciliation.BALANCE_RECONCILIATION.name())
                        .bizDesc(ResManager.loadKDString("余额对账", "ReconciliationAtomicBizMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryBalanceReconciliation.class)
                        .bizName(BizName.BALANCE_RECONCILIATION.name())
                        .subBizName(BizName.BalanceReconciliation.QUERY_BALANCE_RECONCILIATION.name())
                        .bizDesc(ResManager.loadKDString("余额对账", "ReconciliationAtomicBizMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // BIZ marks these entries as business metadata, as opposed to other AtomicMetaType kinds
        // that other collectors may return.
        return AtomicMetaType.BIZ;
    }
}
