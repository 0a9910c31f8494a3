// Stand-in for the bank's open platform (nbb.opa): JSON over HTTP at /api/java/<product>/<service>,
// every call signed by the customer's key (see com.nbcb.sdk.OpenSDK) and every answer signed with
// the platform's key. Serves balances, details, single, batch and overseas (T/T) transfers with
// their status queries, and file uploads, over the shared ledger. Keys and registered apps:
// stubs/bank/nbb/platform.properties.
package stubs.bank.nbb;

import com.google.common.io.ByteStreams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nbcb.sdk.OpenSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class NbbOpaServer implements BankServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Properties apps = new Properties();
    private final Map<String, List<String>> batches = new ConcurrentHashMap<>();
    private final Map<String, String> uploads = new ConcurrentHashMap<>();
    private final AtomicLong uploadSeq = new AtomicLong();
    private PrivateKey platformKey;
    private Ledger ledger;
    private HttpServer server;

    @Override
    public int defaultPort() {
        return 18060;
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        try (InputStream in = NbbOpaServer.class.getResourceAsStream("platform.properties")) {
            apps.load(in);
        }
        try {
            platformKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(OpenSDK.decodeKey(apps.getProperty("platform.privateKey"))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        this.ledger = ledger;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/java/", this::handle);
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
        try {
            byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
            String[] path = exchange.getRequestURI().getPath().split("/");
            String service = path[path.length - 1];
            JSONObject answer = answer(exchange, service, body);
            if (answer == null) {
                reply(exchange, 404, "{}");
            } else {
                JSONObject wrapped = new JSONObject();
                wrapped.put("Data", answer);
                reply(exchange, 200, wrapped.toJSONString());
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e.getMessage()));
        }
    }

    private JSONObject answer(HttpExchange exchange, String service, byte[] body) throws GeneralSecurityException {
        String appKey = exchange.getRequestHeaders().getFirst(OpenSDK.HEADER_APP_KEY);
        if (appKey == null || appKey.isEmpty()) {
            return ret("1004", "appKey 不能为空。");
        }
        String publicKey = apps.getProperty("app." + appKey + ".publicKey");
        String sign = exchange.getRequestHeaders().getFirst(OpenSDK.HEADER_SIGN);
        if (publicKey == null || sign == null || !verify(publicKey, appKey,
                exchange.getRequestHeaders().getFirst(OpenSDK.HEADER_TIMESTAMP), body, sign)) {
            return ret("1005", "appKey 校验不通过。");
        }
        String fileName = exchange.getRequestHeaders().getFirst(OpenSDK.HEADER_FILE_NAME);
        if (fileName != null) {
            // Uploads keep only the file name, under a new code F1, F2 and so on. The bytes count
            // only toward the signature and are then dropped, unlike the platform, which receives
            // the file itself.
            String code = "F" + uploadSeq.incrementAndGet();
            uploads.put(code, fileName);
            JSONObject r = ret("0000", "文件上传成功");
            r.put("data", code);
            return r;
        }
        JSONObject data = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("Data");
        String custId = data.getString("custId");
        if (custId == null || custId.isEmpty()) {
            return ret("1003", "客户号不能为空。");
        }
        if (!custId.equals(apps.getProperty("app." + appKey + ".custId"))) {
            return ret("1002", "客户信息不存在。");
        }
        switch (service) {
            case "queryAccount":
                return balance(data);
            case "queryAccDetail":
                return details(data);
            case "singleTransfer":
                return transfer(data.getString("serialNo"), data.getString("payAcc"), data.getString("rcvAcc"),
                        data.getString("rcvName"), data.getBigDecimal("amt"), data.getString("purpose"));
            case "querySingleTransferResult":
            case "easyRemitQuery":
                return status(data.getString("serialNo"), "easyRemitQuery".equals(service));
            case "batchTransfer":
                return batch(data);
            case "queryBatchTransferResult":
                return batchStatus(data.getString("batchSerialNo"));
            case "easyRemitSubmit":
                return remit(data);
            default:
                return null;
        }
    }

    private JSONObject balance(JSONObject data) {
        JSONArray list = new JSONArray();
        for (Object accNo : data.getJSONArray("bankAccList")) {
            Ledger.Account account = ledger.account(String.valueOf(accNo));
            if (account == null) {
                return ret("0001", "账户不存在：" + accNo);
            }
            JSONObject row = new JSONObject();
            row.put("bankAcc", account.accNo);
            row.put("bal", account.balance.toPlainString());
            row.put("curCode", account.currency);
            row.put("lastTime", LocalDateTime.now().format(TIME));
            list.add(row);
        }
        JSONObject r = ret("0000", "交易成功");
        r.put("list", list);
        return r;
    }

    private JSONObject details(JSONObject data) {
        LocalDate from = LocalDate.parse(data.getString("beginDate"));
        LocalDate to = LocalDate.parse(data.getString("endDate"));
        int pageSize = data.getIntValue("pageSize");
        int page = data.getIntValue("currentPage");
        List<JSONObject> rows = new ArrayList<>();
        for (Object accNo : data.getJSONArray("bankAccList")) {
            Ledger.Account account = ledger.account(String.valueOf(accNo));
            if (account == null) {
                return ret("0001", "账户不存在：" + accNo);
            }
            for (Ledger.Txn t : ledger.transactions(account.accNo, from, to)) {
                JSONObject row = new JSONObject();
                row.put("bankAcc", account.accNo);
                row.put("accName", account.name);
                row.put("oppAccNo", t.counterAccNo);
                row.put("oppAccName", t.counterName);
                row.put("amt", t.amount.abs().toPlainString());
                row.put("bal", t.balance.toPlainString());
                row.put("cdSignName", t.amount.signum() > 0 ? "收" : "付");
                row.put("transTime", t.dateTime.format(TIME));
                row.put("curCode", account.currency);
                row.put("uses", t.memo);
                row.put("abs", t.memo);
                row.put("voucherNo", t.seq);
                row.put("serialId", t.seq);
                rows.add(row);
            }
        }
        int start = Math.min(rows.size(), Math.max(0, (page - 1) * pageSize));
        List<JSONObject> pageRows = rows.subList(start, Math.min(rows.size(), start + pageSize));
        JSONObject r = ret("0000", "交易成功");
        r.put("totalSize", String.valueOf(pageRows.size()));
        r.put("list", new JSONArray(new ArrayList<Object>(pageRows)));
        return r;
    }

    private JSONObject transfer(String serialNo, String payAcc, String rcvAcc, String rcvName, BigDecimal amount, String memo) {
        if (serialNo == null || ledger.payment(ref(serialNo)) != null) {
            return ret("2001", "该流水号已存在 请勿重复提交。");
        }
        ledger.pay(ref(serialNo), payAcc, rcvAcc, rcvName, amount, memo);
        return ret("0000", "提交成功");
    }

    private JSONObject status(String serialNo, boolean remit) {
        Ledger.Payment p = ledger.payment(ref(serialNo));
        if (p == null) {
            return ret("2002", "该流水号对应的交易信息不存在。");
        }
        JSONObject r = ret("0000", "查询成功");
        if (remit) {
            r.put("transState", p.success ? "0" : "2");
        } else {
            r.put("transferDtl", dtl(serialNo, p));
        }
        return r;
    }

    private JSONObject batch(JSONObject data) {
        String batchNo = data.getString("batchSerialNo");
        if (batchNo == null || batches.containsKey(batchNo)) {
            return ret("2001", "该流水号已存在 请勿重复提交。");
        }
        JSONArray dtls = data.getJSONArray("transferDtls");
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < dtls.size(); i++) {
            sum = sum.add(dtls.getJSONObject(i).getBigDecimal("amt"));
        }
        if (sum.compareTo(data.getBigDecimal("totalAmt")) != 0 || dtls.size() != data.getIntValue("totalNumber")) {
            return ret("2011", "交易金额总和与汇款金额不一致。");
        }
        List<String> serials = new ArrayList<>();
        for (int i = 0; i < dtls.size(); i++) {
            JSONObject d = dtls.getJSONObject(i);
            String serial = batchNo + "/" + d.getString("dtlSerialNo");
            serials.add(d.getString("dtlSerialNo"));
            ledger.pay(ref(serial), d.getString("payAcc"), d.getString("rcvAcc"), d.getString("rcvName"),
                    d.getBigDecimal("amt"), d.getString("purpose"));
        }
        batches.put(batchNo, serials);
        return ret("0000", "提交成功");
    }

    private JSONObject batchStatus(String batchNo) {
        List<String> serials = batchNo == null ? null : batches.get(batchNo);
        if (serials == null) {
            return ret("2002", "该流水号对应的交易信息不存在。");
        }
        JSONArray dtls = new JSONArray();
        for (String serial : serials) {
            dtls.add(dtl(serial, ledger.payment(ref(batchNo + "/" + serial))));
        }
        JSONObject r = ret("0000", "查询成功");
        r.put("transferDtls", dtls);
        return r;
    }

    private JSONObject remit(JSONObject data) {
        if ("01".equals(data.getString("payMode"))) {
            JSONArray codes = data.getJSONArray("fileUploadCodes");
            if (codes == null || codes.isEmpty()) {
                return ret("2010", "该文件上传编号对应的文件信息不存在。");
            }
            for (Object code : codes) {
                if (!uploads.containsKey(String.valueOf(code))) {
                    return ret("2010", "该文件上传编号对应的文件信息不存在。");
                }
            }
        }
        return transfer(data.getString("serialNo"), data.getString("remitAcc"), data.getString("rcvAcc"),
                data.getString("rcvName"), data.getBigDecimal("curRemitAmt"), data.getString("postscript"));
    }

    /** Status "0" for a transfer carried out, "2" with the reason for one refused. */
    private static JSONObject dtl(String serialNo, Ledger.Payment p) {
        JSONObject d = new JSONObject();
        d.put("serialNo", serialNo);
        d.put("status", p.success ? "0" : "2");
        d.put("errDesc", p.success ? "" : p.reason);
        return d;
    }

    private static String ref(String serialNo) {
        return "nbb-" + serialNo;
    }

    private static JSONObject ret(String code, String msg) {
        JSONObject r = new JSONObject();
        r.put("retCode", code);
        r.put("retMsg", msg);
        return r;
    }

    private static boolean verify(String publicKey, String appKey, String timestamp, byte[] body, String sign)
            throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(OpenSDK.decodeKey(publicKey)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(OpenSDK.signText(appKey, String.valueOf(timestamp), body));
        try {
            return verifier.verify(Base64.getDecoder().decode(sign));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(platformKey);
            signer.update(bytes);
            exchange.getResponseHeaders().set(OpenSDK.HEADER_SIGN, Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
