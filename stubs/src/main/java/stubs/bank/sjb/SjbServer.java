// Stand-in for 盛京银行's cash-management front (TCP, GBK; framed as CmsServer): 200108 balance,
// 200110 details (a file left on the front-end proxy), 300001 payment and its 200205 status come
// from CmsBank. Its own trades: 200501 history balance (balance|cur_code|date rows, date yy.MM.dd),
// 300216 transfer between the bank's own accounts (stat 9 done, 6 refused; 1004 when an account is
// not the bank's; its 200205 status in the transfer codes, 1 done, F refused), 300002 salary batch from the proxy file (acno|cur|name|bank
// no|amt|purpose| per payee, no header) and 200201 its rows by batch_no (stat 1 paid, F refused).
package stubs.bank.sjb;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jdom2.Element;

import stubs.bank.Ledger;
import stubs.bank.cms.CmsServer;
import stubs.bank.proxy.ProxyServer;

public class SjbServer extends CmsServer {

    static final String BANK = "SJB";
    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final int SALARY_FIELDS = 6;

    private Ledger ledger;
    private final AtomicLong serial = new AtomicLong(560000);
    /** Transfers by request number. */
    private final Map<String, Ledger.Payment> transfers = new ConcurrentHashMap<>();
    /** Salary batches by batch number: the payments and the amounts as the file wrote them. */
    private final Map<String, List<Ledger.Payment>> batches = new ConcurrentHashMap<>();
    private final Map<String, List<String>> batchAmounts = new ConcurrentHashMap<>();

    public SjbServer() {
        super(true);
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        return super.start(ledger, port);
    }

    @Override
    protected Element answer(Element request) {
        Element head = request.getChild("head");
        Element body = request.getChild("body");
        String trCode = head == null ? null : head.getChildTextTrim("tr_code");
        if (body == null || !("200501".equals(trCode) || "300216".equals(trCode) || "300002".equals(trCode)
                || "200201".equals(trCode) || "200205".equals(trCode) && transfers.containsKey(body.getChildTextTrim("cert_no")))) {
            return super.answer(request);
        }
        Element ap = new Element("ap");
        Element rspHead = add(ap, "head", null);
        Element rspBody = add(ap, "body", null);
        LocalDateTime now = LocalDateTime.now();
        add(rspHead, "tr_code", trCode);
        add(rspHead, "req_no", head.getChildTextTrim("req_no"));
        add(rspHead, "serial_no", String.valueOf(serial.incrementAndGet()));
        add(rspHead, "tr_acdt", now.format(DAY));
        add(rspHead, "tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        add(rspHead, "file_flag", "0");
        String[] error;
        if ("200501".equals(trCode)) {
            error = history(body, rspBody);
        } else if ("300216".equals(trCode)) {
            error = transfer(head.getChildTextTrim("req_no"), body, rspBody);
        } else if ("200205".equals(trCode)) {
            error = transferStatus(body, rspBody);
        } else if ("300002".equals(trCode)) {
            error = salary(body);
        } else {
            error = salaryStatus(body, rspBody);
        }
        add(rspHead, "succ_flag", error == null ? "0" : "1");
        add(rspHead, "ret_code", error == null ? "0000" : error[0]);
        add(rspHead, "ret_info", error == null ? "交易成功" : error[1]);
        return ap;
    }

    private String[] history(Element body, Element rsp) {
        Ledger.Account account = ledger.account(body.getChildTextTrim("acno"));
        if (account == null) {
            return new String[]{"1003", "账号不存在"};
        }
        LocalDate from = LocalDate.parse(body.getChildTextTrim("begin_date"), DAY);
        LocalDate to = LocalDate.parse(body.getChildTextTrim("end_date"), DAY);
        StringBuilder record = new StringBuilder("balance|cur_code|date|");
        int days = 0;
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1), days++) {
            record.append("\n").append(ledger.balanceAt(account.accNo, day).toPlainString()).append('|')
                    .append(account.currency).append('|').append(day.format(DateTimeFormatter.ofPattern("yy.MM.dd"))).append('|');
        }
        add(rsp, "record_num", String.valueOf(days));
        add(rsp, "field_num", "3");
        add(rsp, "serial_record", record.toString());
        return null;
    }

    /** Both accounts must be the bank's own; the transfer is refused (stat 6) when the payer's balance is short. */
    private String[] transfer(String reqNo, Element body, Element rsp) {
        Ledger.Account payer = own(body.getChildTextTrim("pay_acno"));
        if (payer == null || own(body.getChildTextTrim("rcv_acno")) == null) {
            Ledger.Payment refused = new Ledger.Payment();
            refused.reason = "划拨账户非本行账户";
            transfers.put(reqNo, refused);
            return new String[]{"1004", refused.reason};
        }
        Ledger.Payment p = ledger.pay("sjb:" + reqNo, payer.accNo, body.getChildTextTrim("rcv_acno"),
                body.getChildTextTrim("rcv_acname"), new BigDecimal(body.getChildTextTrim("amt")), body.getChildTextTrim("purpose"));
        if (Ledger.REPEATED_REF.equals(p.reason)) {
            return new String[]{"2002", "流水号重复"};
        }
        transfers.put(reqNo, p);
        add(rsp, "stat", p.success ? "9" : "6");
        add(rsp, "error_info", p.success ? "" : p.reason);
        return null;
    }

    private String[] transferStatus(Element body, Element rsp) {
        Ledger.Payment p = transfers.get(body.getChildTextTrim("cert_no"));
        add(rsp, "cert_no", body.getChildTextTrim("cert_no"));
        add(rsp, "req_no", body.getChildTextTrim("req_no"));
        add(rsp, "stat", p.success ? "1" : "F");
        add(rsp, "error_info", p.success ? "" : p.reason);
        return null;
    }

    private String[] salary(Element body) {
        byte[] file = ProxyServer.file(body.getChildTextTrim("file_name"));
        if (file == null) {
            return new String[]{"3001", "批量文件不存在"};
        }
        String[] f = new String(file, GBK).split("\\|", -1);
        int count = f.length / SALARY_FIELDS;
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < count; i++) {
            total = total.add(new BigDecimal(f[i * SALARY_FIELDS + 4]));
        }
        if (count != Integer.parseInt(body.getChildTextTrim("count")) || total.compareTo(new BigDecimal(body.getChildTextTrim("amt"))) != 0) {
            return new String[]{"3001", "批量文件与汇总笔数或金额不符"};
        }
        Ledger.Account payer = own(body.getChildTextTrim("pay_acno"));
        if (payer == null) {
            return new String[]{"1003", "付款账号不存在"};
        }
        String batchNo = body.getChildTextTrim("batch_no");
        List<Ledger.Payment> payments = new ArrayList<>();
        List<String> amounts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int at = i * SALARY_FIELDS;
            amounts.add(f[at + 4]);
            payments.add(ledger.pay("sjb:" + batchNo + "/" + i, payer.accNo, f[at], f[at + 2], new BigDecimal(f[at + 4]), f[at + 5]));
            if (Ledger.REPEATED_REF.equals(payments.get(i).reason)) {
                return new String[]{"2002", "批次号重复"};
            }
        }
        batches.put(batchNo, payments);
        batchAmounts.put(batchNo, amounts);
        return null;
    }

    /** seq|acno|cur_code|acname|cardflag|amt|postscript|tr_acdt|serial_no|stat|err_msg|batch_no| */
    private String[] salaryStatus(Element body, Element rsp) {
        String batchNo = body.getChildTextTrim("batch_no");
        List<Ledger.Payment> payments = batches.get(batchNo);
        if (payments == null) {
            return new String[]{"2001", "无此批次记录"};
        }
        StringBuilder record = new StringBuilder("seq|acno|cur_code|acname|cardflag|amt|postscript|tr_acdt|serial_no|stat|err_msg|batch_no|");
        for (int i = 0; i < payments.size(); i++) {
            Ledger.Payment p = payments.get(i);
            record.append("\n").append(i + 1).append('|').append(p.payeeAccNo).append("|CNY|").append(p.payeeName).append("|0|")
                    .append(batchAmounts.get(batchNo).get(i)).append('|').append(p.memo == null ? "" : p.memo).append('|')
                    .append(body.getChildTextTrim("tr_acdt")).append('|').append(i + 1).append('|').append(p.success ? "1" : "F")
                    .append('|').append(p.success ? "" : p.reason).append('|').append(batchNo).append('|');
        }
        add(rsp, "record_num", String.valueOf(payments.size()));
        add(rsp, "field_num", "12");
        add(rsp, "serial_record", record.toString());
        return null;
    }

    private Ledger.Account own(String accNo) {
        Ledger.Account account = ledger.account(accNo);
        return account != null && BANK.equals(account.bank) ? account : null;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name);
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    @Override
    public int defaultPort() {
        return 18022;
    }
}
