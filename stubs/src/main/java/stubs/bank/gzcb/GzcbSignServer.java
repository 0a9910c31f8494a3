// Stand-in for the signing server that the 广州银行 bank login configures (signPort, signProtocol
// TCP): the client sends a <msg> with msg_id 1005, origin_data_len and origin_data, closes its
// sending half, and reads the answer to the end: a <msg> whose msg_body holds signed_data (the
// SHA256withRSA signature in Base64, made with the key this server holds), or error_no when the
// message is not a signing request or the length does not match. The bank stand-in checks the
// signature with the public half.
package stubs.bank.gzcb;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class GzcbSignServer implements BankServer {

    static final Charset GBK = Charset.forName("GBK");
    private static final KeyPair KEY = newKey();
    private ServerSocket server;

    private static KeyPair newKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the signature is this server's signature of the text. */
    static boolean verify(String text, String signed) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KEY.getPublic());
            signature.update(text.getBytes(GBK));
            return signed != null && signature.verify(Base64.getDecoder().decode(signed.trim()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        BankServer.acceptEach(server, "gzcb-sign", this::serve);
        return server.getLocalPort();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        byte[] request = ByteStreams.toByteArray(in);
        String body;
        try {
            Element msg = new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement();
            String origin = msg.getChild("msg_body").getChildText("origin_data");
            String length = msg.getChild("msg_body").getChildText("origin_data_len");
            if (!"1005".equals(msg.getChild("msg_head").getChildText("msg_id"))) {
                body = "<error_no>1001</error_no>";
            } else if (origin == null || length == null || origin.getBytes(GBK).length != Integer.parseInt(length.trim())) {
                body = "<error_no>1002</error_no>";
            } else {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(KEY.getPrivate());
                signature.update(origin.getBytes(GBK));
                body = "<signed_data>" + Base64.getEncoder().encodeToString(signature.sign()) + "</signed_data>";
            }
        } catch (Exception e) {
            body = "<error_no>1000</error_no>";
        }
        String answer = "<?xml version=\"1.0\" encoding=\"GBK\"?><msg><msg_head><msg_type>1</msg_type><msg_id>1005</msg_id>"
                + "<msg_sn>0</msg_sn></msg_head><msg_body>" + body + "</msg_body></msg>";
        out.write(answer.getBytes(GBK));
        out.flush();
    }

    @Override
    public int defaultPort() {
        return 18043;
    }

    @Override
    public void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
