// Stand-in for 广州银行's bank-enterprise HTTP front (/corbankexpress/httpAccess, GBK). A request is
// "<session>|<service>|[2|]#" and the GZCBEBankData XML (opReq with serialNo, reqTime, ReqParam;
// signInfo/signed_data over those values, checked with the signing server's key; "2" marks the SM
// mode, where the cross-bank area SKDQ is signed too); the answer is "<session>|0000|交易成功|#" and
// a GZCBEBankData with opRep (retCode, errMsg, opResult[, opResultSet]). srv001_signOn checks the
// operator's MD5 password and opens a session; any other service with a session the bank did not
// open is answered "-1|20000|session ...". srv004 balance, srv005 details, srv006/srv007 same-bank
// and cross-bank transfers, srv009 transfer status; all on the Ledger.
package stubs.bank.gzcb;

import com.google.common.io.ByteStreams;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class GzcbBankServer implements BankServer {

    static final String BANK = "GZCB";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** The operators registered for bank-enterprise access: user id -> password. */
    private static final Map<String, String> OPERATORS = new ConcurrentHashMap<>();

    static {
        OPERATORS.put("gzcbop01", "gz123456");
    }

    private HttpServer http;
    private Ledger ledger;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final AtomicLong sessionSeq = new AtomicLong(7000);
    /** Transfers refused before they reached the books: serial number -> reason. */
    private final Map<String, String> refused = new ConcurrentHashMap<>();

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] request = ByteStreams.toByteArray(in);
        String answer;
        try {
            answer = answer(new String(request, GzcbSignServer.GBK));
        } catch (Exception e) {
            answer = "-1|9999|" + e + "|#";
        }
        byte[] out = answer.getBytes(GzcbSignServer.GBK);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private String answer(String request) throws Exception {
        int hash = request.indexOf('#');
        String[] head = request.substring(0, Math.max(hash, 0)).split("\\|");
        if (hash < 0 || head.length < 2) {
            return "-1|9001|报文格式错误|#";
        }
        String session = head[0];
        String service = head[1];
        boolean sm = head.length > 2 && "2".equals(head[2]);
        Element root = new SAXBuilder().build(new ByteArrayInputStream(request.substring(hash + 1).getBytes(GzcbSignServer.GBK))).getRootElement();
        Element opReq = root.getChild("opReq");
        Element p = opReq.getChild("ReqParam");
        StringBuilder origin = new StringBuilder(opReq.getChildText("serialNo")).append('|').append(opReq.getChildText("reqTime")).append('|');
        for (Element field : p.getChildren()) {
            if (sm || !"SKDQ".equals(field.getName())) {
                origin.append(field.getText()).append('|');
            }
        }
        Element signInfo = root.getChild("signInfo");
        if (signInfo == null || !GzcbSignServer.verify(origin.toString(), signInfo.getChildText("signed_data"))) {
            return session + "|9002|验签失败|#";
        }
        if ("srv001_signOn".equals(service)) {
            String password = OPERATORS.get(p.getChildText("userID"));
            if (password == null || !md5(password).equalsIgnoreCase(p.getChildText("userPWD"))) {
                return "-1|1001|用户名或密码错误|#" + xml(opRep("1001", "用户名或密码错误"));
            }
            session = "S" + sessionSeq.incrementAndGet();
            sessions.add(session);
            return session + "|0000|交易成功|#" + xml(opRep("0000", ""));
        }
        if (!sessions.contains(session)) {
            return "-1|20000|session invalid, sign on again|#";
        }
        Element opRep = opRep("0000", "");
        Element result = add(opRep, "opResult", null);
        switch (service) {
            case "srv004_accountBalanceQuery": {
                Ledger.Account account = own(p.getChildText("ZHHA"));
                if (account == null) {
                    return session + "|0000|交易成功|#" + xml(opRep("E1002", "账号不存在"));
                }
                add(result, "ZHHA", account.accNo);
                add(result, "ZHYE", account.balance.toPlainString());
                add(result, "KYYE", account.balance.toPlainString());
                add(result, "SRYE", ledger.balanceAt(account.accNo, LocalDate.now().minusDays(1)).toPlainString());
                add(result, "BIZH", account.currency);
                break;
            }
            case "srv005_accountTradeInfoQuery": {
                Ledger.Account account = own(p.getChildText("ZHHA"));
                if (account == null) {
                    return session + "|0000|交易成功|#" + xml(opRep("E1002", "账号不存在"));
                }
                add(result, "ZHHA", account.accNo);
                Element set = add(opRep, "opResultSet", null);
                for (Ledger.Txn t : ledger.transactions(account.accNo, LocalDate.parse(p.getChildText("QSRQ"), DAY),
                        LocalDate.parse(p.getChildText("ZZRQ"), DAY))) {
                    Element row = add(set, "opResult", null);
                    Ledger.Account counter = ledger.account(t.counterAccNo);
                    add(row, "JYRQ", t.dateTime.format(DAY));
                    add(row, "JYSJ", t.dateTime.format(TIME));
                    add(row, "JDFX", t.amount.signum() < 0 ? "D" : "C");
                    add(row, "JYJE", t.amount.abs().toPlainString());
                    add(row, "JYYE", t.balance.toPlainString());
                    add(row, "BIZH", account.currency);
                    add(row, "DFZH", t.counterAccNo);
                    add(row, "DFHM", t.counterName);
                    add(row, "DFWD", counter != null && BANK.equals(counter.bank) ? "广州银行" : "");
                    add(row, "BEZU", t.memo);
                    add(row, "ZJLS", t.seq);
                }
                break;
            }
            case "srv006_singleInnerTransfer":
            case "srv007_singleOuterTransfer": {
                boolean inner = service.startsWith("srv006");
                String serialNo = opReq.getChildText("serialNo");
                String refusal = own(p.getChildText("FKZH")) == null ? "付款账号不存在"
                        : inner && own(p.getChildText("SKZH")) == null ? "收款账号非本行账号"
                        : !inner && isBlank(p.getChildText("LHHM")) ? "收款行联行号不能为空" : null;
                if (refusal == null) {
                    Ledger.Payment payment = ledger.pay(serialNo, p.getChildText("FKZH"), p.getChildText("SKZH"), p.getChildText("SKHM"),
                            new BigDecimal(p.getChildText("JYJE")), p.getChildText("YOTU"));
                    refusal = reason(payment);
                } else {
                    refused.put(serialNo, refusal);
                }
                // a cross-bank transfer that went through is still in clearing when the answer goes out
                add(result, "JYZT", refusal != null ? "91" : inner ? "90" : "60");
                opRep.getChild("errMsg").setText(refusal == null ? "" : refusal);
                break;
            }
            case "srv009_transferResultInfoQuery": {
                String serialNo = p.getChildText("JYXH");
                Ledger.Payment payment = ledger.payment(serialNo);
                String refusal = payment == null ? refused.get(serialNo) : reason(payment);
                if (payment == null && refusal == null) {
                    return session + "|0000|交易成功|#" + xml(opRep("E0009", "交易不存在"));
                }
                add(result, "JYZT", refusal == null ? "90" : "91");
                opRep.getChild("errMsg").setText(refusal == null ? "" : refusal);
                break;
            }
            default:
                return session + "|9003|不支持的服务" + service + "|#";
        }
        return session + "|0000|交易成功|#" + xml(opRep);
    }

    private static String reason(Ledger.Payment payment) {
        if (payment.success) {
            return null;
        }
        return "insufficient balance".equals(payment.reason) ? "账户余额不足"
                : Ledger.REPEATED_REF.equals(payment.reason) ? "交易流水号重复" : payment.reason;
    }

    private Ledger.Account own(String accNo) {
        Ledger.Account account = ledger.account(accNo);
        return account != null && BANK.equals(account.bank) ? account : null;
    }

    private static Element opRep(String retCode, String errMsg) {
        Element opRep = new Element("opRep");
        add(opRep, "retCode", retCode);
        add(opRep, "errMsg", errMsg);
        return opRep;
    }

    private static String xml(Element opRep) {
        Format format = Format.getCompactFormat().setEncoding("GBK");
        return new XMLOutputter(format).outputString(new Document(new Element("GZCBEBankData").addContent(opRep)));
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        child.setText(text == null ? "" : text);
        parent.addContent(child);
        return child;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(GzcbSignServer.GBK))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    @Override
    public int defaultPort() {
        return 18042;
    }

    @Override
    public void close() {
        if (http != null) {
            http.stop(0);
        }
    }
}
