/*
 * Supplies the framework with two atomic business descriptions, one for today's details and one
 * for history details, both under the DETAIL business name. Each description ties a service
 * interface to a sub-business name and a localized description text.
 */
package kd.ebg.aqap.business.detail.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

/**
 * Registers the transaction-detail services, so the bank plug-ins' implementations of them are
 * found.
 */
public class DetailAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // IDetail comes first, then IHisDetail. Both share BizName.DETAIL and differ only in
        // sub-business name, so the sub-name is what tells the two services apart. Each
        // description is loaded through ResManager by its own resource key.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IDetail.class)
                        .bizName(BizName.DETAIL.name())
                        .subBizName(BizName.Detail.TODAY_DETAIL.name())
                        .bizDesc(ResManager.loadKDString("当日交易明细查询。", "DetailAtomicBizMetaCollectorImpl_0", "ebg-aqap-business"))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IHisDetail.class)
                        .bizName(BizName.DETAIL.name())
                        .subBizName(BizName.Detail.HISTORY_DETAIL.name())
                        .bizDesc(ResManager.loadKDString("历史交易明细查询。", "DetailAtomicBizMetaCollectorImpl_1", "ebg-aqap-business"))
                        .build());
    }

    @Override
    public AtomicMetaType type() {
        // Marks both entries as business metadata rather than another AtomicMetaType kind.
        return AtomicMetaType.BIZ;
    }
}
