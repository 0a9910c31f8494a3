// Stand-in for the gateway framework's client request base bean (a header; subclasses add the body).
package kd.ebg.egf.common.entity.base;

public class EBRequest {
    private EBHeader header;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }
}
