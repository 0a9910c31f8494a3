/*
 * Registers the current/fixed business with the framework's atomic metadata. getAtomicBizMeta
 * declares two entries: ICurAndFixed under CURRENTANDFIXED and IQueryCurAndFixed under
 * QUERY_CURRENTANDFIXED. type tags the whole collection as BIZ metadata.
 */
package kd.ebg.aqap.business.currentandfixed.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class CurAndFixedAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Builds a new list on each call. Each entry uses the same BizName constant for both its
        // business and sub-business name. The descriptions are localized strings loaded under the
        // keys suffixed _0 and _1 in the ebg-aqap-business project.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(ICurAndFixed.class)
                        .bizName(BizName.CURRENTANDFIXED.name())
                        .subBizName(BizName.CURRENTANDFIXED.name())
                        .bizDesc(ResManager.loadKDString("定期存款开立。", "CurAndFixedAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryCurAndFixed.class)
                        .bizName(BizName.QUERY_CURRENTANDFIXED.name())
                        .subBizName(BizName.QUERY_CURRENTANDFIXED.name())
                        .bizDesc(ResManager.loadKDString("定期存款状态查询。", "CurAndFixedAtomicBizMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        // BIZ marks these entries as business interfaces rather than another metadata kind.
        return AtomicMetaType.BIZ;
    }
}
