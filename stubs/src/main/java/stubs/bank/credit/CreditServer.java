// Stand-in for a bank's letter-of-credit service as the gateway reaches it through code-less routes:
// a JSON object posted over HTTP, its "trCode" naming the service (LC01 open a credit, LC02 the result
// of an application, LC03 credits applied for, LC04 credits received), answered with a JSON object
// whose "status" is DONE, ACCEPTED or an error code, over the ledger's credit lines and credits.
package stubs.bank.credit;

import com.google.common.io.ByteStreams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class CreditServer implements BankServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private Ledger ledger;
    private HttpServer server;
    /** The outcome of each application by its serial number: the credit issued or the reason refused. */
    private final Map<String, Object> applications = new ConcurrentHashMap<>();

    @Override
    public int defaultPort() {
        return 18100;
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        this.ledger = ledger;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = answer(JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            answer = error("E999", "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(JSONObject request) {
        String accNo = request.getString("accNo");
        if (ledger.account(accNo) == null) {
            return error("E001", "unknown account " + accNo);
        }
        String trCode = request.getString("trCode");
        if ("LC01".equals(trCode)) {
            return open(request, accNo);
        } else if ("LC02".equals(trCode)) {
            Object outcome = applications.get(request.getString("serialNo"));
            if (outcome == null) {
                return error("E003", "no application " + request.getString("serialNo"));
            }
            JSONObject answer = done();
            if (outcome instanceof Ledger.Credit) {
                answer.put("result", "ISSUED");
                answer.put("reason", "issued");
                answer.put("creditNo", ((Ledger.Credit) outcome).creditNo);
            } else {
                answer.put("result", "REFUSED");
                answer.put("reason", outcome);
            }
            return answer;
        } else if ("LC03".equals(trCode) || "LC04".equals(trCode)) {
            String from = request.getString("startDate");
            String to = request.getString("endDate");
            JSONArray credits = new JSONArray();
            for (Ledger.Credit credit : ledger.credits(accNo, "LC03".equals(trCode))) {
                String day = credit.openDate.format(DAY);
                String creditNo = request.getString("creditNo");
                if ((creditNo == null || creditNo.isEmpty() || creditNo.equals(credit.creditNo))
                        && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                        && (to == null || to.isEmpty() || day.compareTo(to) <= 0)) {
                    credits.add(credit(credit, day));
                }
            }
            JSONObject answer = done();
            answer.put("credits", credits);
            return answer;
        }
        return error("E002", "unknown trCode " + trCode);
    }

    /** Takes the application and decides it at once; the applicant learns the outcome with LC02. */
    private JSONObject open(JSONObject request, String accNo) {
        String serialNo = request.getString("serialNo");
        if (serialNo == null || serialNo.isEmpty() || applications.containsKey(serialNo)) {
            return error("E004", "serial number missing or used: " + serialNo);
        }
        try {
            String due = request.getString("dueDate");
            applications.put(serialNo, ledger.openCredit(accNo, request.getString("beneficiary"), request.getString("currency"),
                    new BigDecimal(request.getString("amount")), due == null || due.isEmpty() ? null : LocalDate.parse(due, DAY)));
        } catch (IllegalStateException e) {
            applications.put(serialNo, e.getMessage());
        }
        JSONObject answer = new JSONObject(true);
        answer.put("status", "ACCEPTED");
        answer.put("msg", "application received");
        answer.put("bankRef", serialNo);
        return answer;
    }

    private static JSONObject credit(Ledger.Credit credit, String openDay) {
        JSONObject row = new JSONObject(true);
        row.put("creditNo", credit.creditNo);
        row.put("currency", credit.currency);
        row.put("amount", credit.amount.toPlainString());
        row.put("openDate", openDay);
        row.put("dueDate", credit.dueDate == null ? "" : credit.dueDate.format(DAY));
        row.put("applicant", credit.applicantName);
        row.put("beneficiary", credit.beneficiaryName);
        return row;
    }

    private static JSONObject done() {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "DONE");
        answer.put("msg", "ok");
        return answer;
    }

    private static JSONObject error(String code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", code);
        answer.put("msg", msg);
        return answer;
    }
}
