/*
 * Lists the six balance service interfaces as atomic business metadata. Each entry carries the
 * BALANCE business name, a sub-business name and a localized description. getAtomicBizMeta builds
 * every entry through meta(), and type() reports the whole list as the BIZ kind.
 */
package kd.ebg.aqap.business.balance.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchDepositBalBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayDepositBalBalance;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Registers the balance services, so the bank plug-ins' implementations of them are found.
 */
public class BalanceAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Sub-business names repeat across entries, so the sub-name alone does not tell entries
        // apart. The two batch interfaces and the batch deposit one all use BATCH_BALANCE, and the
        // today and deposit ones both use TODAY_BALANCE. Each description is loaded by key from
        // the ebg-aqap-business resource bundle, with the Chinese text as its default.
        return Lists.newArrayList(
                meta(IBalance.class, BizName.Balance.TODAY_BALANCE,
                        ResManager.loadKDString("当日余额查询。", "BalanceAtomicBizMetaCollectorImpl_0", "ebg-aqap-business")),
                meta(IHisBalance.class, BizName.Balance.HISTORY_BALANCE,
                        ResManager.loadKDString("历史余额查询。", "BalanceAtomicBizMetaCollectorImpl_1", "ebg-aqap-business")),
                meta(ITodayBatchBalance.class, BizName.Balance.BATCH_BALANCE,
                        ResManager.loadKDString("当日批量余额查询。", "BalanceAtomicBizMetaCollectorImpl_2", "ebg-aqap-business")),
                meta(IHisBatchBalance.class, BizName.Balance.BATCH_BALANCE,
                        ResManager.loadKDString("历史批量余额查询。", "BalanceAtomicBizMetaCollectorImpl_3", "ebg-aqap-business")),
                meta(ITodayDepositBalBalance.class, BizName.Balance.TODAY_BALANCE,
                        ResManager.loadKDString("上存余额查询。", "BalanceAtomicBizMetaCollectorImpl_4", "ebg-aqap-business")),
                meta(ITodayBatchDepositBalBalance.class, BizName.Balance.BATCH_BALANCE,
                        ResManager.loadKDString("批量上存余额查询。", "BalanceAtomicBizMetaCollectorImpl_5", "ebg-aqap-business")));
    }

    /**
     * The top-level business name is fixed to BALANCE. Only the interface, the sub-name and the
     * description differ from one entry to the next.
     */
    private AtomicBizMeta meta(Class<? extends IBankServiceDesc> bizInterface,
                               BizName.Balance subBizName, String desc) {
        return AtomicBizMeta.builder()
                .bizInterface(bizInterface)
                .bizName(BizName.BALANCE.name())
                .subBizName(subBizName.name())
                .bizDesc(desc)
                .build();
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
