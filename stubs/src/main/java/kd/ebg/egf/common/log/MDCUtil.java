// Stand-in for the gateway framework's MDC keys: puts the request context's keys into the slf4j
// MDC for log lines, and takes them out again.
package kd.ebg.egf.common.log;

import org.slf4j.MDC;

import kd.ebg.egf.common.context.EBContext;

public final class MDCUtil {
    private static final String[] BUSINESS_KEYS = {"custom_id", "biz_name", "sub_biz_name", "biz_seq_id",
            "request_seq_id", "log_biz_seq_id", "log_request_seq_id", "logger_batch_no", "logger_detail_no",
            "bussiness_type"};
    private static final String[] BANK_KEYS = {"bank_version_id", "bank_login_id", "logger_bank_no"};

    private MDCUtil() {
    }

    public static void initMDC() {
        initMDC(EBContext.getContext());
    }

    public static void initMDC(EBContext context) {
        if (context == null) {
            return;
        }
        put("custom_id", context.getCustomID());
        put("biz_name", context.getBizName());
        put("sub_biz_name", context.getSubBizName());
        put("biz_seq_id", context.getBizSeqID());
        put("request_seq_id", context.getRequestSeqID());
        put("log_biz_seq_id", context.getLogBizSeqID());
        put("log_request_seq_id", context.getLogRequestSeqID());
        put("logger_batch_no", context.getLogger_batch_no());
        put("logger_detail_no", context.getLogger_detail_no());
        put("bank_version_id", context.getBankVersionID());
        put("bank_login_id", context.getBankLoginID());
        put("logger_bank_no", context.getLogger_bank_no());
    }

    public static void clearBussinessMDC() {
        for (String key : BUSINESS_KEYS) {
            MDC.remove(key);
        }
        clearBankMDC();
    }

    public static void clearBankMDC() {
        for (String key : BANK_KEYS) {
            MDC.remove(key);
        }
    }

    private static void put(String key, String value) {
        if (value != null) {
            MDC.put(key, value);
        }
    }
}
