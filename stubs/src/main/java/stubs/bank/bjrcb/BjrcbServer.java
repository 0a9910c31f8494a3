// Stand-in for 北京农商银行's cash-management platform (TCP, GB18030): the <ap> protocol of
// CmsServer, framed as a 10-digit length, the flags "0" and "0" and the XML; details are left as a
// file that the client fetches over the detail file port (BjrcbFileServer).
package stubs.bank.bjrcb;

import stubs.bank.cms.CmsServer;

public class BjrcbServer extends CmsServer {

    public BjrcbServer() {
        super(true);
    }

    @Override
    public int defaultPort() {
        return 18020;
    }
}
