// Stand-in for the TCP front of the banks on the cash-management <ap> protocol (吉林银行, 九江银行,
// 江西农商银行, 上饶银行): a message is a 10-digit zero-padded length of what follows, a two-character
// flag ("00", not encrypted) and the XML, in GB18030; the answer is framed the same way and the
// connection closed (a frame it cannot read only ends the connection). The XML is handled by
// CmsBank; a bank with other framing overrides readRequest/writeAnswer, one with trades of its own
// answer(Element).
package stubs.bank.cms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class CmsServer implements BankServer {

    private final boolean detailsAsFile;
    private ServerSocket socket;
    private CmsBank bank;

    public CmsServer() {
        this(false);
    }

    protected CmsServer(boolean detailsAsFile) {
        this.detailsAsFile = detailsAsFile;
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        bank = new CmsBank(ledger, detailsAsFile);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        BankServer.acceptEach(socket, getClass().getSimpleName(), this::serve);
        return socket.getLocalPort();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        String xml = readRequest(in);
        Element answer;
        try {
            answer = answer(new SAXBuilder().build(new StringReader(xml)).getRootElement());
        } catch (Exception e) {
            answer = bank.answer(new Element("ap"));
        }
        writeAnswer(out, new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true))
                .outputString(new Document(answer)));
    }

    /** The answer to one request; a bank with trades of its own answers them here. */
    protected Element answer(Element request) {
        return bank.answer(request);
    }

    /** Reads one framed request and returns its XML. */
    protected String readRequest(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] length = new byte[10];
        data.readFully(length);
        byte[] content = new byte[Integer.parseInt(new String(length, CmsBank.CHARSET).trim())];
        data.readFully(content);
        return new String(content, 2, content.length - 2, CmsBank.CHARSET);
    }

    protected void writeAnswer(OutputStream out, String xml) throws IOException {
        byte[] content = ("00" + xml).getBytes(CmsBank.CHARSET);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(String.format("%010d", content.length).getBytes(CmsBank.CHARSET));
        frame.write(content);
        out.write(frame.toByteArray());
        out.flush();
    }

    @Override
    public int defaultPort() {
        return 18010;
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
