// Stand-in for the detail file port of 北京农商银行's platform (signPort, TCP): the client sends a
// file name and closes its sending half; the answer is the file's content, then the connection is
// closed. The files are those the bank stand-ins left in the front-end folder.
package stubs.bank.bjrcb;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import stubs.bank.BankServer;
import stubs.bank.Ledger;
import stubs.bank.cms.CmsBank;
import stubs.bank.proxy.ProxyServer;

public class BjrcbFileServer implements BankServer {

    private ServerSocket socket;

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        BankServer.acceptEach(socket, getClass().getSimpleName(), (in, out) -> {
            byte[] file = ProxyServer.file(new String(ByteStreams.toByteArray(in), CmsBank.CHARSET).trim());
            if (file != null) {
                out.write(file);
            }
        });
        return socket.getLocalPort();
    }

    @Override
    public int defaultPort() {
        return 18021;
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
