// Stand-in for OCBC Singapore's host-to-host SFTP service: payment files in, file acknowledgements and
// SWIFT MT940 / MT942 statements out, over the shared ledger.
package stubs.bank.h2h;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.bank.Ledger;

/**
 * Payment file (as the gateway writes it): "H,batch,method,count,total" then per payment "D,reference,
 * payer account,currency,amount,payee account,payee name,payee bank code,payee bank name,memo". Each
 * payment is booked on its own; the file's ACK2 says Success, or Fail with one ERROR per refused
 * payment ("reference code reason"); an unreadable file gets an ACK1 Fail. Statements, written at
 * each session for the accounts of bank "OCBC": MT940 with every line up to yesterday and the
 * closing balance (62F), MT942 with today's lines. Lines of payments carry the payment's reference.
 * Files go both ways PGP encrypted: to the bank's key (ocbc-bank.asc) and to the customer's
 * (ocbc-customer.asc); a file the bank cannot decrypt or whose signature fails is refused as unreadable.
 */
public class OcbcSgServer extends SftpBankServer {

    public static final String BANK = "OCBC";
    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");
    private static final DateTimeFormatter MMDD = DateTimeFormatter.ofPattern("MMdd");

    public OcbcSgServer() {
        pgp = new Pgp("ocbc-bank.asc", "ocbc-customer.asc");
    }

    @Override
    public int defaultPort() {
        return 18070;
    }

    @Override
    protected String user() {
        return "ocbch2h";
    }

    @Override
    protected String password() {
        return "ocbc-pass";
    }

    @Override
    protected void receive(String fileName, String content) throws IOException {
        String[] lines = content.trim().split("\r?\n");
        List<String> errors = new ArrayList<>();
        try {
            String[] header = lines[0].split(",", -1);
            if (!"H".equals(header[0]) || Integer.parseInt(header[3]) != lines.length - 1) {
                throw new IllegalArgumentException("header");
            }
            for (int i = 1; i < lines.length; i++) {
                String[] d = lines[i].split(",", -1);
                if (!"D".equals(d[0]) || d.length != 10) {
                    throw new IllegalArgumentException("line " + i);
                }
                Ledger.Payment p = ledger.pay(d[1], d[2], d[5], d[6], new BigDecimal(d[4]), d[9]);
                if (!p.success) {
                    errors.add(d[1] + " " + reasonCode(p.reason) + " " + p.reason);
                }
            }
        } catch (RuntimeException e) {
            write("OCBC_ACK1_" + nextSeq() + ".xml", ack(fileName, "ACK1", "Fail", "FF01 invalid file format: " + e.getMessage()));
            return;
        }
        write("OCBC_ACK2_" + nextSeq() + ".xml", ack(fileName, "ACK2", errors.isEmpty() ? "Success" : "Fail",
                errors.toArray(new String[0])));
    }

    private static String ack(String fileName, String level, String status, String... errors) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<H2H_ACK>")
                .append("<IN_FILENAME>").append(xml(fileName)).append("</IN_FILENAME>")
                .append("<H2H_ACK_LVL>").append(level).append("</H2H_ACK_LVL>")
                .append("<H2H_STATUS>").append(status).append("</H2H_STATUS>");
        if (errors.length > 0) {
            xml.append("<ERROR_LIST>");
            for (String error : errors) {
                xml.append("<ERROR>").append(xml(error)).append("</ERROR>");
            }
            xml.append("</ERROR_LIST>");
        }
        return xml.append("</H2H_ACK>\n").toString();
    }

    @Override
    protected void writeReports() throws IOException {
        LocalDate today = LocalDate.now();
        StringBuilder mt940 = new StringBuilder();
        StringBuilder mt942 = new StringBuilder();
        for (Ledger.Account account : ledger.accounts()) {
            if (!BANK.equals(account.bank)) {
                continue;
            }
            LocalDate yesterday = today.minusDays(1);
            List<Ledger.Txn> history = ledger.transactions(account.accNo, LocalDate.of(2000, 1, 1), yesterday);
            BigDecimal closing = ledger.balanceAt(account.accNo, yesterday);
            BigDecimal opening = closing;
            for (Ledger.Txn t : history) {
                opening = opening.subtract(t.amount);
            }
            LocalDate openingDate = history.isEmpty() ? yesterday : history.get(0).dateTime.toLocalDate();
            mt940.append("{1:F01OCBCSGSGAXXX0000000000}{2:O940OCBCSGSGAXXXN}{4:\n")
                    .append(":20:").append(yesterday.format(YYMMDD)).append(account.accNo).append('\n')
                    .append(":25:").append(account.accNo).append('\n')
                    .append(":28C:1/1\n")
                    .append(":60F:").append(balance(openingDate, account.currency, opening)).append('\n');
            lines(mt940, history);
            mt940.append(":62F:").append(balance(yesterday, account.currency, closing)).append('\n').append("-}\n");

            List<Ledger.Txn> todays = ledger.transactions(account.accNo, today, today);
            mt942.append("{1:F01OCBCSGSGAXXX0000000000}{2:O942OCBCSGSGAXXXN}{4:\n")
                    .append(":20:").append(today.format(YYMMDD)).append(account.accNo).append('\n')
                    .append(":25:").append(account.accNo).append('\n')
                    .append(":28C:1/1\n")
                    .append(":34F:").append(account.currency).append("0,\n")
                    .append(":13D:").append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmm"))).append("+0800\n");
            lines(mt942, todays);
            mt942.append("-}\n");
        }
        write("OCBC_MT940.txt", mt940.toString());
        write("OCBC_MT942.txt", mt942.toString());
    }

    /** 61 and 86 of each transaction: the payment's reference for its debit, the counterparty in 86. */
    private void lines(StringBuilder out, List<Ledger.Txn> txns) {
        for (Ledger.Txn t : txns) {
            boolean debit = t.amount.signum() < 0;
            String ref = debit && t.ref != null ? t.ref : "NONREF";
            out.append(":61:").append(t.dateTime.format(YYMMDD)).append(t.dateTime.format(MMDD))
                    .append(debit ? 'D' : 'C').append(amount(t.amount.abs())).append("NTRF").append(ref)
                    .append("//").append(t.seq).append('\n');
            Ledger.Account counter = ledger.account(t.counterAccNo);
            String bank = counter == null ? "" : counter.bank;
            String party = debit
                    ? "/BI/" + text(t.counterAccNo) + "/BN/" + text(t.counterName) + "/AB/" + text(bank) + "/"
                    : "/BO1/" + text(t.counterName) + "/BO/" + text(t.counterAccNo) + "/OB/" + text(bank) + "/";
            out.append(":86:").append(text(t.memo)).append('\n').append(party).append('\n');
        }
    }

    private static String balance(LocalDate date, String currency, BigDecimal value) {
        return (value.signum() < 0 ? "D" : "C") + date.format(YYMMDD) + currency + amount(value.abs());
    }

    private static String amount(BigDecimal value) {
        return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString().replace('.', ',');
    }

    private static String text(String value) {
        return value == null ? "" : value.replace("/", " ").replace(":", " ").replace("\n", " ");
    }

    private static String xml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
