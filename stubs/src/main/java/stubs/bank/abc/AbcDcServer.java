// Stand-in for 中国农业银行's bank-enterprise front-end machine (TCP, GBK). A message is a 7-character
// head ("0" and the byte length of the XML, left-aligned in six) and an <ap> document (CCTransCode,
// ReqSeqNo, Corp/Cmp/Amt ...); the answer has the same head and an <ap> with RespCode (0000 when
// done), RespInfo and the records: inline in Cmp/RespPrvData ("|" after each field) or, when they
// pass 1 KB, in a file left with the front-end proxy (root FileFlag 1, Cmp/BatchFileName).
// Balances CQRA06/CQRA04 (also the aggregating and deposited balance), CQRC17, CQRB13 (aggregating
// history), CQRA08/CQRA07 (fixed and notice deposits, the sub-account in Corp/PrdSeq); details
// CQRA10/CQRA18; single payments CFRT00/01/02/07/21/73 and their status CQRT71/CQRT04 (Cmp/TransSta
// 4 done, 5 refused); batch files IBBF01/02/23, IBAF04, SH04 and salary CFRT03 read from the proxy,
// their results IBAQ01/IBAQ06 and CQRT01/CQLT19 left there; deposits, financing and overseas
// remittances in AbcDcWealth; all on the Ledger. The socket is closed after each answer.
package stubs.bank.abc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import stubs.bank.BankServer;
import stubs.bank.Ledger;
import stubs.bank.proxy.ProxyServer;

public class AbcDcServer implements BankServer {

    static final Charset GBK = Charset.forName("GBK");
    static final String OK = "0000";
    static final String NO_ACCOUNT = "2003";
    static final String NO_FUNDS = "2004";
    static final String NOT_FOUND = "2005";
    static final String REFUSED = "2006";
    static final String BAD_BATCH = "2007";
    static final String REPEATED_SERIAL = "2009";
    static final String UNSUPPORTED = "9001";
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final int INLINE_LIMIT = 1024;
    /** Fields per record of the result files, by the layout named in TransType. */
    private static final Map<String, Integer> RESULT_FIELDS = new ConcurrentHashMap<>();

    static {
        RESULT_FIELDS.put("IBBF01", 15);
        RESULT_FIELDS.put("IBBF02", 14);
        RESULT_FIELDS.put("IBBF23", 11);
    }

    /** One record of a batch as the bank carried it out. */
    static class Item {
        String seq;
        String payee;
        String name;
        BigDecimal amount;
        Ledger.Payment payment;
    }

    static class Batch {
        String transCode;
        String fileName;
        String ics;
        LocalDate day;
        List<Item> items = new ArrayList<>();
    }

    private ServerSocket server;
    Ledger ledger;
    final AtomicLong seq = new AtomicLong(300000);
    /** Deposits, financing and overseas remittances (AbcDcWealth). */
    private final AbcDcWealth wealth = new AbcDcWealth(this);
    /** Batches by their request number (ReqSeqNo). */
    private final Map<String, Batch> batches = new ConcurrentHashMap<>();

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "abc-dc-conn");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "abc-dc");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    @Override
    public int defaultPort() {
        return 18050;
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

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[7];
            in.readFully(head);
            byte[] body = new byte[Integer.parseInt(new String(head, 1, 6, GBK).trim())];
            in.readFully(body);
            Element request = new SAXBuilder().build(new StringReader(new String(body, GBK))).getRootElement();
            byte[] answer = new XMLOutputter(Format.getCompactFormat().setOmitDeclaration(true).setEncoding("GBK"))
                    .outputString(answer(request)).getBytes(GBK);
            OutputStream out = s.getOutputStream();
            out.write(String.format("0%-6d", answer.length).getBytes(GBK));
            out.write(answer);
            out.flush();
        } catch (Exception e) {
            // the client went away or sent no message
        }
    }

    Element answer(Element rq) {
        String code = rq.getChildTextTrim("CCTransCode");
        Element rs = new Element("ap");
        add(rs, "CCTransCode", code);
        add(rs, "ReqSeqNo", text(rq, "ReqSeqNo"));
        add(rs, "RespSource", "0");
        add(rs, "RespSeqNo", String.valueOf(seq.incrementAndGet()));
        add(rs, "RespDate", LocalDate.now().format(DAY));
        add(rs, "RespTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));
        try {
            switch (code) {
                case "CQRA06":
                case "CQRA04":
                    todayBalance(rq, rs);
                    break;
                case "CQRA07":
                case "CQRA08":
                    depositAccountBalance(rq, rs, code);
                    break;
                case "CQRC17":
                    historyBalance(rq, rs);
                    break;
                case "CQRB13":
                    aggregateHistory(rq, rs);
                    break;
                case "CQRA10":
                case "CQRA18":
                    details(rq, rs, code);
                    break;
                case "CFRT00":
                case "CFRT01":
                case "CFRT02":
                case "CFRT07":
                case "CFRT21":
                case "CFRT73":
                    // All six single-payment codes are carried out alike, as one transfer between
                    // ledger accounts, whatever kind of payment the code names.
                    pay(rq, rs);
                    break;
                case "CQRT71":
                case "CQRT04":
                    payState(rq, rs);
                    break;
                case "IBBF01":
                case "IBBF02":
                case "IBBF23":
                case "IBAF04":
                case "SH04":
                case "CFRT03":
                    batch(rq, rs, code);
                    break;
                case "IBAQ01":
                case "IBAQ06":
                    batchResult(rq, rs, code);
                    break;
                case "CQRT01":
                    salaryBatches(rq, rs);
                    break;
                case "CQLT19":
                    salaryRecords(rq, rs);
                    break;
                default:
                    if (!wealth.answer(code, rq, rs)) {
                        respond(rs, UNSUPPORTED, "不支持的交易" + code);
                    }
            }
        } catch (Refusal r) {
            rs.removeChildren("RespCode");
            rs.removeChildren("RespInfo");
            respond(rs, r.code, r.getMessage());
        }
        return rs;
    }

    private void todayBalance(Element rq, Element rs) {
        Element cmp = rq.getChild("Cmp");
        Ledger.Account acc = account(text(cmp, "DbProv"), text(cmp, "DbAccNo"));
        respond(rs, OK, "交易成功");
        add(add(rs, "Cmp"), "RespPrvData1", text(cmp, "DbProv") + "|" + text(cmp, "DbAccNo") + "|" + acc.currency + "|");
        Element a = add(rs, "Acc");
        add(a, "Bal", money(acc.balance));
        // AvailBal is always the whole balance and FrzAmt below is always 0.00, since nothing in
        // the ledger is ever frozen; a real account with frozen funds would show a lower available
        // balance and a frozen amount.
        add(a, "AvailBal", money(acc.balance));
        add(a, "LastBal", money(ledger.balanceAt(acc.accNo, LocalDate.now().minusDays(1))));
        add(a, "FrzAmt", "0.00");
    }

    /** A fixed (CQRA08) or notice (CQRA07) deposit: the account with its sub-account number (Corp/PrdSeq). */
    private void depositAccountBalance(Element rq, Element rs, String code) {
        Element cmp = rq.getChild("Cmp");
        String accNo = text(cmp, "DbAccNo");
        Ledger.Account acc = account(text(cmp, "DbProv"), accNo, text(rq.getChild("Corp"), "PrdSeq"));
        String[] f = new String[10];
        Arrays.fill(f, "");
        f[0] = accNo;
        f[1] = text(rq.getChild("Corp"), "PrdSeq");
        f[2] = money(acc.balance);
        f[3] = money(acc.balance);
        f["CQRA08".equals(code) ? 9 : 6] = acc.currency;
        respond(rs, OK, "交易成功");
        add(add(rs, "Cmp"), "RespPrvData1", String.join("|", f) + "|");
    }

    /** Day-end available balances of an aggregating account: province, account, currency, balance, day. */
    private void aggregateHistory(Element rq, Element rs) {
        Element cmp = rq.getChild("Cmp");
        String accNo = text(cmp, "DbAccNo");
        Ledger.Account acc = account(text(cmp, "DbProv"), accNo);
        Element corp = rq.getChild("Corp");
        List<String> records = new ArrayList<>();
        for (LocalDate d = day(text(corp, "StartDate")); !d.isAfter(day(text(corp, "EndDate"))); d = d.plusDays(1)) {
            records.add(text(cmp, "DbProv") + "|" + accNo + "|" + acc.currency + "|" + money(ledger.balanceAt(acc.accNo, d)) + "|" + d.format(DAY) + "|");
        }
        respond(rs, OK, "交易成功");
        records(rs, records, 5);
    }

    private void historyBalance(Element rq, Element rs) {
        Element cmp = rq.getChild("Cmp");
        Ledger.Account acc = account(text(cmp, "DbProv"), text(cmp, "DbAccNo"));
        Element corp = rq.getChild("Corp");
        List<String> records = new ArrayList<>();
        for (LocalDate d = day(text(corp, "StartDate")); !d.isAfter(day(text(corp, "EndDate"))); d = d.plusDays(1)) {
            String bal = money(ledger.balanceAt(acc.accNo, d));
            records.add(d.format(DAY) + "|" + bal + "|" + bal + "|");
        }
        respond(rs, OK, "交易成功");
        records(rs, records, 3);
    }

    private void details(Element rq, Element rs, String code) {
        Element cmp = rq.getChild("Cmp");
        String prov = text(cmp, "DbProv");
        String accNo = text(cmp, "DbAccNo");
        Ledger.Account acc = account(prov, accNo);
        Element corp = rq.getChild("Corp");
        boolean withBooks = "CQRA18".equals(code);
        List<String> records = new ArrayList<>();
        for (Ledger.Txn t : ledger.transactions(acc.accNo, day(text(corp, "StartDate")), day(text(corp, "EndDate")))) {
            String[] f = new String[withBooks ? 36 : 33];
            Arrays.fill(f, "");
            String[] opp = split(t.counterAccNo);
            Ledger.Account counter = ledger.account(t.counterAccNo);
            f[0] = prov;
            f[1] = accNo;
            f[2] = acc.currency;
            f[3] = t.dateTime.toLocalDate().format(DAY);
            // The timestamp is the transaction time to the second with six zeros after it, so its
            // fraction of a second is always zero.
            f[4] = t.dateTime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "000000";
            f[5] = t.seq;
            int shift = withBooks ? 1 : 0;
            // Every transaction is reported with the same type, 转账, whatever it was; the only
            // other field that varies by transaction is the debit/credit flag.
            f[6 + shift] = "转账";
            f[withBooks ? 10 : 9] = t.amount.signum() < 0 ? "1" : "0";
            f[10 + shift] = opp[0];
            f[11 + shift] = opp[1];
            f[13 + shift] = t.counterName == null ? "" : t.counterName;
            f[14 + shift] = counter == null ? "" : counter.bank;
            f[withBooks ? 21 : 18] = money(t.amount);
            f[withBooks ? 22 : 19] = money(t.balance);
            f[withBooks ? 34 : 31] = t.memo == null ? "" : t.memo;
            records.add(String.join("|", f) + "|");
        }
        respond(rs, OK, records.isEmpty() ? "无记录" : "交易成功");
        records(rs, records, withBooks ? 36 : 33);
    }

    private void pay(Element rq, Element rs) {
        Element cmp = rq.getChild("Cmp");
        String payer = key(text(cmp, "DbProv"), text(cmp, "DbAccNo"));
        String payee = key(text(cmp, "CrProv"), text(cmp, "CrAccNo"));
        Ledger.Payment p = ledger.pay(ref(text(rq, "ReqSeqNo")), payer, payee, text(rq.getChild("Corp"), "CrAccName"),
                new BigDecimal(text(rq, "Amt")), text(rq.getChild("Corp"), "Postscript"));
        if (!p.success) {
            throw refusal(p);
        }
        respond(rs, OK, "交易成功");
    }

    private void payState(Element rq, Element rs) {
        Ledger.Payment p = ledger.payment(ref(text(rq.getChild("Corp"), "OReqSeqNo")));
        if (p == null) {
            throw new Refusal(NOT_FOUND, "原交易不存在");
        }
        respond(rs, OK, p.success ? "交易成功" : p.reason);
        add(add(rs, "Cmp"), "TransSta", p.success ? "4" : "5");
    }

    private void batch(Element rq, Element rs, String code) {
        Element cmp = rq.getChild("Cmp");
        Batch b = new Batch();
        b.transCode = code;
        b.fileName = text(cmp, "BatchFileName");
        b.day = LocalDate.now();
        byte[] file = ProxyServer.file(b.fileName);
        if (file == null) {
            throw new Refusal(BAD_BATCH, "批量文件" + b.fileName + "不存在");
        }
        b.items = "CFRT03".equals(code) ? fixedRecords(file) : splitRecords(new String(file, GBK), code);
        BigDecimal total = BigDecimal.ZERO;
        for (Item i : b.items) {
            total = total.add(i.amount);
        }
        if (b.items.size() != Integer.parseInt(text(cmp, "SumNum")) || total.compareTo(new BigDecimal(text(rq, "Amt"))) != 0) {
            throw new Refusal(BAD_BATCH, "批量文件的笔数或金额与报文不符");
        }
        String payer = key(text(cmp, "DbProv"), text(cmp, "DbAccNo"));
        account(text(cmp, "DbProv"), text(cmp, "DbAccNo"));
        for (Item i : b.items) {
            // Every record is paid while the request is being answered, so a batch is never seen
            // in progress: its results are final as soon as it is accepted, and IBAQ01/IBAQ06 only
            // ever report 4 or 5.
            i.payment = ledger.pay(ref(i.seq), payer, i.payee, i.name, i.amount, "");
        }
        if ("CFRT03".equals(code)) {
            b.ics = "ICS" + seq.incrementAndGet();
        }
        batches.put(text(rq, "ReqSeqNo"), b);
        respond(rs, OK, "批量已受理");
    }

    /** Records of a batch file whose fields each end with "|_|", one record a line. */
    private static List<Item> splitRecords(String content, String code) {
        // field positions of: sequence, payee account, payee name, amount
        int[] at = "IBBF01".equals(code) ? new int[]{0, 4, 5, 7} : "IBBF23".equals(code) ? new int[]{0, 1, 2, 4}
                : "IBAF04".equals(code) ? new int[]{0, 2, 1, 5} : new int[]{0, 4, 6, 8};
        List<Item> items = new ArrayList<>();
        for (String line : content.split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] f = line.split(Pattern.quote("|_|"), -1);
            Item i = new Item();
            i.seq = f[at[0]];
            i.payee = f[at[1]];
            i.name = f[at[2]];
            i.amount = new BigDecimal(f[at[3]].trim());
            items.add(i);
        }
        return items;
    }

    /** Records of a salary file: name 60, account 30, amount 18, sequence 30 bytes, then a line end. */
    private static List<Item> fixedRecords(byte[] file) {
        List<Item> items = new ArrayList<>();
        for (int at = 0; at + 138 <= file.length; at += 139) {
            Item i = new Item();
            i.name = new String(file, at, 60, GBK).trim();
            i.payee = new String(file, at + 60, 30, GBK).trim();
            i.amount = new BigDecimal(new String(file, at + 90, 18, GBK).trim());
            i.seq = new String(file, at + 108, 30, GBK).trim();
            items.add(i);
        }
        return items;
    }

    private void batchResult(Element rq, Element rs, String code) {
        Batch b = batches.get(text(rq.getChild("Corp"), "CustomNo"));
        if (b == null) {
            // RespSource is 0 in every other answer; only a result query for a batch this server
            // has not seen gets 1 here.
            rs.getChild("RespSource").setText("1");
            add(rs, "FileFlag", "0");
            throw new Refusal(NOT_FOUND, "批次不存在");
        }
        String layout = "IBAQ06".equals(code) ? "IBBF23" : "IBBF01".equals(b.transCode) ? "IBBF01" : "IBBF02";
        int n = RESULT_FIELDS.get(layout);
        StringBuilder file = new StringBuilder();
        for (Item i : b.items) {
            String[] f = new String[n];
            Arrays.fill(f, "");
            boolean ok = i.payment.success;
            String status = ok ? "4" : "5";
            String msg = ok ? "交易成功" : i.payment.reason;
            if ("IBBF23".equals(layout)) {
                f[1] = i.seq;
                f[2] = i.payee;
                f[3] = i.name;
                f[4] = money(i.amount);
                f[6] = status;
                f[7] = msg;
            } else {
                f[0] = i.seq;
                f[n - 3] = status;
                f[n - 2] = ok ? OK : refusal(i.payment).code;
                f[n - 1] = msg;
            }
            file.append(String.join("|_|", f)).append("|_|\n");
        }
        String name = "R" + b.fileName;
        ProxyServer.putFile(name, file.toString().getBytes(GBK));
        respond(rs, OK, "交易成功");
        add(rs, "FileFlag", "1");
        add(rs, "TransType", layout);
        add(add(rs, "Cmp"), "BatchFileName", name);
        add(add(rs, "Cme"), "RecordNum", String.valueOf(b.items.size()));
    }

    private void salaryBatches(Element rq, Element rs) {
        Element corp = rq.getChild("Corp");
        LocalDate from = day(text(corp, "StartDate"));
        LocalDate to = day(text(corp, "EndDate"));
        StringBuilder file = new StringBuilder(header(21));
        int count = 0;
        for (Batch b : batches.values()) {
            if (b.ics != null && !b.day.isBefore(from) && !b.day.isAfter(to)) {
                String[] f = new String[21];
                Arrays.fill(f, "");
                f[0] = b.ics;
                f[1] = b.ics;
                f[6] = String.valueOf(b.items.size());
                f[7] = b.day.format(DAY);
                // the bank carries a batch out when it takes it: 1 when it refused every record,
                // else 2 (done, the records' results to be fetched with CQLT19)
                f[16] = b.items.stream().anyMatch(i -> i.payment.success) ? "2" : "1";
                f[17] = b.fileName;
                file.append(String.join("|", f)).append("|\n");
                count++;
            }
        }
        if (count == 0) {
            throw new Refusal(NOT_FOUND, "无记录");
        }
        String name = "Q" + seq.incrementAndGet();
        ProxyServer.putFile(name, file.toString().getBytes(GBK));
        respond(rs, OK, "交易成功");
        Element cmp = add(rs, "Cmp");
        add(cmp, "FileFlag", "1");
        add(cmp, "BatchFileName", name);
    }

    private void salaryRecords(Element rq, Element rs) {
        String ics = text(rq.getChild("Corp"), "IcsSeqNo");
        Batch batch = null;
        for (Batch b : batches.values()) {
            if (ics.equals(b.ics)) {
                batch = b;
            }
        }
        if (batch == null) {
            throw new Refusal(NOT_FOUND, "无记录");
        }
        StringBuilder file = new StringBuilder(header(7));
        int no = 1;
        for (Item i : batch.items) {
            file.append(no++).append('|').append(i.payment.success ? "S" : "E").append('|').append(i.payee).append('|')
                    .append(i.name).append('|').append(money(i.amount)).append('|').append(i.seq).append('|')
                    .append(i.payment.success ? "" : i.payment.reason).append("|\n");
        }
        String name = "D" + ics;
        ProxyServer.putFile(name, file.toString().getBytes(GBK));
        respond(rs, OK, "交易成功");
        add(add(rs, "Cmp"), "BatchFileName", name);
        add(add(rs, "Cme"), "RecordNum", String.valueOf(batch.items.size()));
    }

    /** A title line of a result file: the column numbers. */
    private static String header(int fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= fields; i++) {
            sb.append("col").append(i).append('|');
        }
        return sb.append('\n').toString();
    }

    /** Records inline in Cmp/RespPrvData, or beyond 1 KB in a file left with the front-end proxy. */
    private void records(Element rs, List<String> records, int fields) {
        String data = String.join("", records);
        Element cmp = add(rs, "Cmp");
        if (data.getBytes(GBK).length > INLINE_LIMIT) {
            String name = "F" + rs.getChildText("RespSeqNo") + ".txt";
            ProxyServer.putFile(name, String.join("\n", records).getBytes(GBK));
            add(rs, "FileFlag", "1");
            add(cmp, "BatchFileName", name);
        } else {
            add(rs, "FileFlag", "0");
            add(cmp, "RespPrvData", data);
        }
        Element cme = add(rs, "Cme");
        add(cme, "RecordNum", String.valueOf(records.size()));
        add(cme, "FieldNum", String.valueOf(fields));
    }

    /** The ledger account of a 15-digit number with its province code, or of a 19-digit number. */
    Ledger.Account account(String prov, String accNo) {
        return account(prov, accNo, "");
    }

    private Ledger.Account account(String prov, String accNo, String subAccNo) {
        Ledger.Account acc = ledger.account(key(prov, accNo) + subAccNo);
        if (acc == null) {
            throw new Refusal(NO_ACCOUNT, "账户" + accNo + "不存在");
        }
        return acc;
    }

    private static String key(String prov, String accNo) {
        return accNo.length() == 15 && !prov.isEmpty() ? prov + accNo : accNo;
    }

    /** A counterpart account as the bank shows it: province code and number apart for its own 17-digit ones. */
    private static String[] split(String accNo) {
        String acc = accNo == null ? "" : accNo;
        return acc.length() == 17 ? new String[]{acc.substring(0, 2), acc.substring(2)} : new String[]{"", acc};
    }

    static String ref(String reqSeqNo) {
        return "ABC-" + reqSeqNo;
    }

    static Refusal refusal(Ledger.Payment p) {
        String reason = p.reason == null ? "" : p.reason;
        if (reason.startsWith("unknown account")) {
            return new Refusal(NO_ACCOUNT, "付款账户不存在");
        } else if (reason.startsWith("insufficient")) {
            return new Refusal(NO_FUNDS, "余额不足");
        } else if (Ledger.REPEATED_REF.equals(reason)) {
            return new Refusal(REPEATED_SERIAL, "流水号重复");
        }
        return new Refusal(REFUSED, "交易被拒绝:" + reason);
    }

    static void respond(Element rs, String code, String info) {
        add(rs, "RespCode", code);
        add(rs, "RespInfo", info);
    }

    static LocalDate day(String yyyyMMdd) {
        return LocalDate.parse(yyyyMMdd, DAY);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static String text(Element parent, String name) {
        String text = parent == null ? null : parent.getChildTextTrim(name);
        return text == null ? "" : text;
    }

    static Element add(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    static Element add(Element parent, String name, String text) {
        return add(parent, name).setText(text == null ? "" : text);
    }

    /** A request the bank refuses, with its answer code. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
