// Stand-in for Standard Chartered Singapore's host-to-host SFTP service: ISO 20022 pain.001 payment
// files in; pain.002 status reports, camt.052 / camt.053 reports and account balance files out, over
// the shared ledger.
package stubs.bank.h2h;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

import stubs.bank.Ledger;

/**
 * For each uploaded pain.001 the bank answers a file-level pain.002 (ACK with group status ACTC, or
 * REJ with RJCT when the file cannot be read), then books each payment (end-to-end id as reference)
 * and answers a transaction-level pain.002 (BANSTA: ACSP, or RJCT with the reason code and text). At
 * each session it writes, for each account of bank "SCB", a camt.053 with the entries up to
 * yesterday, a camt.052 with today's entries and an H2H-MEC-ACBQ balance line.
 */
public class ScbSgServer extends SftpBankServer {

    public static final String BANK = "SCB";
    private static final Namespace PAIN002 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:pain.002.001.03");
    private static final Namespace CAMT052 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:camt.052.001.02");
    private static final Namespace CAMT053 = Namespace.getNamespace("urn:iso:std:iso:20022:tech:xsd:camt.053.001.02");

    @Override
    public int defaultPort() {
        return 18071;
    }

    @Override
    protected String user() {
        return "scbh2h";
    }

    @Override
    protected String password() {
        return "scb-pass";
    }

    @Override
    protected void receive(String fileName, String content) throws IOException {
        Element initn;
        String msgId;
        try {
            Element root = new SAXBuilder().build(new StringReader(content)).getRootElement();
            initn = root.getChild("CstmrCdtTrfInitn", root.getNamespace());
            msgId = initn.getChild("GrpHdr", root.getNamespace()).getChildText("MsgId", root.getNamespace());
        } catch (Exception e) {
            Element report = report(fileName, "RJCT");
            reason(report.getChild("OrgnlGrpInfAndSts", PAIN002), "FF01", "invalid file format");
            write(nextSeq() + "_PAIN002_REJ.xml", xml(report));
            return;
        }
        write(nextSeq() + "_PAIN002_ACK_" + msgId + ".xml", xml(report(msgId, "ACTC")));
        Namespace ns = initn.getNamespace();
        Element bansta = report(msgId, null);
        for (Element pmtInf : initn.getChildren("PmtInf", ns)) {
            String payer = account(pmtInf.getChild("DbtrAcct", ns), ns);
            for (Element tx : pmtInf.getChildren("CdtTrfTxInf", ns)) {
                String ref = tx.getChild("PmtId", ns).getChildText("EndToEndId", ns);
                Element cdtr = tx.getChild("Cdtr", ns);
                Element rmtInf = tx.getChild("RmtInf", ns);
                Ledger.Payment p = ledger.pay(ref, payer, account(tx.getChild("CdtrAcct", ns), ns),
                        cdtr == null ? null : cdtr.getChildText("Nm", ns),
                        new BigDecimal(tx.getChild("Amt", ns).getChildText("InstdAmt", ns)),
                        rmtInf == null ? null : rmtInf.getChildText("Ustrd", ns));
                // Each transaction gets its own OrgnlPmtInfAndSts block, and no OrgnlPmtInfId is
                // written in it. The pain.002.001.03 schema makes OrgnlPmtInfId mandatory in that
                // block.
                Element sts = add(add(bansta.getChild("CstmrPmtStsRpt", PAIN002), "OrgnlPmtInfAndSts", null), "TxInfAndSts", null);
                add(sts, "OrgnlEndToEndId", ref);
                add(sts, "TxSts", p.success ? "ACSP" : "RJCT");
                if (!p.success) {
                    reason(sts, reasonCode(p.reason), p.reason);
                }
            }
        }
        write(nextSeq() + "_PAIN002_BANSTA_" + msgId + ".xml", xml(bansta));
    }

    private static String account(Element acct, Namespace ns) {
        return acct.getChild("Id", ns).getChild("Othr", ns).getChildText("Id", ns);
    }

    /** A pain.002 for the original message, with the group status when given. */
    private static Element report(String orgnlMsgId, String grpSts) {
        Element root = new Element("Document", PAIN002);
        new Document(root);
        Element rpt = add(root, "CstmrPmtStsRpt", null);
        Element grpHdr = add(rpt, "GrpHdr", null);
        add(grpHdr, "MsgId", "SCB" + System.nanoTime());
        add(grpHdr, "CreDtTm", LocalDateTime.now().withNano(0).toString());
        Element orgnl = add(rpt, "OrgnlGrpInfAndSts", null);
        add(orgnl, "OrgnlMsgId", orgnlMsgId);
        add(orgnl, "OrgnlMsgNmId", "pain.001.001.03");
        if (grpSts != null) {
            add(orgnl, "GrpSts", grpSts);
        }
        return root;
    }

    private static void reason(Element parent, String code, String text) {
        Element info = add(parent, "StsRsnInf", null);
        add(add(info, "Rsn", null), "Cd", code);
        add(info, "AddtlInf", code + " " + text);
    }

    @Override
    protected void writeReports() throws IOException {
        LocalDate today = LocalDate.now();
        for (Ledger.Account account : ledger.accounts()) {
            if (!BANK.equals(account.bank)) {
                continue;
            }
            List<Ledger.Txn> history = ledger.transactions(account.accNo, LocalDate.of(2000, 1, 1), today.minusDays(1));
            write("SCB_CAMT053_" + account.accNo + ".xml", xml(camt(CAMT053, "BkToCstmrStmt", "Stmt", account, history)));
            List<Ledger.Txn> todays = ledger.transactions(account.accNo, today, today);
            write("SCB_CAMT052_" + account.accNo + ".xml", xml(camt(CAMT052, "BkToCstmrAcctRpt", "Rpt", account, todays)));
            String date = today.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            BigDecimal opening = ledger.balanceAt(account.accNo, today.minusDays(1));
            String[] line = {"D", "SCBLSGSG", "SG", "H2H-MEC-ACBQ", account.name.replace(",", " "), account.accNo,
                    account.currency, date, date, opening.toPlainString(), debits(todays, true), debits(todays, false),
                    account.balance.toPlainString(), account.balance.toPlainString()};
            write("SCB_H2H-MEC-ACBQ_" + account.accNo + ".csv", "\"" + String.join("\",\"", line) + "\"\r\n");
        }
    }

    private static String debits(List<Ledger.Txn> txns, boolean debit) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Ledger.Txn t : txns) {
            if (t.amount.signum() < 0 == debit) {
                sum = sum.add(t.amount.abs());
            }
        }
        return sum.toPlainString();
    }

    /** A camt.052 report or camt.053 statement of the account with one entry per transaction. */
    private static Element camt(Namespace ns, String message, String part, Ledger.Account account, List<Ledger.Txn> txns) {
        Element root = new Element("Document", ns);
        new Document(root);
        Element msg = add(root, message, null);
        // Only MsgId goes into the group header here. The camt.052.001.02 and camt.053.001.02
        // schemas also require CreDtTm there.
        add(add(msg, "GrpHdr", null), "MsgId", "SCB" + System.nanoTime());
        // No CreDtTm or Bal element is written into the statement or report. The camt.053.001.02
        // schema requires CreDtTm and at least one Bal in a statement, and camt.052.001.02
        // requires CreDtTm in a report.
        Element stmt = add(msg, part, null);
        add(stmt, "Id", account.accNo + LocalDate.now());
        Element acct = add(stmt, "Acct", null);
        add(add(add(acct, "Id", null), "Othr", null), "Id", account.accNo);
        add(acct, "Ccy", account.currency);
        for (Ledger.Txn t : txns) {
            Element ntry = add(stmt, "Ntry", null);
            add(ntry, "NtryRef", t.seq);
            add(ntry, "Amt", t.amount.abs().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).setAttribute("Ccy", account.currency);
            add(ntry, "CdtDbtInd", t.amount.signum() < 0 ? "DBIT" : "CRDT");
            add(ntry, "Sts", "BOOK");
            add(add(ntry, "BookgDt", null), "Dt", t.dateTime.toLocalDate().toString());
            add(add(ntry, "ValDt", null), "Dt", t.dateTime.toLocalDate().toString());
            Element txDtls = add(add(ntry, "NtryDtls", null), "TxDtls", null);
            if (t.ref != null) {
                add(add(txDtls, "Refs", null), "EndToEndId", t.ref);
            }
            add(add(txDtls, "RmtInf", null), "Ustrd", t.memo == null ? "" : t.memo);
        }
        return root;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = new Element(name, parent.getNamespace());
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static String xml(Element root) {
        return new XMLOutputter().outputString(root.getDocument());
    }
}
