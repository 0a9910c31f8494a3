/*
 * Registers the five financing bank operations with the framework's atomic business catalogue, one
 * AtomicBizMeta per bank interface. Each entry ties an interface to its BizName and a localized
 * description. These names are the ones service methods such as BuyFinancingMethod report through
 * bizName. The collector is declared as a business-type collector, so it is listed with business
 * metas rather than other kinds.
 */
package kd.ebg.aqap.business.financing.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

/**
 * Produces the five entries in a fixed order: product query, purchase, purchase status query,
 * redemption, redemption status query.
 */
public class FinancingAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // In every entry, bizName and subBizName are the same BizName, so each interface stands
        // alone with no sub-operations. The descriptions are loaded from the resource bundle on
        // each call, so they follow the current language.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IQueryFinancing.class)
                        .bizName(BizName.QUERY_FINANCING.name())
                        .subBizName(BizName.QUERY_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("理财产品查询。", "FinancingAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IBuyFinancing.class)
                        .bizName(BizName.BUY_FINANCING.name())
                        .subBizName(BizName.BUY_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("申购理财。", "FinancingAtomicBizMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryBuyFinancing.class)
                        .bizName(BizName.QUERY_BUY_FINANCING.name())
                        .subBizName(BizName.QUERY_BUY_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("申购理财份额查询。", "FinancingAtomicBizMetaCollectorImpl_2", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IRedeemFinancing.class)
                        .bizName(BizName.REDEEM_FINANCING.name())
                        .subBizName(BizName.REDEEM_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("赎回理财。", "FinancingAtomicBizMetaCollectorImpl_3", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryRedeemFinancing.class)
                        .bizName(BizName.QUERY_REDEEM_FINANCING.name())
                        .subBizName(BizName.QUERY_REDEEM_FINANCING.name())
                        .bizDesc(ResManager.loadKDString("赎回理财份额查询。", "FinancingAtomicBizMetaCollectorImpl_4", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // BIZ marks these entries as business operations for whatever consumes the collector's
        // type.
        return AtomicMetaType.BIZ;
    }
}
