// Stand-in for the gateway framework's TCP connection: a plain socket to the bank's address.
package kd.ebg.egf.common.framework.communication;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class TcpConnection implements IConnection {
    private final String ip;
    private final int port;
    private final int timeoutMillis;
    private Socket socket;

    public TcpConnection(String ip, int port, int timeoutMillis) {
        this.ip = ip;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void openConnection() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(ip, port), timeoutMillis);
            socket.setSoTimeout(timeoutMillis);
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("连接银行失败：%1$s，%2$s", "TcpConnection_0", "ebg-egf-common", new Object[0]), getUrl(), e.getMessage()));
        }
    }

    /**
     * Closing this stream only ends the sending half, so the answer can still be read.
     */
    @Override
    public OutputStream getOutputStream() {
        try {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    flush();
                    if (!socket.isClosed() && !socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                }
            };
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("向银行发送报文失败：%1$s，%2$s", "TcpConnection_1", "ebg-egf-common", new Object[0]), getUrl(), e.getMessage()));
        }
    }

    /**
     * Closing this stream closes the socket.
     */
    @Override
    public InputStream getInputStream() {
        try {
            return new FilterInputStream(socket.getInputStream()) {
                @Override
                public void close() throws IOException {
                    socket.close();
                }
            };
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("接收银行响应失败：%1$s，%2$s", "TcpConnection_2", "ebg-egf-common", new Object[0]), getUrl(), e.getMessage()));
        }
    }

    @Override
    public String getUrl() {
        return "tcp://" + ip + ":" + port;
    }

    @Override
    public void closeConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // the peer closed it already
            }
        }
    }
}
