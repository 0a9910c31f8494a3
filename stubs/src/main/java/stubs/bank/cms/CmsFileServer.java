// Stand-in for a bank on the cash-management <ap> protocol whose front leaves transaction details
// as a file on the customer's front-end proxy (九江银行): as CmsServer, on its own port.
package stubs.bank.cms;

public class CmsFileServer extends CmsServer {

    public CmsFileServer() {
        super(true);
    }

    @Override
    public int defaultPort() {
        return 18011;
    }
}
