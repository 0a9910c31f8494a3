// Stand-in for the banks' books: the accounts, balances, transactions and payments that every bank
// stand-in serves from, filled from a ledger file and changed by the payments the banks receive.
package stubs.bank;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.atomic.AtomicLong;

/**
 * The ledger file: {"accounts": [{"accNo", "name", "bank", "currency", "balance"}],
 * "transactions": [{"accNo", "dateTime" (yyyy-MM-ddTHH:mm:ss), "amount" (signed: + credit, - debit),
 * "counterAccNo", "counterName", "memo"}]}. Balances are the current ones; listed transactions are
 * history and do not change them.
 */
public class Ledger {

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

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final AtomicLong seq = new AtomicLong(100000);

    public static Ledger load(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return load(in);
        }
    }

    public static Ledger load(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        JSONObject json = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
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
     * of a non-positive amount or beyond the balance is refused and moves nothing.
     */
    public synchronized Payment pay(String ref, String payerAccNo, String payeeAccNo, String payeeName,
                                    BigDecimal amount, String memo) {
        Payment existing = payments.get(ref);
        if (existing != null) {
            return existing;
        }
        Payment p = new Payment();
        p.ref = ref;
        p.payerAccNo = payerAccNo;
        p.payeeAccNo = payeeAccNo;
        p.payeeName = payeeName;
        p.amount = amount;
        p.memo = memo;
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
                book(payer, now, amount.negate(), payeeAccNo, payeeName, memo);
                if (payee != null) {
                    book(payee, now, amount, payerAccNo, payer.name, memo);
                }
                p.success = true;
            }
        }
        payments.put(ref, p);
        return p;
    }

    private void book(Account account, LocalDateTime at, BigDecimal amount, String counterAccNo, String counterName, String memo) {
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
    }

    /** The payment made under a reference, or null when the bank never received it. */
    public synchronized Payment payment(String ref) {
        return payments.get(ref);
    }
}
