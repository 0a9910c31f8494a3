// Stand-in for a bank's side of a connection: one small server per bank protocol, serving the
// shared ledger on a port of 127.0.0.1. A TCP stand-in accepts its connections through acceptEach;
// each stand-in at a bank login's address answers the gateway's monitor packet as the customer's
// front-end machine does (monitorAnswer).
package stubs.bank;

import com.google.common.io.ByteStreams;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public interface BankServer extends AutoCloseable {

    /** Starts serving the ledger on the port (0 for any free port) and returns the port bound. */
    int start(Ledger ledger, int port) throws IOException;

    /** The port BankServers starts it on, as the example data's bank login names it. */
    int defaultPort();

    @Override
    void close();

    /** What a TCP stand-in does with one connection: reads the request from in, answers on out. */
    interface Connection {
        void serve(InputStream in, OutputStream out) throws Exception;
    }

    /**
     * Serves the connections of the socket one after another on a daemon thread, until the socket
     * is closed. A connection that opens with a monitor packet gets the front-end machine's answer;
     * any other goes to the stand-in. Whatever fails in one connection (a frame the stand-in cannot
     * read, a client gone) ends that connection only.
     */
    static void acceptEach(ServerSocket socket, String name, Connection connection) {
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    BufferedInputStream in = new BufferedInputStream(client.getInputStream());
                    in.mark(1);
                    boolean monitor = in.read() == '#';
                    in.reset();
                    if (monitor) {
                        // the packet is not framed and the gateway reads the answer before it closes
                        // its side: the packet is what has arrived
                        ByteArrayOutputStream packet = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        do {
                            packet.write(buffer, 0, in.read(buffer));
                        } while (in.available() > 0);
                        client.getOutputStream().write(monitorAnswer(packet.toByteArray()));
                    } else {
                        connection.serve(in, client.getOutputStream());
                    }
                } catch (Exception e) {
                    // closed while waiting, the client went away, or a request the stand-in cannot read
                }
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The customer's front-end machine's answer to the gateway's monitor packet ("#" system id "#"
     * data, sent as it is and answered as it is): the packet echoed back, which tells the gateway the
     * machine is up. Null for a message that is no monitor packet.
     */
    static byte[] monitorAnswer(byte[] message) {
        return message.length > 0 && message[0] == '#' ? message : null;
    }

    /** An HTTP stand-in's answer to a monitor packet posted to its address; 404 for anything else. */
    static void answerMonitor(HttpExchange exchange) throws IOException {
        byte[] answer = monitorAnswer(ByteStreams.toByteArray(exchange.getRequestBody()));
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }
}
