// Stand-in for the signing service that the 广西农信 bank login configures (signPort, signProtocol
// HTTP): the client posts the text to sign and gets back its SHA256withRSA signature in Base64, made
// with the key this service holds; the bank stand-in checks it with the public half.
package stubs.bank.gxnx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class GxnxSignServer implements BankServer {

    private static final KeyPair KEY = newKey();
    private HttpServer http;

    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(String text) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KEY.getPrivate());
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Whether the signature is this service's signature of the text. */
    static boolean verify(String text, String signed) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KEY.getPublic());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signed != null && signature.verify(Base64.getDecoder().decode(signed.trim()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = GxnxBankServer.read(exchange.getRequestBody());
        int status = 200;
        String answer;
        try {
            if (text.isEmpty()) {
                status = 400;
                answer = "nothing to sign";
            } else {
                answer = sign(text);
            }
        } catch (GeneralSecurityException e) {
            status = 500;
            answer = e.getMessage();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    @Override
    public int defaultPort() {
        return 18041;
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
    }
}
