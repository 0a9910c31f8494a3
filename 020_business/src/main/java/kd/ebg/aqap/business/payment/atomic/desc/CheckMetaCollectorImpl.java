/*
 * Registers the payment parameter-check interface ICheck as an atomic business of type BIZ, so the
 * framework's metadata collection can find it. It supplies a single metadata entry for the PAY
 * business and sub-business, with a localized description.
 */
package kd.ebg.aqap.business.payment.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.ICheck;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class CheckMetaCollectorImpl implements AtomicBizMetaCollector {

    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // The list holds a single entry; both bizName and subBizName use PAY, and the description
        // text is loaded by resource key.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(ICheck.class)
                        .bizName(BizName.PAY.name())
                        .subBizName(BizName.PAY.name())
                        .bizDesc(ResManager.loadKDString("前置业务参数检查。", "CheckMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build());
    }

    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
