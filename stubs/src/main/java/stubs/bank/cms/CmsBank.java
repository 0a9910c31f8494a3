// Stand-in for the bank side of the cash-management (CMS) <ap> protocol, framing left to the server:
// a request <ap><head>tr_code, req_no, file_flag...</head><body>...</body></ap> is answered by an
// <ap> whose head carries succ_flag/ret_code/ret_info ("0"/"0000" on success), the bank's date and
// time (tr_acdt, tr_time) and serial_no. 200108 balance, 200110 details (inline serial_record, or a
// file left on the front-end proxy), 300001 payment, 200205 its status, 300002 salary batch from a
// file uploaded through the front-end proxy, 200201 the batch's per-row status; all on the Ledger.
// Reusable for any bank of this family: call answer(Element) and frame the XML as the bank does.
package stubs.bank.cms;

import java.math.BigDecimal;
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

import org.jdom2.Element;

import stubs.bank.Ledger;
import stubs.bank.proxy.ProxyServer;

public class CmsBank {

    public static final Charset CHARSET = Charset.forName("GB18030");
    static final String UNKNOWN_ACCOUNT = "1003";
    static final String NO_SUCH_RECORD = "2001";
    static final String REPEATED_SERIAL = "2002";
    static final String BAD_BATCH_FILE = "3001";
    static final String UNSUPPORTED = "9999";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");
    /** Fields of a detail record; those not named in details() are reserved and sent empty. */
    private static final int DETAIL_FIELDS = 45;
    private static final String[] SALARY_FIELDS = {"seq", "acno", "cur_code", "acname", "cardflag", "amt",
            "postscript", "tr_acdt", "serial_no", "stat", "err_msg", "batch_no"};

    private final Ledger ledger;
    private final boolean detailsAsFile;
    /** Bank serial numbers, one sequence for every CMS bank in this JVM (they share the ledger). */
    private static final AtomicLong SERIAL = new AtomicLong(880000);
    /** Salary batches by the bank serial number given on acceptance. */
    private final Map<String, Batch> batches = new ConcurrentHashMap<>();

    private static class Batch {
        String batchNo;
        /** Each row's amount as the file wrote it. */
        List<String> amounts = new ArrayList<>();
        List<Ledger.Payment> payments = new ArrayList<>();
    }

    /** detailsAsFile: details are left as a file on the front-end proxy instead of in the answer. */
    public CmsBank(Ledger ledger, boolean detailsAsFile) {
        this.ledger = ledger;
        this.detailsAsFile = detailsAsFile;
    }

    public Element answer(Element request) {
        Element head = request.getChild("head");
        Element body = request.getChild("body");
        Element ap = new Element("ap");
        Element rspHead = new Element("head");
        Element rspBody = new Element("body");
        ap.addContent(rspHead).addContent(rspBody);
        String trCode = head == null ? null : head.getChildTextTrim("tr_code");
        LocalDateTime now = LocalDateTime.now();
        add(rspHead, "tr_code", trCode);
        add(rspHead, "req_no", head == null ? null : head.getChildTextTrim("req_no"));
        add(rspHead, "serial_no", String.valueOf(SERIAL.incrementAndGet()));
        add(rspHead, "tr_acdt", now.format(DAY));
        add(rspHead, "tr_time", now.format(TIME));
        add(rspHead, "file_flag", "0");
        String error;
        if (body == null || trCode == null) {
            error = fail(rspHead, UNSUPPORTED, "报文格式错误");
        } else if ("200108".equals(trCode)) {
            error = balance(body, rspBody, rspHead);
        } else if ("200110".equals(trCode)) {
            error = details(body, rspBody, rspHead);
        } else if ("300001".equals(trCode)) {
            error = pay(body, rspHead);
        } else if ("200205".equals(trCode)) {
            error = payStatus(body, rspBody, rspHead);
        } else if ("300002".equals(trCode)) {
            error = salary(body, rspHead);
        } else if ("200201".equals(trCode)) {
            error = salaryStatus(body, rspBody, rspHead);
        } else {
            error = fail(rspHead, UNSUPPORTED, "不支持的交易码" + trCode);
        }
        if (error == null) {
            add(rspHead, "succ_flag", "0");
            add(rspHead, "ret_code", "0000");
            add(rspHead, "ret_info", "交易成功");
        }
        return ap;
    }

    private String balance(Element body, Element rsp, Element head) {
        Ledger.Account account = ledger.account(body.getChildTextTrim("acno"));
        if (account == null) {
            return fail(head, UNKNOWN_ACCOUNT, "账号不存在");
        }
        add(rsp, "acno", account.accNo);
        add(rsp, "cur_code", body.getChildTextTrim("cur_code"));
        add(rsp, "acname", account.name);
        add(rsp, "balance", account.balance.toPlainString());
        add(rsp, "use_balance", account.balance.toPlainString());
        add(rsp, "freeze_bal", "0.00");
        return null;
    }

    /** serial_record: a header row of field names, then one row per transaction, every field ending in "|". */
    private String details(Element body, Element rsp, Element head) {
        Ledger.Account account = ledger.account(body.getChildTextTrim("acno"));
        if (account == null) {
            return fail(head, UNKNOWN_ACCOUNT, "账号不存在");
        }
        String currency = body.getChildTextTrim("cur_code");
        List<Ledger.Txn> txns = ledger.transactions(account.accNo, LocalDate.parse(body.getChildTextTrim("start_date"), DAY),
                LocalDate.parse(body.getChildTextTrim("end_date"), DAY));
        String[] names = new String[DETAIL_FIELDS];
        Arrays.fill(names, "reserved");
        StringBuilder record = new StringBuilder(row(names, "seq", "acno", "cur_code", "tr_acdt", "tr_time", "host_serial_no",
                "reserved", "acname", "opp_acno", "reserved", "opp_acname", "opp_bank_name"));
        for (int i = 0; i < txns.size(); i++) {
            Ledger.Txn t = txns.get(i);
            Ledger.Account counter = ledger.account(t.counterAccNo);
            String[] f = new String[DETAIL_FIELDS];
            Arrays.fill(f, "");
            f[0] = String.valueOf(i + 1);
            f[1] = t.accNo;
            f[2] = currency;
            f[3] = t.dateTime.format(DAY);
            f[4] = t.dateTime.format(TIME);
            f[5] = t.seq;
            f[7] = account.name;
            f[8] = t.counterAccNo == null ? "" : t.counterAccNo;
            f[10] = t.counterName == null ? "" : t.counterName;
            f[11] = counter == null || counter.bank == null ? "" : counter.bank;
            f[23] = t.amount.signum() < 0 ? "D" : "C";
            f[24] = t.amount.abs().toPlainString();
            f[25] = t.balance.toPlainString();
            f[34] = t.memo == null ? "" : t.memo;
            f[35] = f[34];
            f[43] = t.amount.signum() < 0 ? f[24] : "0.00";
            f[44] = t.amount.signum() < 0 ? "0.00" : f[24];
            record.append("\n").append(row(f));
        }
        add(rsp, "record_num", String.valueOf(txns.size()));
        add(rsp, "field_num", String.valueOf(DETAIL_FIELDS));
        if (detailsAsFile && !txns.isEmpty()) {
            String fileName = "detail_" + head.getChildText("serial_no") + ".txt";
            ProxyServer.putFile(fileName, record.toString().getBytes(CHARSET));
            head.getChild("file_flag").setText("1");
            add(rsp, "file_name", fileName);
        } else {
            add(rsp, "serial_record", record.toString());
        }
        return null;
    }

    /**
     * A payer the bank does not hold, or a cert_no the bank booked another payment under, is refused
     * at once and not booked; other refusals show in the status.
     */
    private String pay(Element body, Element head) {
        String payer = body.getChildTextTrim("pay_acno");
        if (ledger.account(payer) == null) {
            return fail(head, UNKNOWN_ACCOUNT, "付款账号不存在");
        }
        Ledger.Payment p = ledger.pay("cms:" + body.getChildTextTrim("cert_no"), payer, body.getChildTextTrim("rcv_acno"),
                body.getChildTextTrim("rcv_acname"), new BigDecimal(body.getChildTextTrim("amt")), body.getChildTextTrim("purpose"));
        return Ledger.REPEATED_REF.equals(p.reason) ? fail(head, REPEATED_SERIAL, "流水号重复") : null;
    }

    private String payStatus(Element body, Element rsp, Element head) {
        String certNo = body.getChildTextTrim("cert_no");
        Ledger.Payment p = ledger.payment("cms:" + certNo);
        if (p == null) {
            return fail(head, NO_SUCH_RECORD, "无此交易记录");
        }
        add(rsp, "cert_no", certNo);
        add(rsp, "req_no", body.getChildTextTrim("req_no"));
        add(rsp, "serial_no", head.getChildText("serial_no"));
        add(rsp, "stat", p.success ? "9" : "6");
        add(rsp, "error_info", p.success ? "" : p.reason);
        return null;
    }

    /**
     * The uploaded file: a header row naming the columns (ACNO, ACNAME, AMT, POSTSCRIPT among them,
     * any case), then one payee per line, each field ending in "|". Its rows must add up to the
     * message's count and amt.
     */
    private String salary(Element body, Element head) {
        byte[] file = ProxyServer.file(body.getChildTextTrim("file_name"));
        if (file == null) {
            return fail(head, BAD_BATCH_FILE, "批量文件不存在");
        }
        String[] lines = new String(file, CHARSET).split("\r?\n");
        List<String> columns = Arrays.asList(lines[0].toLowerCase().split("\\|", -1));
        Batch batch = new Batch();
        batch.batchNo = body.getChildTextTrim("batch_no");
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 1; i < lines.length; i++) {
            batch.amounts.add(lines[i].split("\\|", -1)[columns.indexOf("amt")]);
            total = total.add(new BigDecimal(batch.amounts.get(i - 1)));
        }
        if (batch.amounts.size() != Integer.parseInt(body.getChildTextTrim("count"))
                || total.compareTo(new BigDecimal(body.getChildTextTrim("amt"))) != 0) {
            return fail(head, BAD_BATCH_FILE, "批量文件与汇总笔数或金额不符");
        }
        String serialNo = head.getChildText("serial_no");
        String payer = body.getChildTextTrim("pay_acno");
        if (ledger.account(payer) == null) {
            return fail(head, UNKNOWN_ACCOUNT, "付款账号不存在");
        }
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\\|", -1);
            batch.payments.add(ledger.pay("cms:" + serialNo + "/" + i, payer, f[columns.indexOf("acno")],
                    f[columns.indexOf("acname")], new BigDecimal(f[columns.indexOf("amt")]), f[columns.indexOf("postscript")]));
        }
        batches.put(serialNo, batch);
        return null;
    }

    private String salaryStatus(Element body, Element rsp, Element head) {
        Batch batch = batches.get(String.valueOf(body.getChildTextTrim("serial_no")));
        if (batch == null || !batch.batchNo.equals(body.getChildTextTrim("batch_no"))) {
            return fail(head, NO_SUCH_RECORD, "无此批次记录");
        }
        StringBuilder record = new StringBuilder(row(SALARY_FIELDS));
        for (int i = 0; i < batch.payments.size(); i++) {
            Ledger.Payment p = batch.payments.get(i);
            record.append("\n").append(row(new String[]{String.valueOf(i + 1), p.payeeAccNo, "", p.payeeName, "0",
                    batch.amounts.get(i), p.memo == null ? "" : p.memo, body.getChildTextTrim("tr_acdt"),
                    body.getChildTextTrim("serial_no"), p.success ? "9" : "6", p.success ? "" : p.reason, batch.batchNo}));
        }
        add(rsp, "record_num", String.valueOf(batch.payments.size()));
        add(rsp, "field_num", String.valueOf(SALARY_FIELDS.length));
        add(rsp, "serial_record", record.toString());
        return null;
    }

    private static String row(String[] fields, String... names) {
        String[] f = fields.clone();
        System.arraycopy(names, 0, f, 0, names.length);
        StringBuilder sb = new StringBuilder();
        for (String v : f) {
            sb.append(v).append('|');
        }
        return sb.toString();
    }

    private static String fail(Element head, String code, String info) {
        add(head, "succ_flag", "1");
        add(head, "ret_code", code);
        add(head, "ret_info", info);
        return code;
    }

    private static void add(Element parent, String name, String text) {
        parent.addContent(new Element(name).setText(text == null ? "" : text));
    }
}
