// Stand-in for the gateway framework's request context: one per thread, holding who asks
// (tenant), through which bank version and bank login, the sequence numbers of the request, the
// bank login's parameters and the state of the call to the bank.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.model.proxy.BankLoginProxyConfig;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;

public class EBContext {
    private static final ThreadLocal<EBContext> HOLDER = new ThreadLocal<>();
    private static final AtomicLong SEQ = new AtomicLong();

    private long createTime;
    private String customID;
    private String bankVersionID;
    private String bankLoginID;
    private String bizName;
    private String subBizName;
    private String bizSeqID;
    private String requestSeqID;
    private String logBizSeqID;
    private String logRequestSeqID;
    private String logger_bank_no;
    private String logger_batch_no;
    private String logger_detail_no;
    private boolean schedule;
    private String charsetName;
    private IParameter parameter;
    private Map<String, String> runningParams = new HashMap<>();
    private BankAcnt bankAcnt;
    private CodeLess codeLess;
    private String processFlag;
    private String exceptionMsg;
    private Throwable throwableAfterSend;
    private boolean forceQueryDetail;
    private Integer proxyType;
    private BankLoginProxyConfig proxyConfig;
    private String bankRequestSeq;
    private Object result;
    private boolean unitTest;

    public static EBContext getContext() {
        return HOLDER.get();
    }

    public static void setContext(EBContext context) {
        HOLDER.set(context);
    }

    public static void destroy() {
        HOLDER.remove();
    }

    /**
     * Loads the current bank login's stored config values into the context's parameter.
     */
    public static void initParameter() {
        EBContext context = getContext();
        initParameter(context.getBankVersionID(), context.getBankLoginID());
    }

    /**
     * Makes the given bank login the context's one and loads its stored config values into the
     * context's parameter; the "charset" value, when set, becomes the context's charset.
     */
    public static void initParameter(String bankVersionID, String bankLoginID) {
        EBContext context = getContext();
        context.setBankVersionID(bankVersionID);
        context.setBankLoginID(bankLoginID);
        ParameterImpl parameter = new ParameterImpl();
        for (DynamicObject row : BankLoginConfigRepository.getInstance()
                .findByBankLoginIDAndCustomID(bankLoginID, context.getCustomID())) {
            parameter.setBankParameter(row.getString("bank_config_id"), row.getString("bank_config_value"));
        }
        context.setParameter(parameter);
        String charset = parameter.getBankParameter("charset");
        if (charset != null && !charset.trim().isEmpty()) {
            context.setCharsetName(charset.trim());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final EBContext context = new EBContext();

        public Builder createTime(long createTime) { context.createTime = createTime; return this; }
        public Builder customID(String customID) { context.customID = customID; return this; }
        public Builder bankVersionID(String bankVersionID) { context.bankVersionID = bankVersionID; return this; }
        public Builder bankLoginID(String bankLoginID) { context.bankLoginID = bankLoginID; return this; }
        public Builder bizName(String bizName) { context.bizName = bizName; return this; }
        public Builder subBizName(String subBizName) { context.subBizName = subBizName; return this; }
        public Builder bizSeqID(String bizSeqID) { context.bizSeqID = bizSeqID; return this; }
        public Builder requestSeqID(String requestSeqID) { context.requestSeqID = requestSeqID; return this; }
        public Builder logBizSeqID(String logBizSeqID) { context.logBizSeqID = logBizSeqID; return this; }
        public Builder logRequestSeqID(String logRequestSeqID) { context.logRequestSeqID = logRequestSeqID; return this; }
        public Builder loggerBankNo(String loggerBankNo) { context.logger_bank_no = loggerBankNo; return this; }
        public Builder loggerBatchNo(String loggerBatchNo) { context.logger_batch_no = loggerBatchNo; return this; }
        public Builder loggerDetailNo(String loggerDetailNo) { context.logger_detail_no = loggerDetailNo; return this; }
        public Builder schedule(boolean schedule) { context.schedule = schedule; return this; }

        public EBContext build() {
            return context;
        }
    }

    public String getCustomID() { return customID; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getBankLoginID() { return bankLoginID; }
    public void setBankLoginID(String bankLoginID) { this.bankLoginID = bankLoginID; }
    public String getBizName() { return bizName; }
    public void setBizName(String bizName) { this.bizName = bizName; }
    public String getSubBizName() { return subBizName; }
    public String getBizSeqID() { return bizSeqID; }
    public void setBizSeqID(String bizSeqID) { this.bizSeqID = bizSeqID; }
    public String getRequestSeqID() { return requestSeqID; }
    public String getLogBizSeqID() { return logBizSeqID; }
    public String getLogRequestSeqID() { return logRequestSeqID; }
    public String getLogger_bank_no() { return logger_bank_no; }
    public String getLogger_batch_no() { return logger_batch_no; }
    public String getLogger_detail_no() { return logger_detail_no; }
    public String getCharsetName() { return charsetName; }
    public void setCharsetName(String charsetName) { this.charsetName = charsetName; }
    public IParameter getParameter() { return parameter; }
    public void setParameter(IParameter parameter) { this.parameter = parameter; }
    public Map<String, String> getRunningParams() { return runningParams; }
    public void setRunningParams(Map<String, String> runningParams) { this.runningParams = runningParams; }
    public BankAcnt getBankAcnt() { return bankAcnt; }

    /** The account of the request; the same as {@link #getBankAcnt()}. */
    public BankAcnt getAcnt() { return bankAcnt; }
    public void setBankAcnt(BankAcnt bankAcnt) { this.bankAcnt = bankAcnt; }
    public CodeLess getCodeLess() { return codeLess; }
    public void setCodeLess(CodeLess codeLess) { this.codeLess = codeLess; }
    public String getProcessFlag() { return processFlag; }
    public void setProcessFlag(String processFlag) { this.processFlag = processFlag; }

    /**
     * Keeps the failure's class and message.
     */
    public void setExceptionMsg(Throwable t) {
        this.exceptionMsg = t == null ? null : t.getClass().getName() + ": " + t.getMessage();
    }

    public Throwable getThrowableAfterSend() { return throwableAfterSend; }
    public void setThrowableAfterSend(Throwable throwableAfterSend) { this.throwableAfterSend = throwableAfterSend; }
    public boolean isForceQueryDetail() { return forceQueryDetail; }
    public void setForceQueryDetail(boolean forceQueryDetail) { this.forceQueryDetail = forceQueryDetail; }
    public Integer getProxyType() { return proxyType; }
    public void setProxyType(Integer proxyType) { this.proxyType = proxyType; }
    public void setProxyConfig(BankLoginProxyConfig proxyConfig) { this.proxyConfig = proxyConfig; }

    public Object getResult() { return result; }
    public void setResult(Object result) { this.result = result; }
    public boolean isUnitTest() { return unitTest; }

    /**
     * The serial number of this request at the bank: made on first use (milliseconds and a
     * counter, 18 digits) and kept for the rest of the request.
     */
    public String getBankRequestSeq() {
        if (bankRequestSeq == null) {
            bankRequestSeq = System.currentTimeMillis() + String.format("%05d", SEQ.incrementAndGet() % 100000);
        }
        return bankRequestSeq;
    }
}
