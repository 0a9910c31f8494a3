package kd.ebg.aqap.banks.uob.dc.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.MetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The bank's API gateway: every request is a JWT (RS256) whose payload is the request, signed with
 * the signing certificate's key, sent over HTTPS with the SSL certificate as client certificate and
 * the application id, API key and client id in headers. Answers read {"code", "message", "data"}.
 */
public class UobApi {

    /**
     * The only code treated as success; every other code is an error or failure.
     */
    public static final String SUCCESS = "0000";

    private UobApi() {
    }

    /**
     * The compact JWT carrying the payload.
     */
    public static String sign(JSONObject payload) {
        // iat is seconds since the epoch. It is added to the caller's payload object itself, after
        // the caller's fields.
        payload.put("iat", System.currentTimeMillis() / 1000);
        // JWT segments are base64url without "=" padding.
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = encoder.encodeToString(payload.toJSONString().getBytes(StandardCharsets.UTF_8));
        String signingInput = header + "." + body;
        try {
            // The key store is read from the repository again and decrypted on every signing.
            KeyStore keyStore = KeyStoreUtil.getKeyStore(MetaDataImpl.SIGN_KEY);
            // the configured alias, else the key store's first one
            String alias = RequestContextUtils.getBankParameterValue(MetaDataImpl.SIGN_KEY_ALIAS);
            if (StringUtils.isEmpty(alias)) {
                alias = keyStore.aliases().nextElement();
            }
            // The alias is trimmed, and the key is opened with the key store's own password.
            PrivateKey key = (PrivateKey) keyStore.getKey(alias.trim(), KeyStoreUtil.getPassword(MetaDataImpl.SIGN_KEY));
            // getKey gives null when the alias is absent or is not a key entry.
            if (key == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("加密证书中没有别名为%s的私钥。", "UobApi_0", "ebg-aqap-banks-uob-dc"), alias));
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            // The signing input is pure base64url text, so ASCII and UTF-8 give the same bytes.
            signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            // The result is header.body.signature, all three base64url.
            return signingInput + "." + encoder.encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("JWT签名失败：%s", "UobApi_1", "ebg-aqap-banks-uob-dc"), e.getMessage()), e);
        }
    }

    /**
     * Points the connection at the API path, with the identifying headers and the SSL certificate.
     */
    public static void configFactory(ConnectionFactory factory, String path) {
        factory.setUri(path);
        // The charset comes from the request context; the JWT body itself is plain ASCII.
        factory.setHttpHeader("Content-Type", "application/jwt; charset=" + RequestContextUtils.getCharset());
        factory.setHttpHeader("X-App-Id", RequestContextUtils.getBankParameterValue(MetaDataImpl.APPLICATION_ID));
        factory.setHttpHeader("X-Api-Key", RequestContextUtils.getBankParameterValue(MetaDataImpl.API_KEY));
        factory.setHttpHeader("X-Client-Id", RequestContextUtils.getBankParameterValue(MetaDataImpl.CLIENT_ID));
        try {
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The SSL key store is opened with its stored password, which must also unlock its
            // private key.
            keyManagers.init(KeyStoreUtil.getKeyStore(MetaDataImpl.SSL_KEY), KeyStoreUtil.getPassword(MetaDataImpl.SSL_KEY));
            // the gateway's own certificate is checked against the JVM's trust store
            SSLContext context = SSLContext.getInstance("TLS");
            // A null random source means the default one is used.
            context.init(keyManagers.getKeyManagers(), null, null);
            factory.setSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("SSL证书加载失败：%s", "UobApi_2", "ebg-aqap-banks-uob-dc"), e.getMessage()), e);
        }
    }

    /**
     * The answer's data; an answer with another code than success is an error naming the bank's
     * code and message.
     */
    public static JSONObject getData(String response) {
        JSONObject json = JSON.parseObject(response);
        // A missing code also counts as an error. The thrown message carries the bank's code and
        // message.
        if (!SUCCESS.equals(json.getString("code"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回错误：%1$s %2$s", "UobApi_3", "ebg-aqap-banks-uob-dc"),
                    json.getString("code"), json.getString("message")));
        }
        return json.getJSONObject("data");
    }
}
