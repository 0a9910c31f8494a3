// Stand-in for the /eweb bank-enterprise HTTP front that 广东农信 (GDNXS_DC) and 福建海峡银行 (FJHXB_DC)
// speak: a <Message><Head>(TrsCode, ERPJnlNo, ERPTrsTimestamp)</Head><Body>...</Body></Message> posted
// to /eweb/<TrsCode>.do?userPassword=...&SIGDATA=..., in the charset of the Content-Type. The answer
// carries Head/IBSReturnCode (000000 accepted) and IBSReturnMsg; the rows of Body/List/Map carry their
// own codes. B2EBankInnerTransfer and B2ECrossBankTransfer carry out each row on the Ledger (reference
// <ERPJnlNo>/<ListNo or row number>); B2ETrsResQryByERPJnlNo and B2ENewCrossTransferResultQryByERPJnlNo
// report the rows of a journal number (TransResult 0/1, Stat 06/09); B2ESalaryPayQry reports a salary
// batch whose rows are the Ledger's payments <BatchId>-1, <BatchId>-2, ... (DisposalRes 02/03).
// Posted to the address itself, the gateway's monitor packet gets the front-end machine's answer.
package stubs.bank.eweb;

import com.google.common.io.ByteStreams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class EwebBankServer implements BankServer {

    static final String OK = "000000";
    /** The password the bank issued for bank-enterprise access. */
    static final String PASSWORD = "eweb6300";

    private HttpServer http;
    private Ledger ledger;
    /** The rows each journal number carried: ERPJnlNo -> ledger references and the row's request. */
    private final Map<String, List<Element>> journals = new ConcurrentHashMap<>();

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/eweb/", this::handle);
        http.createContext("/", BankServer::answerMonitor);
        http.start();
        return http.getAddress().getPort();
    }

    @Override
    public int defaultPort() {
        return 18030;
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String charset = contentType != null && contentType.contains("charset=")
                ? contentType.substring(contentType.indexOf("charset=") + 8).trim() : "UTF-8";
        byte[] request = ByteStreams.toByteArray(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String code = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        String password = query(exchange.getRequestURI().getRawQuery(), "userPassword", charset);
        Element answer;
        try {
            Element message = new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement();
            answer = answer(code, password, message);
        } catch (Exception e) {
            answer = message(code, "", "EBLN9999", "报文格式错误：" + e.getMessage());
        }
        Format format = Format.getCompactFormat().setEncoding(charset);
        byte[] out = new XMLOutputter(format).outputString(answer).getBytes(charset);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=" + charset);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String query(String rawQuery, String key, String charset) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return URLDecoder.decode(pair.substring(eq + 1), charset);
                }
            }
        }
        return null;
    }

    private Element answer(String code, String password, Element request) {
        Element head = request.getChild("Head");
        String jnlNo = head == null ? "" : head.getChildTextTrim("ERPJnlNo");
        if (!PASSWORD.equals(password)) {
            return message(code, jnlNo, "EBLN0002", "用户密码错误");
        }
        if (head == null || !code.equals(head.getChildTextTrim("TrsCode"))) {
            return message(code, jnlNo, "EBLN0001", "交易码与请求地址不符");
        }
        Element body = request.getChild("Body");
        switch (code) {
            case "B2EBankInnerTransfer":
            case "B2ECrossBankTransfer":
                return transfer(code, jnlNo, body);
            case "B2ETrsResQryByERPJnlNo":
            case "B2ENewCrossTransferResultQryByERPJnlNo":
                return transferResult(code, jnlNo, body.getChildTextTrim("JnlNo"));
            case "B2ESalaryPayQry":
                return salaryResult(code, jnlNo, body);
            default:
                return message(code, jnlNo, "EBLN0003", "不支持的交易：" + code);
        }
    }

    /** Books each row once per journal number; a journal number seen before is refused. */
    private Element transfer(String code, String jnlNo, Element body) {
        if (jnlNo == null || jnlNo.isEmpty() || journals.containsKey(jnlNo)) {
            return message(code, jnlNo, "EBLN1001", "ERP流水号为空或重复");
        }
        Element answer = message(code, jnlNo, OK, "交易已受理");
        Element list = answer.getChild("Body").getChild("List");
        List<Element> rows = new ArrayList<>();
        int i = 0;
        for (Element row : body.getChild("List").getChildren("Map")) {
            i++;
            String listNo = row.getChildTextTrim("ListNo");
            String ref = jnlNo + "/" + (listNo == null ? String.valueOf(i) : listNo);
            Ledger.Account payee = ledger.account(row.getChildTextTrim("PayeeAcNo"));
            Ledger.Payment payment;
            if ("B2EBankInnerTransfer".equals(code) && payee == null) {
                // a same-bank transfer to an account this bank does not hold goes no further
                payment = new Ledger.Payment();
                payment.reason = "收款账户不存在";
            } else {
                payment = ledger.pay(ref, row.getChildTextTrim("PayerAcNo"), row.getChildTextTrim("PayeeAcNo"),
                        row.getChildTextTrim("PayeeAcName"), new BigDecimal(row.getChildTextTrim("Amount")), row.getChildTextTrim("Remark"));
            }
            Element kept = row.clone();
            kept.addContent(new Element("Ref").setText(ref));
            kept.addContent(new Element("Success").setText(String.valueOf(payment.success)));
            kept.addContent(new Element("Reason").setText(payment.reason == null ? "" : payment.reason));
            rows.add(kept);
            Element map = new Element("Map");
            add(map, "ListNo", listNo);
            add(map, "ReturnCode", OK);
            add(map, "ReturnMsg", "已受理");
            list.addContent(map);
        }
        journals.put(jnlNo, rows);
        return answer;
    }

    private Element transferResult(String code, String jnlNo, String queried) {
        List<Element> rows = queried == null ? null : journals.get(queried);
        if (rows == null) {
            return message(code, jnlNo, "EBLN2001", "无此ERP流水号的交易");
        }
        boolean cross = code.startsWith("B2ENewCross");
        Element answer = message(code, jnlNo, OK, "查询成功");
        for (Element row : rows) {
            boolean success = Boolean.parseBoolean(row.getChildText("Success"));
            Element map = new Element("Map");
            add(map, "ListNo", row.getChildTextTrim("ListNo"));
            add(map, "PayeeAcNo", row.getChildTextTrim("PayeeAcNo"));
            add(map, "Amount", row.getChildTextTrim("Amount"));
            add(map, cross ? "Stat" : "TransResult", cross ? (success ? "06" : "09") : (success ? "0" : "1"));
            add(map, "ReturnMsg", success ? "交易成功" : row.getChildText("Reason"));
            answer.getChild("Body").getChild("List").addContent(map);
        }
        return answer;
    }

    private Element salaryResult(String code, String jnlNo, Element body) {
        String batchId = body.getChildTextTrim("BatchId");
        String payer = body.getChildTextTrim("PayerAcNo");
        String salEntNo = body.getChildTextTrim("SalEntNo");
        if (salEntNo == null || salEntNo.isEmpty()) {
            return message(code, jnlNo, "EBLN3002", "代发企业编号不能为空");
        }
        Element answer = message(code, jnlNo, OK, "查询成功");
        Element batch = new Element("Map");
        Element employees = new Element("List");
        List<Ledger.Payment> payments = new ArrayList<>();
        for (int i = 1; ledger.payment(batchId + "-" + i) != null; i++) {
            payments.add(ledger.payment(batchId + "-" + i));
        }
        if (payments.isEmpty() || !payer.equals(payments.get(0).payerAccNo)) {
            add(batch, "AgentState", "00");
            add(batch, "FailMsg", "无此代发批次");
        } else {
            add(batch, "AgentState", "20");
            add(batch, "FailMsg", "");
            for (Ledger.Payment p : payments) {
                Element map = new Element("Map");
                add(map, "EmpAcNo", p.payeeAccNo);
                add(map, "EmpAmount", p.amount.toPlainString());
                add(map, "DisposalRes", p.success ? "02" : "03");
                add(map, "FailedReason", p.success ? "" : p.reason);
                employees.addContent(map);
            }
        }
        batch.addContent(employees);
        answer.getChild("Body").getChild("List").addContent(batch);
        return answer;
    }

    private static Element message(String code, String jnlNo, String returnCode, String returnMsg) {
        Element message = new Element("Message");
        Element head = new Element("Head");
        add(head, "TrsCode", code);
        add(head, "ERPJnlNo", jnlNo);
        add(head, "IBSReturnCode", returnCode);
        add(head, "IBSReturnMsg", returnMsg);
        message.addContent(head);
        message.addContent(new Element("Body").addContent(new Element("List")));
        return message;
    }

    private static void add(Element parent, String name, String text) {
        parent.addContent(new Element(name).setText(text == null ? "" : text));
    }
}
