// Stand-in for the gateway framework's connection to a bank or its front-end machine.
package kd.ebg.egf.common.framework.communication;

import java.io.InputStream;
import java.io.OutputStream;

public interface IConnection {

    /**
     * Opens the connection to the address the factory gave it.
     */
    void openConnection();

    /**
     * The stream the request message is written to.
     */
    OutputStream getOutputStream();

    /**
     * The stream the bank's answer is read from.
     */
    InputStream getInputStream();

    /**
     * The address of the connection, for logs.
     */
    String getUrl();

    /**
     * Releases the connection.
     */
    void closeConnection();
}
