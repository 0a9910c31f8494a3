// Stand-in for a bank's side of a connection: one small server per bank protocol, serving the
// shared ledger on a port of 127.0.0.1.
package stubs.bank;

import java.io.IOException;

public interface BankServer extends AutoCloseable {

    /** Starts serving the ledger on the port (0 for any free port) and returns the port bound. */
    int start(Ledger ledger, int port) throws IOException;

    /** The port BankServers starts it on, as the example data's bank login names it. */
    int defaultPort();

    @Override
    void close();
}
