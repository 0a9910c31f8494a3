// Stand-in for 中国农业银行's deposit, wealth-management and overseas remittance services behind the
// same front-end machine as AbcDcServer, on the same Ledger. Deposits: current to fixed CFRT13 and
// to notice CFRT08 open a sub-account (the account number and a four-digit Corp/PrdSeq) and move the
// money there; CFRT14 draws a fixed deposit back; CFRT09 gives notice (Corp/NtcNo) on a notice
// deposit, CFRT11 draws it and CFRT10 cancels it (the notices are kept in the Ledger); the lists
// CQRA26 (fixed), CQRA25 (notice), CQRA15 (all) and CQRA28 (notices) are files left with the
// front-end proxy. Financing: the product shelf CQLC97; a purchase
// CFLC01 moves the money to the product's holding account and opens a contract; holdings CQLC11,
// sub-contracts CQLC16, redemption CFLC03 (paid back at the unit price) and its list CQLC09.
// Overseas: GFRB13 (renminbi) and GFRB10 (other currencies) pay from an account of that currency and
// answer Tulip/ITS/NUM_SEQ_REQ; GQLT16 reports Cmp/TransSta 4 or 5; GFAT01 ties a file received by
// AbcSftpServer to its payment.
package stubs.bank.abc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;

import stubs.bank.Ledger;
import stubs.bank.proxy.ProxyServer;

import static stubs.bank.abc.AbcDcServer.DAY;
import static stubs.bank.abc.AbcDcServer.NOT_FOUND;
import static stubs.bank.abc.AbcDcServer.NO_ACCOUNT;
import static stubs.bank.abc.AbcDcServer.NO_FUNDS;
import static stubs.bank.abc.AbcDcServer.OK;
import static stubs.bank.abc.AbcDcServer.REFUSED;
import static stubs.bank.abc.AbcDcServer.add;
import static stubs.bank.abc.AbcDcServer.day;
import static stubs.bank.abc.AbcDcServer.money;
import static stubs.bank.abc.AbcDcServer.ref;
import static stubs.bank.abc.AbcDcServer.refusal;
import static stubs.bank.abc.AbcDcServer.respond;
import static stubs.bank.abc.AbcDcServer.text;

class AbcDcWealth {

    static final String BAD_TERM = "2008";
    /** The bank's deposit terms: months of a fixed term, days of notice; and the yearly rates (%). */
    private static final Map<String, Integer> TERMS = new LinkedHashMap<>();
    private static final Map<String, String> RATES = new LinkedHashMap<>();

    static {
        String[][] terms = {{"M003", "3", "1.10"}, {"M006", "6", "1.30"}, {"Y001", "12", "1.50"}, {"Y002", "24", "1.70"},
                {"Y003", "36", "1.90"}, {"Y005", "60", "2.00"}, {"QD01", "1", "0.10"}, {"QD07", "7", "0.45"}};
        for (String[] t : terms) {
            TERMS.put(t[0], Integer.valueOf(t[1]));
            RATES.put(t[0], t[2]);
        }
    }

    static class Deposit {
        String key;
        String current;
        String prdSeq;
        String term;
        boolean notice;
        LocalDate start;
        LocalDate end;
    }

    static class Product {
        String code;
        String name;
        String risk;
        BigDecimal price;
        BigDecimal startAmt;
        String fund;

        Product(String code, String name, String risk, String price, String startAmt) {
            this.code = code;
            this.name = name;
            this.risk = risk;
            this.price = new BigDecimal(price);
            this.startAmt = new BigDecimal(startAmt);
            this.fund = "ABC-LC-" + code;
        }
    }

    static class Holding {
        String contractNo;
        String accNo;
        Product product;
        BigDecimal shares;
    }

    static class Redemption {
        String traceNo;
        String ref;
        Holding holding;
        BigDecimal shares;
        BigDecimal value;
    }

    private final AbcDcServer bank;
    private final Map<String, Deposit> deposits = new LinkedHashMap<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Holding> holdings = new LinkedHashMap<>();
    private final Map<String, Redemption> redemptions = new LinkedHashMap<>();
    /** Overseas remittances: the bank's number (NUM_SEQ_REQ) -> the request number. */
    private final Map<String, String> remittances = new LinkedHashMap<>();

    AbcDcWealth(AbcDcServer bank) {
        this.bank = bank;
        for (Product p : new Product[]{new Product("AXTTL001", "农银安心天天利", "R1", "1.0000", "10000.00"),
                new Product("AXJX0180", "农银进取180天", "R2", "1.0250", "50000.00")}) {
            products.put(p.code, p);
        }
    }

    /** Answers the transaction when it is one of these; false for any other code. */
    synchronized boolean answer(String code, Element rq, Element rs) {
        switch (code) {
            case "CFRT13":
            case "CFRT08":
                open(rq, rs, code);
                return true;
            case "CFRT14":
                drawFixed(rq, rs);
                return true;
            case "CFRT09":
                giveNotice(rq, rs);
                return true;
            case "CFRT11":
                drawNotice(rq, rs);
                return true;
            case "CFRT10":
                cancelNotice(rq, rs);
                return true;
            case "CQRA15":
            case "CQRA25":
            case "CQRA26":
            case "CQRA28":
                depositList(rq, rs, code);
                return true;
            case "CQLC97":
                shelf(rq, rs);
                return true;
            case "CFLC01":
                buy(rq, rs);
                return true;
            case "CQLC11":
            case "CQLC16":
                holdingList(rq, rs, code);
                return true;
            case "CFLC03":
                redeem(rq, rs);
                return true;
            case "CQLC09":
                redemptionList(rq, rs);
                return true;
            case "GFRB13":
            case "GFRB10":
                remit(rq, rs, code);
                return true;
            case "GQLT16":
                remitState(rq, rs);
                return true;
            case "GFAT01":
                attach(rq, rs);
                return true;
            default:
                return false;
        }
    }

    private Ledger.Account current(Element rq) {
        Element cmp = rq.getChild("Cmp");
        return bank.account(text(cmp, "DbProv"), text(cmp, "DbAccNo"));
    }

    private static BigDecimal number(String value, String what) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            throw new AbcDcServer.Refusal(REFUSED, what + "无效:" + value);
        }
    }

    /** Moves money between two ledger accounts under the request's number, or refuses as the ledger did. */
    private Ledger.Payment move(String code, Element rq, String from, String to, BigDecimal amount, String memo) {
        Ledger.Payment p = bank.ledger.pay(ref(code + "-" + text(rq, "ReqSeqNo")), from, to, null, amount, memo);
        if (!p.success) {
            throw refusal(p);
        }
        return p;
    }

    /** CFRT13 (fixed, Corp/SaveTerm M003..Y005) or CFRT08 (notice, QD01 or QD07): a new sub-account. */
    private void open(Element rq, Element rs, String code) {
        Ledger.Account cur = current(rq);
        boolean notice = "CFRT08".equals(code);
        String term = text(rq.getChild("Corp"), "SaveTerm");
        if (!TERMS.containsKey(term) || notice != term.startsWith("QD")) {
            throw new AbcDcServer.Refusal(BAD_TERM, "不支持的存期" + term);
        }
        BigDecimal amount = number(text(rq, "Amt"), "金额");
        if (cur.balance.compareTo(amount) < 0) {
            throw new AbcDcServer.Refusal(NO_FUNDS, "余额不足");
        }
        Deposit d = new Deposit();
        d.current = cur.accNo;
        for (int n = 1; d.key == null || bank.ledger.account(d.key) != null; n++) {
            d.prdSeq = String.format("%04d", n);
            d.key = cur.accNo + d.prdSeq;
        }
        d.term = term;
        d.notice = notice;
        d.start = LocalDate.now();
        d.end = notice ? null : d.start.plusMonths(TERMS.get(term));
        bank.ledger.open(d.key, cur.name + (notice ? "通知存款" : "定期存款"), cur.bank, cur.currency);
        move(code, rq, cur.accNo, d.key, amount, notice ? "活期转通知存款" : "活期转定期");
        deposits.put(d.key, d);
        respond(rs, OK, "交易成功");
        Element corp = add(rs, "Corp");
        add(corp, "StartDate", d.start.format(DAY));
        add(corp, "EndDate", d.end == null ? "" : d.end.format(DAY));
        add(corp, "BasicRate", RATES.get(term));
        add(corp, "PrdSeq", d.prdSeq);
    }

    private Deposit deposit(Ledger.Account cur, String prdSeq, boolean notice) {
        Deposit d = deposits.get(cur.accNo + prdSeq);
        if (d == null || d.notice != notice) {
            throw new AbcDcServer.Refusal(NO_ACCOUNT, (notice ? "通知存款" : "定期") + "子账户" + prdSeq + "不存在");
        }
        return d;
    }

    /** Simple interest of the deposit's rate for the days it stood, 360 days a year. */
    private static BigDecimal interest(Deposit d, BigDecimal amount) {
        long days = ChronoUnit.DAYS.between(d.start, LocalDate.now());
        return amount.multiply(new BigDecimal(RATES.get(d.term))).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
    }

    private void drawn(Element rs, Deposit d, BigDecimal amount) {
        respond(rs, OK, "交易成功");
        Element corp = add(rs, "Corp");
        String interest = money(interest(d, amount));
        add(corp, "StartDate", d.start.format(DAY));
        add(corp, "EndDate", d.end == null ? "" : d.end.format(DAY));
        add(corp, "PrtDat", LocalDate.now().format(DAY));
        add(corp, "BasicRate", RATES.get(d.term));
        add(corp, "AllInt", interest);
        add(corp, "PrtInt", interest);
        add(corp, "PrdSeq", d.prdSeq);
    }

    /** CFRT14: the fixed deposit Corp/PrdSeq pays Amt back to the current account. */
    private void drawFixed(Element rq, Element rs) {
        Ledger.Account cur = current(rq);
        Deposit d = deposit(cur, text(rq.getChild("Corp"), "PrdSeq"), false);
        BigDecimal amount = number(text(rq, "Amt"), "金额");
        move("CFRT14", rq, d.key, cur.accNo, amount, "定期转活期");
        drawn(rs, d, amount);
    }

    /** CFRT09: notice of a draw of Amt on the notice deposit Corp/PrdSeq, for the day Corp/EndDate. */
    private void giveNotice(Element rq, Element rs) {
        Ledger.Account cur = current(rq);
        Deposit d = deposit(cur, text(rq.getChild("Corp"), "PrdSeq"), true);
        BigDecimal amount = number(text(rq, "Amt"), "金额");
        if (bank.ledger.account(d.key).balance.compareTo(amount) < 0) {
            throw new AbcDcServer.Refusal(NO_FUNDS, "通知金额超过存款余额");
        }
        Ledger.Notice n = new Ledger.Notice();
        n.noticeNo = String.format("TZ%08d", bank.seq.incrementAndGet());
        n.accNo = cur.accNo;
        n.prdSeq = d.prdSeq;
        n.amount = amount;
        n.noticeDate = LocalDate.now().format(DAY);
        n.drawDate = text(rq.getChild("Corp"), "EndDate");
        bank.ledger.addNotice(n);
        respond(rs, OK, "交易成功");
        add(add(rs, "Corp"), "NtcNo", n.noticeNo);
    }

    /** The notice Corp/NtcNo of the current account while it stands (neither drawn nor cancelled). */
    private Ledger.Notice standingNotice(Element rq, Ledger.Account cur) {
        String no = text(rq.getChild("Corp"), "NtcNo");
        Ledger.Notice n = bank.ledger.notice(no);
        if (n == null || n.drawn || n.cancelled || !n.accNo.equals(cur.accNo)) {
            throw new AbcDcServer.Refusal(NOT_FOUND, "通知" + no + "不存在或已支取、已撤销");
        }
        return n;
    }

    /** The notice deposit a notice is on; one the ledger file brought is a 7-day deposit standing since the notice. */
    private Deposit noticeDeposit(Ledger.Notice n) {
        Deposit d = deposits.get(n.accNo + n.prdSeq);
        if (d == null) {
            d = new Deposit();
            d.key = n.accNo + n.prdSeq;
            d.prdSeq = n.prdSeq;
            d.term = "QD07";
            d.notice = true;
            d.start = LocalDate.parse(n.noticeDate, DAY);
        }
        return d;
    }

    /** CFRT11: draws the amount of the notice Corp/NtcNo back to the current account, once. */
    private void drawNotice(Element rq, Element rs) {
        Ledger.Account cur = current(rq);
        Ledger.Notice n = standingNotice(rq, cur);
        BigDecimal amount = number(text(rq, "Amt"), "金额");
        if (amount.compareTo(n.amount) != 0) {
            throw new AbcDcServer.Refusal(REFUSED, "支取金额与通知金额不符");
        }
        Deposit d = noticeDeposit(n);
        move("CFRT11", rq, d.key, cur.accNo, amount, "通知存款支取");
        n.drawn = true;
        drawn(rs, d, amount);
    }

    /** CFRT10 (Corp/OpCod 0): cancels the notice Corp/NtcNo on the notice deposit Corp/PrdSeq; nothing moves. */
    private void cancelNotice(Element rq, Element rs) {
        Ledger.Notice n = standingNotice(rq, current(rq));
        if (!n.prdSeq.equals(text(rq.getChild("Corp"), "PrdSeq"))) {
            throw new AbcDcServer.Refusal(NOT_FOUND, "通知存款子账户" + text(rq.getChild("Corp"), "PrdSeq") + "无通知" + n.noticeNo);
        }
        n.cancelled = true;
        respond(rs, OK, "交易成功");
    }

    /** The deposits (or notices) of the current account, as a result file of fixed columns. */
    private void depositList(Element rq, Element rs, String code) {
        Ledger.Account cur = current(rq);
        List<String[]> records = new ArrayList<>();
        int fields = "CQRA26".equals(code) ? 14 : "CQRA25".equals(code) ? 10 : "CQRA28".equals(code) ? 13 : 11;
        if ("CQRA28".equals(code)) {
            // status 0: the bank carried out the notice, or its cancellation; 2: drawn
            for (Ledger.Notice n : bank.ledger.notices(cur.accNo)) {
                String[] f = record(fields, cur.accNo, cur.currency);
                f[2] = money(n.amount);
                f[3] = n.prdSeq;
                f[4] = n.noticeDate;
                f[5] = n.drawDate;
                f[6] = n.noticeNo;
                f[12] = n.drawn ? "2" : "0";
                records.add(f);
            }
        } else {
            for (Deposit d : deposits.values()) {
                if (!d.current.equals(cur.accNo) || ("CQRA26".equals(code) && d.notice) || ("CQRA25".equals(code) && !d.notice)) {
                    continue;
                }
                String[] f = record(fields, cur.accNo, cur.currency);
                String balance = money(bank.ledger.account(d.key).balance);
                String end = d.end == null ? "" : d.end.format(DAY);
                if ("CQRA26".equals(code)) {
                    put(f, balance, d.term, RATES.get(d.term), d.start.format(DAY), "", end, OK);
                    f[13] = d.prdSeq;
                } else if ("CQRA25".equals(code)) {
                    put(f, balance, RATES.get(d.term), d.start.format(DAY), OK);
                    f[9] = d.prdSeq;
                } else {
                    put(f, d.prdSeq, balance, d.notice ? "通知存款" : "定期存款", RATES.get(d.term));
                    f[9] = d.start.format(DAY);
                    f[10] = end;
                }
                records.add(f);
            }
        }
        file(rs, records, fields);
    }

    private static String[] record(int fields, String accNo, String currency) {
        String[] f = new String[fields];
        Arrays.fill(f, "");
        f[0] = accNo;
        f[1] = currency;
        return f;
    }

    /** Fills the columns from the third on. */
    private static void put(String[] f, String... values) {
        System.arraycopy(values, 0, f, 2, values.length);
    }

    /** Records in a file left with the front-end proxy (FileFlag 1), "|" after each column. */
    private void file(Element rs, List<String[]> records, int fields) {
        StringBuilder content = new StringBuilder();
        for (String[] f : records) {
            content.append(String.join("|", f)).append("|\n");
        }
        String name = "W" + bank.seq.incrementAndGet() + ".txt";
        ProxyServer.putFile(name, content.toString().getBytes(AbcDcServer.GBK));
        respond(rs, OK, "交易成功");
        add(rs, "FileFlag", "1");
        add(add(rs, "Cmp"), "BatchFileName", name);
        Element cme = add(rs, "Cme");
        add(cme, "RecordNum", String.valueOf(records.size()));
        add(cme, "FieldNum", String.valueOf(fields));
    }

    /** Marks the last page of a paged list: the bank serves every list on one page. */
    private static void lastPage(Element rs) {
        add(rs.getChild("Cmp"), "ContFlag", "0");
        add(rs.getChild("Cme"), "ContLast", "");
    }

    /** CQLC97: the products on the shelf, or the one of Corp/PrdNo. */
    private void shelf(Element rq, Element rs) {
        String code = text(rq.getChild("Corp"), "PrdNo");
        List<String[]> records = new ArrayList<>();
        for (Product p : products.values()) {
            if (code.isEmpty() || code.equals(p.code)) {
                String[] f = record(65, "", "");
                f[4] = p.code;
                f[5] = "CNY";
                f[6] = p.name;
                f[7] = p.risk;
                f[14] = "1";
                f[29] = p.price.toPlainString();
                f[30] = p.price.toPlainString();
                f[31] = money(p.startAmt);
                f[35] = "0.01";
                f[45] = "1";
                f[46] = "1";
                f[47] = LocalDate.now().format(DAY);
                f[49] = p.price.toPlainString();
                f[64] = "中国农业银行";
                records.add(f);
            }
        }
        if (records.isEmpty()) {
            respond(rs, NOT_FOUND, "无满足条件的记录。");
            return;
        }
        file(rs, records, 65);
        lastPage(rs);
    }

    /** CFLC01: buys Amt of the product Pds/ProNo; the answer always carries Pds and Corp. */
    private void buy(Element rq, Element rs) {
        Element pds = add(rs, "Pds");
        Element corp = add(rs, "Corp");
        Ledger.Account acc = current(rq);
        Product p = products.get(text(rq.getChild("Pds"), "ProNo"));
        if (p == null) {
            throw new AbcDcServer.Refusal(NOT_FOUND, "理财产品不存在");
        }
        BigDecimal amount = number(text(rq, "Amt"), "金额");
        if (amount.compareTo(p.startAmt) < 0) {
            throw new AbcDcServer.Refusal(REFUSED, "低于起购金额" + money(p.startAmt));
        }
        bank.ledger.open(p.fund, p.name, "ABC", "CNY");
        move("CFLC01", rq, acc.accNo, p.fund, amount, "购买" + p.name);
        Holding h = new Holding();
        h.contractNo = String.format("LC%06d", holdings.size() + 1);
        h.accNo = acc.accNo;
        h.product = p;
        h.shares = amount.divide(p.price, 2, RoundingMode.DOWN);
        holdings.put(h.contractNo, h);
        respond(rs, OK, "委托已受理");
        add(pds, "SubContractNo", h.contractNo + "01");
        add(pds, "TracNo", text(rq, "ReqSeqNo"));
        add(corp, "ContractNo", h.contractNo);
    }

    /** CQLC11: the account's holdings; CQLC16: the sub-contract of the contract Corp/ContractNo. */
    private void holdingList(Element rq, Element rs, String code) {
        Ledger.Account acc = current(rq);
        String contract = text(rq.getChild("Corp"), "ContractNo");
        List<String[]> records = new ArrayList<>();
        int fields = "CQLC11".equals(code) ? 20 : 19;
        for (Holding h : holdings.values()) {
            if (h.accNo.equals(acc.accNo) && h.shares.signum() > 0 && ("CQLC11".equals(code) || h.contractNo.equals(contract))) {
                String[] f = record(fields, acc.accNo, "CNY");
                String value = money(h.shares.multiply(h.product.price));
                if ("CQLC11".equals(code)) {
                    put(f, h.product.code, h.product.name, "", h.shares.toPlainString(), value, "", "", h.contractNo);
                } else {
                    f[2] = h.contractNo + "01";
                    f[18] = value;
                }
                records.add(f);
            }
        }
        file(rs, records, fields);
        lastPage(rs);
    }

    /** CFLC03: redeems Pds/Share of the contract Corp/ContractNo at the unit price. */
    private void redeem(Element rq, Element rs) {
        Ledger.Account acc = current(rq);
        String contract = text(rq.getChild("Corp"), "ContractNo");
        Holding h = holdings.get(contract);
        if (h == null || !h.accNo.equals(acc.accNo)) {
            throw new AbcDcServer.Refusal(NOT_FOUND, "理财合约" + contract + "不存在");
        }
        BigDecimal shares = number(text(rq.getChild("Pds"), "Share"), "赎回份额");
        if (shares.signum() <= 0 || shares.compareTo(h.shares) > 0) {
            throw new AbcDcServer.Refusal(REFUSED, "赎回份额超过持有份额");
        }
        Redemption r = new Redemption();
        r.traceNo = String.format("SH%08d", bank.seq.incrementAndGet());
        r.holding = h;
        r.shares = shares;
        r.value = shares.multiply(h.product.price).setScale(2, RoundingMode.DOWN);
        r.ref = move("CFLC03", rq, h.product.fund, acc.accNo, r.value, "赎回" + h.product.name).ref;
        h.shares = h.shares.subtract(shares);
        redemptions.put(r.traceNo, r);
        respond(rs, OK, "交易成功");
        add(add(rs, "Pds"), "TraceNo", r.traceNo);
    }

    /** CQLC09: the account's redemptions paid from Corp/StartDate to EndDate, or the one of Pds/TracNo among them; status 20. */
    private void redemptionList(Element rq, Element rs) {
        Ledger.Account acc = current(rq);
        String trace = text(rq.getChild("Pds"), "TracNo");
        Element corp = rq.getChild("Corp");
        List<Ledger.Txn> paid = bank.ledger.transactions(acc.accNo, day(text(corp, "StartDate")), day(text(corp, "EndDate")));
        List<String[]> records = new ArrayList<>();
        for (Redemption r : redemptions.values()) {
            if (r.holding.accNo.equals(acc.accNo) && (trace.isEmpty() || trace.equals(r.traceNo))
                    && paid.stream().anyMatch(t -> r.ref.equals(t.ref))) {
                String[] f = record(21, acc.accNo, "CNY");
                put(f, r.holding.product.code, r.holding.product.name, "", r.shares.toPlainString(), money(r.value));
                f[10] = r.holding.contractNo;
                f[15] = r.traceNo;
                f[20] = "20";
                records.add(f);
            }
        }
        file(rs, records, 21);
    }

    /** GFRB13 (renminbi) and GFRB10 (any other currency): paid from an account of the currency Cmp/DbCur. */
    private void remit(Element rq, Element rs, String code) {
        Ledger.Account payer = current(rq);
        Element cmp = rq.getChild("Cmp");
        Element biz = rq.getChild("biz");
        String currency = text(cmp, "DbCur");
        if (!currency.equalsIgnoreCase(payer.currency) || "GFRB13".equals(code) != "CNY".equalsIgnoreCase(currency)) {
            throw new AbcDcServer.Refusal(REFUSED, code + "不受理币种" + currency + "或与付款账户币种不符");
        }
        String reqSeqNo = text(rq, "ReqSeqNo");
        Ledger.Payment p = bank.ledger.pay(ref(reqSeqNo), payer.accNo, text(cmp, "CrAccNo"), text(biz, "cps2_recv_name"),
                number(text(rq, "Amt"), "金额"), text(biz, "cps2_ps_info"));
        if (!p.success) {
            throw refusal(p);
        }
        String number = String.format("GJ%08d", bank.seq.incrementAndGet());
        remittances.put(number, reqSeqNo);
        respond(rs, OK, "交易成功");
        add(add(add(rs, "Tulip"), "ITS"), "NUM_SEQ_REQ", number);
    }

    /** The remittance of Corp/OReqSeqNo, checked against its Corp/NumSeqReq when one is given. */
    private Ledger.Payment remittance(Element rq) {
        Element corp = rq.getChild("Corp");
        String reqSeqNo = text(corp, "OReqSeqNo");
        String number = text(corp, "NumSeqReq");
        Ledger.Payment p = bank.ledger.payment(ref(reqSeqNo));
        if (p == null || (!number.isEmpty() && !reqSeqNo.equals(remittances.get(number)))) {
            throw new AbcDcServer.Refusal(NOT_FOUND, "原交易不存在");
        }
        return p;
    }

    private void remitState(Element rq, Element rs) {
        Ledger.Payment p = remittance(rq);
        respond(rs, OK, p.success ? "交易成功" : p.reason);
        add(add(rs, "Cmp"), "TransSta", p.success ? "4" : "5");
    }

    /** GFAT01: the file Corp/FileName, once received over SFTP, is kept with the remittance. */
    private void attach(Element rq, Element rs) {
        remittance(rq);
        String name = text(rq.getChild("Corp"), "FileName");
        if (!AbcSftpServer.received(name)) {
            throw new AbcDcServer.Refusal(NOT_FOUND, "附件" + name + "未上传");
        }
        respond(rs, OK, "附件已关联");
    }
}
