// Stand-in for the bank's API gateway (uob.dc): HTTPS with a server key made at start and client
// certificates required, requests as JWTs (RS256) checked with the public half of the client's
// registered signing certificate, the client known by its client id, application id and API key
// (stubs/bank/uob/clients.properties). Serves balances, transactions, transfers and their status
// over the shared ledger; answers read {"code", "message", "data"}.
package stubs.bank.uob;

import com.google.common.io.ByteStreams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import stubs.bank.BankServer;
import stubs.bank.Ledger;

public class UobServer implements BankServer {

    /** Password of the trust store file that holds the server's certificate for clients. */
    public static final String TRUST_STORE_PASSWORD = "changeit";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final Properties clients = new Properties();
    private Ledger ledger;
    private HttpsServer server;
    private Path trustStore;

    @Override
    public int defaultPort() {
        return 18080;
    }

    /** The PKCS#12 trust store, written at start, that holds the server's certificate. */
    public Path trustStore() {
        return trustStore;
    }

    @Override
    public int start(Ledger ledger, int port) throws IOException {
        try (InputStream in = UobServer.class.getResourceAsStream("clients.properties")) {
            clients.load(in);
        }
        this.ledger = ledger;
        try {
            KeyPair keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X509Certificate certificate = selfSigned(keyPair);
            char[] password = TRUST_STORE_PASSWORD.toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("server", keyPair.getPrivate(), password, new Certificate[]{certificate});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            // the clients' SSL certificates are the only ones trusted
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            for (String name : clients.stringPropertyNames()) {
                if (name.endsWith(".sslCert")) {
                    trusted.setCertificateEntry(name, certificate(clients.getProperty(name)));
                }
            }
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                    parameters.setNeedClientAuth(true);
                    params.setSSLParameters(parameters);
                }
            });
            server.createContext("/api/v1/", this::handle);
            server.start();
            int bound = server.getAddress().getPort();

            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("uob-gateway", certificate);
            trustStore = Paths.get(System.getProperty("java.io.tmpdir"), "uob-bank-" + bound + ".p12");
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                store.store(out, password);
            }
            return bound;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
        if (trustStore != null) {
            try {
                Files.deleteIfExists(trustStore);
            } catch (IOException e) {
                // left in the temporary folder
            }
        }
    }

    /** A certificate for 127.0.0.1, valid for a day, signed with its own key. */
    private static X509Certificate selfSigned(KeyPair keyPair) throws GeneralSecurityException, IOException {
        X500Name name = new X500Name("CN=127.0.0.1, O=UOB API Gateway stand-in");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 60_000L)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000L)));
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        GeneralNames altNames = new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")});
        tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false, new DEROctetString(altNames))));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector signed = new ASN1EncodableVector();
        signed.add(certificate);
        signed.add(algorithm);
        signed.add(new DERBitString(signature.sign()));
        return certificate(Base64.getEncoder().encodeToString(new DERSequence(signed).getEncoded(ASN1Encoding.DER)));
    }

    private static X509Certificate certificate(String base64) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64.trim())));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String clientId = exchange.getRequestHeaders().getFirst("X-Client-Id");
            String prefix = "client." + clientId + ".";
            String signCert = clients.getProperty(prefix + "signCert");
            if (signCert == null
                    || !clients.getProperty(prefix + "appId").equals(exchange.getRequestHeaders().getFirst("X-App-Id"))
                    || !clients.getProperty(prefix + "apiKey").equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))
                    || !certificate(clients.getProperty(prefix + "sslCert"))
                    .equals(((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0])) {
                status = 401;
                answer = error("4010", "unknown client, application or API key");
            } else {
                JSONObject request = verify(read(exchange.getRequestBody()), certificate(signCert));
                if (request == null) {
                    status = 401;
                    answer = error("4011", "JWT signature not valid");
                } else {
                    answer = serve(exchange.getRequestURI().getPath().substring("/api/v1/".length()), request);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = error("9999", String.valueOf(e));
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JWT's payload when its RS256 signature is the signing certificate's, else null. */
    private static JSONObject verify(String jwt, X509Certificate signer) throws GeneralSecurityException {
        String[] parts = jwt.trim().split("\\.");
        if (parts.length != 3) {
            return null;
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        JSONObject header = JSON.parseObject(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
        if (!"RS256".equals(header.getString("alg"))) {
            return null;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(signer.getPublicKey());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(decoder.decode(parts[2]))) {
            return null;
        }
        return JSON.parseObject(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
    }

    private JSONObject serve(String path, JSONObject request) {
        if ("payments/status".equals(path)) {
            Ledger.Payment payment = ledger.payment(request.getString("paymentRef"));
            if (payment == null) {
                return error("4041", "payment not found");
            }
            return ok(status(payment, payment.success ? "COMPLETED" : "REJECTED"));
        }
        String accNo = "payments".equals(path) ? request.getString("debitAccountNo") : request.getString("accountNo");
        Ledger.Account account = ledger.account(accNo);
        if (account == null) {
            return error("4004", "account not found: " + accNo);
        }
        if ("accounts/balance".equals(path)) {
            return ok(new JSONObject(true).fluentPut("accountNo", accNo).fluentPut("currency", account.currency)
                    .fluentPut("ledgerBalance", account.balance.toPlainString())
                    .fluentPut("availableBalance", account.balance.toPlainString())
                    .fluentPut("previousDayBalance", ledger.balanceAt(accNo, LocalDate.now().minusDays(1)).toPlainString())
                    .fluentPut("asOf", LocalDateTime.now().format(TIME)));
        } else if ("accounts/transactions".equals(path)) {
            JSONArray rows = new JSONArray();
            for (Ledger.Txn t : ledger.transactions(accNo, LocalDate.parse(request.getString("fromDate")), LocalDate.parse(request.getString("toDate")))) {
                rows.add(new JSONObject(true).fluentPut("transactionId", t.seq).fluentPut("valueDateTime", t.dateTime.format(TIME))
                        .fluentPut("drCr", t.amount.signum() < 0 ? "D" : "C").fluentPut("amount", t.amount.abs().toPlainString())
                        .fluentPut("currency", account.currency).fluentPut("balance", t.balance.toPlainString())
                        .fluentPut("counterpartyAccountNo", t.counterAccNo).fluentPut("counterpartyName", t.counterName)
                        .fluentPut("narrative", t.memo).fluentPut("paymentRef", t.ref));
            }
            return ok(new JSONObject(true).fluentPut("accountNo", accNo).fluentPut("transactions", rows));
        } else if ("payments".equals(path)) {
            Ledger.Payment payment = ledger.pay(request.getString("paymentRef"), accNo, request.getString("beneficiaryAccountNo"),
                    request.getString("beneficiaryName"), new BigDecimal(request.getString("amount")), request.getString("purpose"));
            return ok(status(payment, payment.success ? "ACCEPTED" : "REJECTED"));
        }
        return error("4040", "no such service: " + path);
    }

    private static JSONObject status(Ledger.Payment payment, String status) {
        JSONObject data = new JSONObject(true).fluentPut("paymentRef", payment.ref).fluentPut("status", status);
        if (!payment.success) {
            data.put("reasonCode", reasonCode(payment.reason));
            data.put("reasonText", payment.reason);
        }
        return data;
    }

    /** The bank's reason code of a refusal. */
    private static String reasonCode(String reason) {
        if (reason.startsWith("insufficient")) {
            return "AM04";
        } else if (reason.startsWith("unknown account")) {
            return "AC01";
        } else if (reason.startsWith("invalid amount")) {
            return "AM12";
        } else if (Ledger.REPEATED_REF.equals(reason)) {
            return "AM05";
        }
        return "BE01";
    }

    private static JSONObject ok(JSONObject data) {
        return new JSONObject(true).fluentPut("code", "0000").fluentPut("message", "success").fluentPut("data", data);
    }

    private static JSONObject error(String code, String message) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("message", message);
    }

    private static String read(InputStream in) throws IOException {
        return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
    }
}
