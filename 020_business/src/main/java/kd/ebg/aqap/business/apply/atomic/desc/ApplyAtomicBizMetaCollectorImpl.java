/*
 * Registers the account agreement apply interface with the framework as a single business-type
 * metadata entry. The entry names IApply, uses APPLY as its business name and BizName.Apply.APPLY
 * as its sub-name, and carries a localised description.
 */
package kd.ebg.aqap.business.apply.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class ApplyAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Lists.newArrayList returns a new mutable ArrayList holding the one entry.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IApply.class)
                        .bizName(BizName.APPLY.name())
                        .subBizName(BizName.Apply.APPLY.name())
                        .bizDesc(ResManager.loadKDString("账号申请。", "ApplyAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
