package kd.ebg.aqap.common.framework.async;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * What a bank task gives back: the bank's response with the context and parameters it ran under.
 */
public class BankTaskResult {

    /**
     * All three fields start null until set.
     */
    private EBBankResponse response;
    private EBContext context;
    private Map<String, Object> params;

    public EBBankResponse getResponse() {
        return response;
    }

    public void setResponse(EBBankResponse response) {
        this.response = response;
    }

    public EBContext getContext() {
        return context;
    }

    public void setContext(EBContext context) {
        this.context = context;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Stores the given map as is, not a copy.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
