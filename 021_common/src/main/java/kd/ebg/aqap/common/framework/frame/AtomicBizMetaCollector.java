package kd.ebg.aqap.common.framework.frame;

import java.util.List;

/**
 * Lists the atomic interfaces that bank plug-ins may implement; BankBundleManager files the
 * plug-ins' classes under them.
 */
public interface AtomicBizMetaCollector {

    List<AtomicBizMeta> getAtomicBizMeta();

    /**
     * Tells whether the listed interfaces are business or system ones.
     */
    AtomicMetaType type();
}
