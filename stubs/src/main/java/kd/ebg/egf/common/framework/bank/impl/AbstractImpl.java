// Stand-in for the gateway framework's base of bank service implementations: gets a connection from
// the ConnectionFactory, writes the packed message, reads the answer.
package kd.ebg.egf.common.framework.bank.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.common.io.ByteStreams;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public abstract class AbstractImpl {

    /**
     * A factory for the current bank login, adjusted by {@link #configFactory(ConnectionFactory)}.
     */
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    /**
     * Where a service sets what it needs beyond the bank login's address (uri, http headers); a
     * service that needs nothing more keeps the factory as the bank login set it up.
     */
    public void configFactory(ConnectionFactory factory) {
        // the bank login's own settings suffice
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public void openConnection(IConnection connection) {
        connection.openConnection();
    }

    public OutputStream getOutputStream(IConnection connection) {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) {
        return connection.getInputStream();
    }

    /**
     * Writes the message in the bank login's charset.
     */
    public void send(OutputStream outputStream, String message) {
        try {
            LoggerConnection.writeLogger("send", message);
            outputStream.write(message.getBytes(RequestContextUtils.getCharset()));
            outputStream.flush();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("发送银行报文失败：%s", "AbstractImpl_0", "ebg-egf-common", new Object[0]), e.getMessage()));
        }
    }

    /**
     * Reads the whole answer, up to the end of the stream, in the bank login's charset.
     */
    public String recv(InputStream inputStream) {
        try {
            String message = new String(ByteStreams.toByteArray(inputStream), RequestContextUtils.getCharset());
            LoggerConnection.writeLogger("recv", message);
            return message;
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException(String.format(ResManager.loadKDString("接收银行报文失败：%s", "AbstractImpl_1", "ebg-egf-common", new Object[0]), e.getMessage()));
        }
    }

    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    public void closeInputStreamQuietly(InputStream inputStream) {
        IOUtils.closeInputStreamQuietly(inputStream);
    }
}
