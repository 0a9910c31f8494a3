// Stand-in for 徽商银行's bank-enterprise front (HTTP form post, GBK): the body is "00" (not
// encrypted) and the <ap> XML of the cash-management protocol, answered the same way by CmsBank
// (300001 payment, 200205 its status, 300002 salary batch from the file on the front-end proxy,
// 200201 the batch's rows). 300216, a transfer between the group's accounts, is booked like a
// payment under its request number, which its 200205 status query sends back as cert_no.
package stubs.bank.hsb;

import com.google.common.io.ByteStreams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;
import stubs.bank.cms.CmsBank;

public class HsbServer implements BankServer {

    private static final Charset GBK = Charset.forName("GBK");
    private HttpServer http;
    private CmsBank bank;

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        bank = new CmsBank(ledger, false);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String text = new String(ByteStreams.toByteArray(exchange.getRequestBody()), GBK);
        Element answer;
        try {
            Element request = new SAXBuilder().build(new StringReader(text.substring(text.indexOf("<ap")))).getRootElement();
            String trCode = request.getChild("head").getChildTextTrim("tr_code");
            answer = bank.answer(transferAsPayment(request));
            answer.getChild("head").getChild("tr_code").setText(trCode);
        } catch (Exception e) {
            answer = bank.answer(new Element("ap"));
        }
        String xml = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true)).outputString(new Document(answer));
        byte[] out = ("00" + xml).getBytes(GBK);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A 300216 transfer becomes the 300001 payment it amounts to, numbered by its req_no. */
    private static Element transferAsPayment(Element request) {
        Element head = request.getChild("head");
        if (head == null || !"300216".equals(head.getChildTextTrim("tr_code")) || request.getChild("body") == null) {
            return request;
        }
        head.getChild("tr_code").setText("300001");
        request.getChild("body").addContent(new Element("cert_no").setText(head.getChildTextTrim("req_no")));
        return request;
    }

    @Override
    public int defaultPort() {
        return 18024;
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
    }
}
