// Stand-in for the bank's open-platform SDK: reads the connection settings (APP_KEY, PUBLIC_URL,
// PUBLIC_KEY, CONNECT_TIMEOUT, READ_TIMEOUT), signs each call with the customer's RSA key and posts
// it over HTTP to <PUBLIC_URL>/<product>/<service>; the platform's answer is accepted only with a
// valid signature under the platform's public key.
package com.nbcb.sdk;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

public class OpenSDK {

    public static final String HEADER_APP_KEY = "X-App-Key";
    public static final String HEADER_TIMESTAMP = "X-Timestamp";
    public static final String HEADER_SIGN = "X-Sign";
    public static final String HEADER_FILE_NAME = "X-File-Name";

    private static Boolean isInit = false;
    private static Properties config;
    private static PrivateKey customerKey;
    private static PublicKey platformKey;

    public static synchronized void init(InputStream configStream, String customerPrivateKey) throws IOException {
        Properties p = new Properties();
        p.load(configStream);
        try {
            customerKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(customerPrivateKey)));
            platformKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(p.getProperty("PUBLIC_KEY"))));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("invalid key: " + e.getMessage(), e);
        }
        config = p;
        isInit = true;
    }

    public static String send(String productId, String serviceId, String json) throws IOException, GeneralSecurityException {
        return post(productId, serviceId, json.getBytes(StandardCharsets.UTF_8), null);
    }

    /**
     * Uploads a file: the given bytes, or the file at the path when none are given.
     */
    public static String sendFile(String productId, String serviceId, String filePath, byte[] content)
            throws IOException, GeneralSecurityException {
        byte[] bytes = content == null || content.length == 0 ? Files.readAllBytes(Paths.get(filePath)) : content;
        return post(productId, serviceId, bytes, Paths.get(filePath).getFileName().toString());
    }

    /** The text that is signed: app key, time stamp and the SHA-256 of the body, one a line. */
    public static byte[] signText(String appKey, String timestamp, byte[] body) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
            hex.append(String.format("%02x", b));
        }
        return (appKey + "\n" + timestamp + "\n" + hex).getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] decodeKey(String key) {
        return Base64.getDecoder().decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
    }

    private static String post(String productId, String serviceId, byte[] body, String fileName)
            throws IOException, GeneralSecurityException {
        if (!Boolean.TRUE.equals(isInit)) {
            throw new IllegalStateException("OpenSDK is not initialised");
        }
        String appKey = config.getProperty("APP_KEY");
        String timestamp = String.valueOf(System.currentTimeMillis());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(customerKey);
        signer.update(signText(appKey, timestamp, body));

        String base = config.getProperty("PUBLIC_URL").trim();
        URL url = new URL((base.endsWith("/") ? base : base + "/") + productId + "/" + serviceId);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setConnectTimeout(Integer.parseInt(config.getProperty("CONNECT_TIMEOUT", "10000")));
        conn.setReadTimeout(Integer.parseInt(config.getProperty("READ_TIMEOUT", "20000")));
        conn.setRequestProperty("Content-Type", fileName == null ? "application/json; charset=UTF-8" : "application/octet-stream");
        conn.setRequestProperty(HEADER_APP_KEY, appKey);
        conn.setRequestProperty(HEADER_TIMESTAMP, timestamp);
        conn.setRequestProperty(HEADER_SIGN, Base64.getEncoder().encodeToString(signer.sign()));
        if (fileName != null) {
            conn.setRequestProperty(HEADER_FILE_NAME, URLEncoder.encode(fileName, "UTF-8"));
        }
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            InputStream stream = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] answer = stream == null ? new byte[0] : readAll(stream);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("open platform answered HTTP " + status + ": " + new String(answer, StandardCharsets.UTF_8));
            }
            String sign = conn.getHeaderField(HEADER_SIGN);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(platformKey);
            verifier.update(answer);
            if (sign == null || !verifier.verify(Base64.getDecoder().decode(sign))) {
                throw new SignatureException("the open platform's answer carries no valid signature");
            }
            return new String(answer, StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return ByteStreams.toByteArray(input);
        }
    }
}
