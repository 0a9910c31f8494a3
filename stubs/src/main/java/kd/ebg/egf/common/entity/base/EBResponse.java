// Stand-in for the gateway framework's client response base bean (a header and an exception part).
package kd.ebg.egf.common.entity.base;

public class EBResponse {
    private EBHeader header;
    private EBException exception;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }
    public EBException getException() { return exception; }
    public void setException(EBException exception) { this.exception = exception; }
}
