package kd.ebg.aqap.common.framework.handler;

import kd.ebg.egf.common.context.EBContext;

/**
 * Handles the files an overseas bank leaves on its file server (statements, payment
 * acknowledgements). A bank version registers its handlers; each says which files it takes.
 */
public abstract class AbstractBizHandler {

    /**
     * True for the files this handler processes, by name.
     */
    public abstract boolean isNeedToProcessFile(String fileName);

    /**
     * Fills the context the handler runs under (bank version, business name).
     */
    public abstract void initContext(EBContext ebContext);
}
