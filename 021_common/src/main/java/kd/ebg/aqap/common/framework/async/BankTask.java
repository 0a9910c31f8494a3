/*
 * Carries one bank request to an IBankTaskExecutor, together with the EBContext and parameter map
 * it runs under, plus an id and a business sequence id. It only holds values: fields stay null
 * until set, and setParams keeps the caller's map itself, so later changes by the caller stay
 * visible.
 */
package kd.ebg.aqap.common.framework.async;

import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * One bank request to run on the bank login's pool, with the context and parameters it runs
 * under.
 */
public class BankTask {

    private String id;
    private String bizSeqID;
    private BankRequest request;
    private EBContext context;
    /**
     * Keys are strings and values are untyped, so whoever reads them must cast.
     */
    private Map<String, Object> params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public BankRequest getRequest() {
        return request;
    }

    public void setRequest(BankRequest request) {
        this.request = request;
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

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
