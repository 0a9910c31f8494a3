// Stand-in for the bank of the stand-in plug-in kd.ebg.aqap.banks.demo (stubs/bank-plugin): a JSON
// object posted over HTTP, its "service" one of apply (cancel an account's agreement), statements
// (month-end balance statements), feedback (the customer's answer to a statement) and
// feedbackResult, answered with "code" ("0000" when done) and "msg", over the shared ledger.
package stubs.bank.demo;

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
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class DemoBankServer implements BankServer {

    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    private Ledger ledger;
    private HttpServer server;
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    /** The customer's answer (checkStatus) to each statement, by statement number. */
    private final Map<String, String> feedbacks = new ConcurrentHashMap<>();

    @Override
    public int defaultPort() {
        return 18101;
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

    /** Whether the account's agreement with the bank has been cancelled. */
    public boolean isCancelled(String accNo) {
        return cancelled.contains(accNo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = answer(JSON.parseObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            answer = answer("E999", "bad request: " + e.getMessage());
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
        Ledger.Account account = ledger.account(accNo);
        if (account == null) {
            return answer("E101", "unknown account " + accNo);
        }
        String service = request.getString("service");
        if ("apply".equals(service)) {
            if (!"D".equals(request.getString("applyType"))) {
                return answer("E102", "unknown apply type " + request.getString("applyType"));
            } else if (!account.name.equals(request.getString("accName"))) {
                return answer("E103", "account name does not match");
            } else if (!cancelled.add(accNo)) {
                return answer("E104", "agreement already cancelled");
            }
            return answer("0000", "agreement cancelled");
        } else if ("statements".equals(service)) {
            JSONArray statements = new JSONArray();
            YearMonth end = YearMonth.parse(request.getString("endMonth"), MONTH);
            for (YearMonth month = YearMonth.parse(request.getString("startMonth"), MONTH);
                 !month.isAfter(end) && month.isBefore(YearMonth.now()); month = month.plusMonths(1)) {
                JSONObject statement = new JSONObject(true);
                statement.put("accNo", accNo);
                statement.put("currency", account.currency);
                statement.put("month", month.format(MONTH));
                statement.put("balance", ledger.balanceAt(accNo, month.atEndOfMonth()).toPlainString());
                statement.put("statementNo", accNo + "-" + month.format(MONTH));
                statements.add(statement);
            }
            JSONObject answer = answer("0000", "ok");
            answer.put("statements", statements);
            return answer;
        } else if ("feedback".equals(service)) {
            String month = request.getString("month");
            if (!(accNo + "-" + month).equals(request.getString("statementNo"))
                    || !YearMonth.parse(month, MONTH).isBefore(YearMonth.now())) {
                return answer("E201", "no statement " + request.getString("statementNo"));
            }
            BigDecimal balance = ledger.balanceAt(accNo, YearMonth.parse(month, MONTH).atEndOfMonth());
            if (balance.compareTo(new BigDecimal(request.getString("balance"))) != 0) {
                return answer("E202", "balance differs from the statement's " + balance.toPlainString());
            }
            feedbacks.put(request.getString("statementNo"), request.getString("checkStatus"));
            return answer("0000", "feedback received");
        } else if ("feedbackResult".equals(service)) {
            String checkStatus = feedbacks.get(request.getString("statementNo"));
            if (checkStatus == null) {
                return answer("E203", "no feedback on " + request.getString("statementNo"));
            }
            JSONObject answer = answer("0000", "Y".equals(checkStatus) ? "balance confirmed" : "balance disputed, recorded");
            answer.put("status", "DONE");
            return answer;
        }
        return answer("E100", "unknown service " + service);
    }

    private static JSONObject answer(String code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }
}
