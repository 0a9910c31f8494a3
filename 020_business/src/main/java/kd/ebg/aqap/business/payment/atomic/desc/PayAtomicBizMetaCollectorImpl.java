/*
 * Declares the three payment services to the framework's atomic-service registry. getAtomicBizMeta
 * builds an entry for each service from its interface, a business name and sub-name taken from
 * BizName, and a description loaded by resource key from the ebg-aqap-business bundle. Routing
 * pretreatment and payment both use PAY for both names, while the state query uses QUERY_PAY. A
 * lookup by business name therefore finds two interfaces under PAY and one under QUERY_PAY.
 */
package kd.ebg.aqap.business.payment.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

/**
 * Registers the payment services (routing, payment, state query), so the bank plug-ins'
 * implementations of them are found.
 */
public class PayAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Guava builds a new ArrayList on every call, so a caller that changes the returned list
        // does not affect later calls.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IPretreat.class)
                        .bizName(BizName.PAY.name())
                        .subBizName(BizName.PAY.name())
                        .bizDesc(ResManager.loadKDString("付款路由预处理。", "PayAtomicBizMetaCollectorImpl_0", "ebg-aqap-business"))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IPay.class)
                        .bizName(BizName.PAY.name())
                        .subBizName(BizName.PAY.name())
                        .bizDesc(ResManager.loadKDString("付款。", "PayAtomicBizMetaCollectorImpl_1", "ebg-aqap-business"))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryPay.class)
                        .bizName(BizName.QUERY_PAY.name())
                        .subBizName(BizName.QUERY_PAY.name())
                        .bizDesc(ResManager.loadKDString("付款状态查询。", "PayAtomicBizMetaCollectorImpl_2", "ebg-aqap-business"))
                        .build());
    }

    /**
     * Marks every entry returned above as a business-service entry rather than another
     * AtomicMetaType kind.
     */
    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
