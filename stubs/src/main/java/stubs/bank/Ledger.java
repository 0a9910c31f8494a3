// Stand-in for the banks' books: the accounts, balances, transactions and payments that every bank
// stand-in serves from, filled from a ledger file and changed by the payments the banks receive.
package stubs.bank;

import com.google.common.io.ByteStreams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ledger file: {"accounts": [{"accNo", "name", "bank", "currency", "balance"}],
 * "transactions": [{"accNo", "dateTime" (yyyy-MM-ddTHH:mm:ss), "amount" (signed: + credit, - debit),
 * "counterAccNo", "counterName", "memo"}], "payments": [{"ref", "payerAccNo", "payeeAccNo", "payeeName",
 * "amount", "memo"}]}. Balances are the current ones; listed transactions are history and do not
 * change them; listed payments are carried out at load, as pay() does. "creditLines": [{"accNo",
 * "currency", "limit"}] are the letter-of-credit facilities and "credits": [{"creditNo",
 * "applicantAccNo", "applicantName", "beneficiaryAccNo", "beneficiaryName", "currency", "amount",
 * "openDate", "dueDate" (yyyy-MM-dd)}] the letters of credit issued. "notices": [{"noticeNo", "accNo",
 * "prdSeq", "amount", "noticeDate", "drawDate" (yyyyMMdd)}] are notices of a draw given on the notice
 * deposit prdSeq of the current account accNo (the sub-account accNo + prdSeq).
 */
public class Ledger {

    /** The reason of a payment refused because another payment was recorded under its reference. */
    public static final String REPEATED_REF = "reference already used by another payment";

    public static class Account {
        public String accNo;
        public String name;
        public String bank;
        public String currency;
        public BigDecimal balance;
    }

    public static class Txn {
        public String seq;
        public String accNo;
        public LocalDateTime dateTime;
        /** Positive for money in, negative for money out. */
        public BigDecimal amount;
        /** The account's balance after this transaction. */
        public BigDecimal balance;
        public String counterAccNo;
        public String counterName;
        public String memo;
        /** The reference of the payment that booked it; null for listed transactions. */
        public String ref;
    }

    public static class Payment {
        public String ref;
        public String payerAccNo;
        public String payeeAccNo;
        public String payeeName;
        public BigDecimal amount;
        public String memo;
        public boolean success;
        /** Why the bank refused it; null when it went through. */
        public String reason;
    }

    /** A letter-of-credit facility: the most the account's open credits in the currency may come to. */
    public static class CreditLine {
        public String accNo;
        public String currency;
        public BigDecimal limit;
    }

    public static class Credit {
        public String creditNo;
        public String applicantAccNo;
        public String applicantName;
        public String beneficiaryAccNo;
        public String beneficiaryName;
        public String currency;
        public BigDecimal amount;
        public LocalDate openDate;
        public LocalDate dueDate;
    }

    /** A notice of a draw on a notice deposit, until it is drawn or cancelled. */
    public static class Notice {
        public String noticeNo;
        /** The current account whose notice deposit (the sub-account accNo + prdSeq) it is on. */
        public String accNo;
        public String prdSeq;
        public BigDecimal amount;
        public String noticeDate;
        public String drawDate;
        public boolean drawn;
        public boolean cancelled;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Notice> notices = new LinkedHashMap<>();
    private final List<CreditLine> creditLines = new ArrayList<>();
    private final List<Credit> credits = new ArrayList<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final AtomicLong seq = new AtomicLong(100000);

    public static Ledger load(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return load(in);
        }
    }

    public static Ledger load(InputStream in) throws IOException {
        JSONObject json = JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        Ledger ledger = new Ledger();
        for (Account a : json.getJSONArray("accounts").toJavaList(Account.class)) {
            ledger.accounts.put(a.accNo, a);
        }
        if (json.containsKey("transactions")) {
            for (JSONObject t : json.getJSONArray("transactions").toJavaList(JSONObject.class)) {
                Txn txn = new Txn();
                txn.seq = String.valueOf(ledger.seq.incrementAndGet());
                txn.accNo = t.getString("accNo");
                txn.dateTime = LocalDateTime.parse(t.getString("dateTime"));
                txn.amount = t.getBigDecimal("amount");
                txn.counterAccNo = t.getString("counterAccNo");
                txn.counterName = t.getString("counterName");
                txn.memo = t.getString("memo");
                ledger.txns.add(txn);
            }
            ledger.fillHistoricBalances();
        }
        if (json.containsKey("creditLines")) {
            ledger.creditLines.addAll(json.getJSONArray("creditLines").toJavaList(CreditLine.class));
        }
        if (json.containsKey("credits")) {
            ledger.credits.addAll(json.getJSONArray("credits").toJavaList(Credit.class));
        }
        if (json.containsKey("notices")) {
            for (Notice n : json.getJSONArray("notices").toJavaList(Notice.class)) {
                ledger.notices.put(n.noticeNo, n);
            }
        }
        if (json.containsKey("payments")) {
            // payments the banks received before the file was written, carried out at load
            for (JSONObject p : json.getJSONArray("payments").toJavaList(JSONObject.class)) {
                ledger.pay(p.getString("ref"), p.getString("payerAccNo"), p.getString("payeeAccNo"),
                        p.getString("payeeName"), p.getBigDecimal("amount"), p.getString("memo"));
            }
        }
        return ledger;
    }

    /** Works each listed transaction's balance back from the account's current balance. */
    private void fillHistoricBalances() {
        txns.sort((a, b) -> a.dateTime.compareTo(b.dateTime));
        for (Account account : accounts.values()) {
            BigDecimal balance = account.balance;
            for (int i = txns.size() - 1; i >= 0; i--) {
                Txn t = txns.get(i);
                if (t.accNo.equals(account.accNo)) {
                    t.balance = balance;
                    balance = balance.subtract(t.amount);
                }
            }
        }
    }

    public synchronized Account account(String accNo) {
        return accNo == null ? null : accounts.get(accNo);
    }

    /** The account's transactions from one day to another, both included, oldest first. */
    public synchronized List<Txn> transactions(String accNo, LocalDate from, LocalDate to) {
        List<Txn> result = new ArrayList<>();
        for (Txn t : txns) {
            LocalDate day = t.dateTime.toLocalDate();
            if (t.accNo.equals(accNo) && !day.isBefore(from) && !day.isAfter(to)) {
                result.add(t);
            }
        }
        return result;
    }

    /** The account's balance at the end of a day. */
    public synchronized BigDecimal balanceAt(String accNo, LocalDate day) {
        Account account = accounts.get(accNo);
        BigDecimal balance = account.balance;
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            if (t.accNo.equals(accNo) && t.dateTime.toLocalDate().isAfter(day)) {
                balance = balance.subtract(t.amount);
            }
        }
        return balance;
    }

    /**
     * Carries out a payment once per reference: debits the payer, credits the payee when this
     * ledger holds its account, and records both transactions. A payment from an unknown account,
     * of a non-positive amount or beyond the balance is refused and moves nothing. The same payment
     * (payer, payee, amount) under a reference already recorded gives the recorded one; another
     * payment under it is refused with the reason REPEATED_REF and not recorded.
     */
    public synchronized Payment pay(String ref, String payerAccNo, String payeeAccNo, String payeeName,
                                    BigDecimal amount, String memo) {
        Payment p = new Payment();
        p.ref = ref;
        p.payerAccNo = payerAccNo;
        p.payeeAccNo = payeeAccNo;
        p.payeeName = payeeName;
        p.amount = amount;
        p.memo = memo;
        Payment existing = payments.get(ref);
        if (existing != null) {
            boolean same = Objects.equals(existing.payerAccNo, payerAccNo) && Objects.equals(existing.payeeAccNo, payeeAccNo)
                    && (existing.amount == null ? amount == null : amount != null && existing.amount.compareTo(amount) == 0);
            if (same) {
                return existing;
            }
            p.reason = REPEATED_REF;
            return p;
        }
        Account payer = accounts.get(payerAccNo);
        if (payer == null) {
            p.reason = "unknown account " + payerAccNo;
        } else if (amount == null || amount.signum() <= 0) {
            p.reason = "invalid amount";
        } else if (payer.balance.compareTo(amount) < 0) {
            p.reason = "insufficient balance";
        } else {
            Account payee = accounts.get(payeeAccNo);
            if (payee != null && payeeName != null && !payeeName.isEmpty() && !payeeName.equals(payee.name)) {
                p.reason = "payee name does not match";
            } else {
                LocalDateTime now = LocalDateTime.now();
                book(payer, now, amount.negate(), payeeAccNo, payeeName, memo).ref = ref;
                if (payee != null) {
                    book(payee, now, amount, payerAccNo, payer.name, memo).ref = ref;
                }
                p.success = true;
            }
        }
        payments.put(ref, p);
        return p;
    }

    private Txn book(Account account, LocalDateTime at, BigDecimal amount, String counterAccNo, String counterName, String memo) {
        account.balance = account.balance.add(amount);
        Txn t = new Txn();
        t.seq = String.valueOf(seq.incrementAndGet());
        t.accNo = account.accNo;
        t.dateTime = at;
        t.amount = amount;
        t.balance = account.balance;
        t.counterAccNo = counterAccNo;
        t.counterName = counterName;
        t.memo = memo;
        txns.add(t);
        return t;
    }

    /**
     * Opens an account with a zero balance, as a bank does for a deposit or a product's holding
     * account; an account already under that number is kept and returned.
     */
    public synchronized Account open(String accNo, String name, String bank, String currency) {
        Account account = accounts.get(accNo);
        if (account == null) {
            account = new Account();
            account.accNo = accNo;
            account.name = name;
            account.bank = bank;
            account.currency = currency;
            account.balance = BigDecimal.ZERO;
            accounts.put(accNo, account);
        }
        return account;
    }

    public synchronized void addNotice(Notice notice) {
        notices.put(notice.noticeNo, notice);
    }

    /** The notice of that number, or null. */
    public synchronized Notice notice(String noticeNo) {
        return noticeNo == null ? null : notices.get(noticeNo);
    }

    /** The notices given on the notice deposits of a current account, oldest first. */
    public synchronized List<Notice> notices(String accNo) {
        List<Notice> result = new ArrayList<>();
        for (Notice n : notices.values()) {
            if (n.accNo.equals(accNo)) {
                result.add(n);
            }
        }
        return result;
    }

    /** Every account of the ledger, in file order. */
    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The payment made under a reference, or null when the bank never received it. */
    public synchronized Payment payment(String ref) {
        return payments.get(ref);
    }

    /**
     * Issues a letter of credit under the applicant's credit line in its currency. Refused, with the
     * reason as the exception's message, for an unknown account, a non-positive amount or an amount
     * beyond what the line leaves.
     */
    public synchronized Credit openCredit(String applicantAccNo, String beneficiaryName, String currency,
                                          BigDecimal amount, LocalDate dueDate) {
        Account applicant = accounts.get(applicantAccNo);
        if (applicant == null) {
            throw new IllegalStateException("unknown account " + applicantAccNo);
        } else if (amount == null || amount.signum() <= 0) {
            throw new IllegalStateException("invalid amount");
        } else if (creditLineLeft(applicantAccNo, currency).compareTo(amount) < 0) {
            throw new IllegalStateException("credit line exceeded");
        }
        Credit credit = new Credit();
        credit.creditNo = "LC" + seq.incrementAndGet();
        credit.applicantAccNo = applicantAccNo;
        credit.applicantName = applicant.name;
        credit.beneficiaryName = beneficiaryName;
        credit.currency = currency;
        credit.amount = amount;
        credit.openDate = LocalDate.now();
        credit.dueDate = dueDate;
        credits.add(credit);
        return credit;
    }

    /** The account's credit line in the currency less its credits not yet due; zero without a line. */
    public synchronized BigDecimal creditLineLeft(String accNo, String currency) {
        BigDecimal left = BigDecimal.ZERO;
        for (CreditLine line : creditLines) {
            if (line.accNo.equals(accNo) && line.currency.equals(currency)) {
                left = left.add(line.limit);
            }
        }
        for (Credit credit : credits) {
            if (accNo.equals(credit.applicantAccNo) && credit.currency.equals(currency)
                    && (credit.dueDate == null || !credit.dueDate.isBefore(LocalDate.now()))) {
                left = left.subtract(credit.amount);
            }
        }
        return left;
    }

    /** The credits the account applied for (applicant true) or is the beneficiary of, oldest first. */
    public synchronized List<Credit> credits(String accNo, boolean applicant) {
        List<Credit> result = new ArrayList<>();
        for (Credit credit : credits) {
            if (accNo.equals(applicant ? credit.applicantAccNo : credit.beneficiaryAccNo)) {
                result.add(credit);
            }
        }
        return result;
    }
}
