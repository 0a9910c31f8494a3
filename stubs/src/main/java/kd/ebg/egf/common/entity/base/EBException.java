// Stand-in for the gateway framework's error part of a client response (code, message, stack).
package kd.ebg.egf.common.entity.base;

public class EBException {
    private String errorCode;
    private String message;
    private String stackTrace;
    private String errorClass;
    private boolean connectionException;

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getStackTrace() { return stackTrace; }
    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }
    /** The class name of the failure; empty when the request went through. */
    public String getErrorClass() { return errorClass; }
    public void setErrorClass(String errorClass) { this.errorClass = errorClass; }
    /** True when the failure was that the bank (or its front-end machine) could not be reached. */
    public boolean isConnectionException() { return connectionException; }
    public void setConnectionException(boolean connectionException) { this.connectionException = connectionException; }
}
