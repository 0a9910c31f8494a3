// Stand-in for the bank's front machine of tccb.dc: <transaction><RequestHeader>...<RequestBody> XML
// posted over HTTP, answered with <transaction><RespondHeader>...<RespondBody>. Serves account
// details (B2eQueryAccountDetail), inner- and outer-bank transfers (B2eInnerTransfer,
// B2eOuterTransfer) and their result query (B2eQueryTransfer) over the shared ledger.
package stubs.bank.tccb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class TccbDcServer implements BankServer {

    private Ledger ledger;
    private HttpServer server;

    @Override
    public int defaultPort() {
        return 18061;
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            Element request = new SAXBuilder().build(in).getRootElement();
            answer = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"))
                    .outputString(new Document(answer(request))).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Element answer(Element request) {
        Element header = request.getChild("RequestHeader");
        Element record = request.getChild("RequestBody").getChild("RequestRecord");
        Element transaction = new Element("transaction");
        Element head = child(transaction, "RespondHeader", null);
        child(head, "transName", header.getChildTextTrim("transName"));
        child(head, "respondTime", LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        Element body = child(transaction, "RespondBody", null);
        Element result = child(body, "RespondRecord", null);
        // Any non-empty user ID and password pass here, while the bank's front machine checks them
        // against its own records. A wrong password therefore gets SE01 only from the bank, never
        // from this stub.
        if (isEmpty(header.getChildTextTrim("userID")) || isEmpty(header.getChildTextTrim("userPassword"))) {
            child(head, "respondCode", "SE01");
            child(head, "respondInfo", "用户认证失败");
            ret(result, "SE01", "用户认证失败");
            return transaction;
        }
        child(head, "respondCode", "0000");
        child(head, "respondInfo", "交易成功");
        String transName = header.getChildTextTrim("transName");
        if ("B2eQueryAccountDetail".equals(transName)) {
            details(record, result);
        } else if ("B2eInnerTransfer".equals(transName) || "B2eOuterTransfer".equals(transName)) {
            transfer(record, result);
        } else if ("B2eQueryTransfer".equals(transName)) {
            query(record, result);
        } else {
            ret(result, "TR00", "不支持的交易：" + transName);
        }
        return transaction;
    }

    private void details(Element record, Element result) {
        Ledger.Account account = ledger.account(record.getChildTextTrim("AcctNo"));
        if (account == null) {
            ret(result, "AC01", "账户不存在");
            return;
        }
        LocalDate from = LocalDate.parse(record.getChildTextTrim("BeginDate"), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate to = LocalDate.parse(record.getChildTextTrim("EndDate"), DateTimeFormatter.BASIC_ISO_DATE);
        List<Ledger.Txn> txns = ledger.transactions(account.accNo, from, to);
        if (txns.isEmpty()) {
            ret(result, "AC49", "无交易记录");
            return;
        }
        ret(result, "0000", "交易成功");
        Element items = child(result, "itemsSet", null);
        for (Ledger.Txn t : txns) {
            Element item = child(items, "item", null);
            child(item, "SeqNo", t.seq);
            child(item, "TransDate", t.dateTime.withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
            child(item, "TranFlag", t.amount.signum() < 0 ? "D" : "C");
            child(item, "TxAmount", t.amount.abs().toPlainString());
            child(item, "AcctBalance", t.balance.toPlainString());
            child(item, "OppAcctNo", t.counterAccNo);
            child(item, "OppAcctName", t.counterName);
            child(item, "Note", t.memo);
        }
    }

    private void transfer(Element record, Element result) {
        String ref = "tccb-" + record.getChildTextTrim("transID");
        if (ledger.payment(ref) != null) {
            ret(result, "TR02", "重复的交易流水号");
            return;
        }
        Ledger.Payment p = ledger.pay(ref, record.getChildTextTrim("PayAcctNo"), record.getChildTextTrim("RecvAcctNo"),
                record.getChildTextTrim("RecvAcctName"), new BigDecimal(record.getChildTextTrim("Amount")),
                record.getChildTextTrim("Note"));
        if (p.success) {
            ret(result, "0000", "交易已受理");
        } else if (p.reason.startsWith("unknown account")) {
            ret(result, "AC01", "账户不存在");
        } else if (p.reason.startsWith("insufficient")) {
            ret(result, "AC03", "账户余额不足");
        } else {
            ret(result, "TR01", "交易被拒绝：" + p.reason);
        }
    }

    private void query(Element record, Element result) {
        Ledger.Payment p = ledger.payment("tccb-" + record.getChildTextTrim("transID"));
        if (p == null) {
            ret(result, "TR04", "交易不存在");
            return;
        }
        ret(result, "0000", "交易成功");
        child(result, "transID", record.getChildTextTrim("transID"));
        child(result, "TransStatus", p.success ? "0" : "1");
        child(result, "StatusInfo", p.success ? "转账成功" : p.reason);
    }

    private static void ret(Element result, String code, String info) {
        child(result, "returnCode", code);
        child(result, "returnInfo", info);
    }

    private static Element child(Element parent, String name, String text) {
        Element e = new Element(name);
        if (text != null) {
            e.setText(text);
        }
        parent.addContent(e);
        return e;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
