/*
 * Gives the framework one metadata entry that registers ISyncAccount as a business-type atomic
 * service. The entry uses the SYNC_ACCOUNT business name as both its name and its sub-name, and
 * carries a localised description.
 */
package kd.ebg.aqap.business.account.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

/**
 * Registers the account synchronisation service (area and CNAPS codes of a city).
 */
public class SyncAccountAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // The same enum constant supplies both the business name and the sub-business name of this
        // single entry.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(ISyncAccount.class)
                        .bizName(BizName.SYNC_ACCOUNT.name())
                        .subBizName(BizName.SYNC_ACCOUNT.name())
                        .bizDesc(ResManager.loadKDString("账号同步。", "SyncAccountAtomicBizMetaCollectorImpl_0", "ebg-aqap-business"))
                        .build());
    }

    @Override
    public AtomicMetaType type() {
        // BIZ marks the entries from this collector as business services.
        return AtomicMetaType.BIZ;
    }
}
