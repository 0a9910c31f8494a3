package kd.ebg.aqap.common.framework.async;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Handles one kind of bank request in an asynchronous bank task. The type argument is the request
 * class; ProcessFactory reads it to group the processes.
 */
public interface IProcess<R extends BankRequest> {

    /**
     * Tells whether this process handles the given request; the request class alone does not
     * decide it.
     */
    boolean match(R request);

    EBBankResponse execute(R request, EBContext context, Map<String, Object> params);
}
