// Stand-in for the gateway framework's exception factory: builds the typed exceptions. Their error
// code is the exception's class name, unless the caller gives one; saving to the store and
// reaching the bank have codes of their own.
package kd.ebg.egf.common.exception;

public final class EBExceiptionUtil {
    public static final String DB_SAVE_ERROR = "DBSaveException";
    public static final String CONNECTION_ERROR = "ConnectionException";

    public static EBServiceException serviceException(String message) {
        return new EBServiceException(message);
    }

    public static EBServiceException serviceException(Throwable cause) {
        return new EBServiceException(cause);
    }

    public static EBServiceException serviceException(String message, Throwable cause) {
        return new EBServiceException(message, cause);
    }

    public static EBServiceException serviceException(String message, String errorCode) {
        return new EBServiceException(errorCode, message, null);
    }

    public static EBPreCheckException preCheckException(String message) {
        return new EBPreCheckException(message);
    }

    public static EBPreCheckException preCheckException(String message, Throwable cause) {
        return new EBPreCheckException(message, cause);
    }

    public static EBPreCheckException preCheckException(String errorCode, String message) {
        return new EBPreCheckException(errorCode, message, null);
    }

    public static EBDuplicateException duplicateException(String message) {
        return new EBDuplicateException(message);
    }

    public static EBDuplicateException duplicateException(String message, Throwable cause) {
        return new EBDuplicateException(message, cause);
    }

    public static EBPayFailException payFailException(String message, Throwable cause) {
        return new EBPayFailException(message, cause);
    }

    public static EBPayUnknownException payUnknownException(String message) {
        return new EBPayUnknownException(message);
    }

    public static EBPayUnknownException payUnknownException(String message, Throwable cause) {
        return new EBPayUnknownException(message, cause);
    }

    public static EBServiceException dbSaveException(String message, Throwable cause) {
        return new EBServiceException(DB_SAVE_ERROR, message, cause);
    }

    public static EBServiceException connectionException(String message) {
        return new EBServiceException(CONNECTION_ERROR, message, null);
    }

    /**
     * One line a frame, as a stack trace is printed.
     */
    public static String stackTraceString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                sb.append("\tat ").append(element).append('\n');
            }
        }
        return sb.toString();
    }
}
