// Stand-in for the customer's front-end proxy program that passes batch files between the gateway
// and the bank's front: POST /uploadFile?fileName=<name> stores the body under that name; GET
// /downloadFile or /fetchFile?fileName=<name> returns it (404 when there is none). Its folder is
// shared with the bank stand-ins in this JVM, which read uploaded files and leave answer files.
package stubs.bank.proxy;

import com.google.common.io.ByteStreams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class ProxyServer implements BankServer {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private HttpServer http;

    public static byte[] file(String name) {
        return name == null ? null : FILES.get(name);
    }

    public static void putFile(String name, byte[] content) {
        FILES.put(name, content);
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("fileName=") ? URLDecoder.decode(query.substring(9), "UTF-8") : null;
        byte[] answer = null;
        if (name != null && "uploadFile".equals(action) && "POST".equals(exchange.getRequestMethod())) {
            putFile(name, ByteStreams.toByteArray(exchange.getRequestBody()));
            answer = new byte[0];
        } else if ("downloadFile".equals(action) || "fetchFile".equals(action)) {
            answer = file(name);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    @Override
    public int defaultPort() {
        return 18090;
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
    }
}
