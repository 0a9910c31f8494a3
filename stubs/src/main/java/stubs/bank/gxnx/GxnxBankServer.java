// Stand-in for 广西农信's corporate banking HTTP service (/corporbank/httpAccess, UTF-8). A request is
// "<trade code>|#" and the XML the client's Packer builds (opReq with serialNo, reqTime, ReqParam;
// signInfo/signedData over the opReq values, checked with the signing service's key); the answer is
// "0000|交易成功|#" and the XML answer (opRep) in Base64, or "<code>|<message>|#" when refused. Trades:
// CBE002 balance, CBE006 details in pages, CBE003/CBE004/CBE013 same-bank, cross-bank and group
// payments, CBE005/CBE016 their status, CBE009 salary batch, CBE010 its status; all on the Ledger.
package stubs.bank.gxnx;

import com.google.common.io.ByteStreams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class GxnxBankServer implements BankServer {

    static final String BANK = "GXNX";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private HttpServer http;
    private Ledger ledger;
    /** Payments refused before they reached the books: order number -> reason. */
    private final Map<String, String> refused = new ConcurrentHashMap<>();
    /** Salary batches: batch number -> order numbers. */
    private final Map<String, List<String>> batches = new ConcurrentHashMap<>();

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    static String read(InputStream in) throws IOException {
        return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            answer = answer(read(exchange.getRequestBody()));
        } catch (Exception e) {
            answer = "E9999|" + e + "|#";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private String answer(String request) throws Exception {
        int hash = request.indexOf('#');
        if (hash < 0) {
            return "E0003|报文格式错误|#";
        }
        String code = request.substring(0, hash).split("\\|")[0];
        Element root = new SAXBuilder().build(new StringReader(request.substring(hash + 1))).getRootElement();
        Element opReq = root.getChild("opReq");
        StringBuilder origin = new StringBuilder();
        signText(opReq, origin);
        if (root.getChild("signInfo") == null || !GxnxSignServer.verify(origin.toString(), root.getChild("signInfo").getChildText("signedData"))) {
            return "E0001|签名验证失败|#";
        }
        Element p = opReq.getChild("ReqParam");
        Element opRep = new Element("opRep");
        Element result = add(opRep, "opResult", null);
        switch (code) {
            case "CBE002": {
                Ledger.Account account = own(p.getChildText("accountNo"));
                if (account == null) {
                    return "E1002|账号不存在|#";
                }
                add(result, "balance", account.balance.toPlainString());
                add(result, "balanceAvailable", account.balance.toPlainString());
                break;
            }
            case "CBE006": {
                Ledger.Account account = own(p.getChildText("accountNo"));
                if (account == null) {
                    return "E1002|账号不存在|#";
                }
                List<Ledger.Txn> txns = ledger.transactions(account.accNo, LocalDate.parse(p.getChildText("beginDate"), DAY),
                        LocalDate.parse(p.getChildText("endDate"), DAY));
                int begin = Integer.parseInt(p.getChildText("turnPageBeginPos"));
                int size = Integer.parseInt(p.getChildText("turnPageShowNum"));
                add(opRep, "turnPageTotalQnt", String.valueOf(txns.size()));
                Element list = add(result, "list", null);
                for (int i = Math.max(begin, 1) - 1; i < txns.size() && i < begin - 1 + size; i++) {
                    Ledger.Txn t = txns.get(i);
                    boolean debit = t.amount.signum() < 0;
                    Element row = add(list, "row", null);
                    add(row, "hostSeqNb", t.seq);
                    add(row, "currencyType", account.currency);
                    add(row, "loanFlag", debit ? "D" : "C");
                    add(row, "cadDebit", debit ? t.amount.negate().toPlainString() : "0.00");
                    add(row, "cadCredit", debit ? "0.00" : t.amount.toPlainString());
                    add(row, "balance", t.balance.toPlainString());
                    add(row, "oppositeAccount", t.counterAccNo);
                    add(row, "oppositeAccountName", t.counterName);
                    add(row, "transferDate", t.dateTime.format(DAY));
                    add(row, "remark", t.memo);
                }
                break;
            }
            case "CBE003":
            case "CBE004":
            case "CBE013": {
                String refusal = checkPayment(code, p);
                String orderNo = p.getChildText("orderNo");
                if (refusal == null) {
                    refusal = reason(ledger.pay(orderNo, p.getChildText("payAccount"), p.getChildText("recAccount"),
                            p.getChildText("recAccountName"), new BigDecimal(p.getChildText("amount")), p.getChildText("remark")));
                } else {
                    refused.put(orderNo, refusal);
                }
                add(result, "errorCode", refusal == null ? "000000" : refusal.substring(0, 6));
                add(result, "errorMessage", refusal == null ? "交易已受理" : refusal.substring(7));
                break;
            }
            case "CBE005":
            case "CBE016":
                addState(add(result, "list", null), p.getChildText("orderNo"));
                break;
            case "CBE009": {
                Ledger.Account payer = own(p.getChildText("payAccount"));
                String refusal = payer == null ? "E10002 付款账号不存在"
                        : isBlank(p.getChildText("busCode")) ? "E90001 未签订代发协议" : null;
                if (refusal == null) {
                    List<String> orders = new ArrayList<>();
                    for (Element row : p.getChild("list").getChildren("row")) {
                        String orderNo = row.getChildText("orderNo");
                        orders.add(orderNo);
                        if (own(row.getChildText("recAccount")) == null) {
                            refused.put(orderNo, "E90002 不支持跨行代发");
                        } else {
                            ledger.pay(orderNo, payer.accNo, row.getChildText("recAccount"), row.getChildText("recAccountName"),
                                    new BigDecimal(row.getChildText("amount")), row.getChildText("remark"));
                        }
                    }
                    batches.put(p.getChildText("batchNo"), orders);
                }
                add(result, "errorCode", refusal == null ? "000000" : refusal.substring(0, 6));
                add(result, "errorMessage", refusal == null ? "交易已受理" : refusal.substring(7));
                break;
            }
            case "CBE010": {
                Element list = add(result, "list", null);
                for (String orderNo : batches.getOrDefault(p.getChildText("batchNo"), new ArrayList<>())) {
                    addState(list, orderNo);
                }
                break;
            }
            default:
                return "E0002|不支持的交易码" + code + "|#";
        }
        Element answer = new Element("GXNXEBankData").addContent(opRep);
        String xml = new XMLOutputter().outputString(new org.jdom2.Document(answer));
        return "0000|交易成功|#" + java.util.Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The bank's own checks of a transfer before it is booked; null when it may go on. */
    private String checkPayment(String code, Element p) {
        if (own(p.getChildText("payAccount")) == null) {
            return "E10002 付款账号不存在";
        }
        if ("CBE003".equals(code) && own(p.getChildText("recAccount")) == null) {
            return "E30001 收款账号非本行账号";
        }
        if ("CBE004".equals(code) && isBlank(p.getChildText("recBankNo"))) {
            return "E40001 收款行行号不能为空";
        }
        if ("CBE013".equals(code) && isBlank(p.getChildText("groupNo"))) {
            return "E13001 未签约集团业务";
        }
        return null;
    }

    private static String reason(Ledger.Payment payment) {
        if (payment.success) {
            return null;
        }
        return "insufficient balance".equals(payment.reason) ? "E20001 账户余额不足"
                : Ledger.REPEATED_REF.equals(payment.reason) ? "E10003 流水号重复" : "E29999 " + payment.reason;
    }

    /** A row with the payment's state: 90 done, 91 refused; nothing when the bank never got it. */
    private void addState(Element list, String orderNo) {
        Ledger.Payment payment = ledger.payment(orderNo);
        String refusal = payment == null ? refused.get(orderNo) : reason(payment);
        if (payment == null && refusal == null) {
            return;
        }
        Element row = add(list, "row", null);
        add(row, "orderNo", orderNo);
        add(row, "orderState", refusal == null ? "90" : "91");
        add(row, "errorMessage", refusal == null ? "交易成功" : refusal.substring(7));
    }

    private Ledger.Account own(String accNo) {
        Ledger.Account account = ledger.account(accNo);
        return account != null && BANK.equals(account.bank) ? account : null;
    }

    private static void signText(Element element, StringBuilder origin) {
        if (element.getChildren().isEmpty()) {
            origin.append(element.getText()).append("|");
        }
        for (Element child : element.getChildren()) {
            signText(child, origin);
        }
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    @Override
    public int defaultPort() {
        return 18040;
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
    }
}
