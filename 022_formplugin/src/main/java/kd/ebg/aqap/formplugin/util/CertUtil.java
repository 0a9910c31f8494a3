/*
 * Reads certificates and keystores from streams and extracts their expiry time, subject names and,
 * for some bank version IDs, Base64 key or file content. parse builds a TenantAuth from an X.509
 * stream by way of setTenantAuthInfo. getCertExpireTimeInfo chooses between the keystore reader
 * and two X.509 readers, depending on whether a password is given and on the bank version ID. The
 * CertInfo readers log failures and return null or a partly filled object instead of throwing,
 * while parse wraps certificate errors in EBBizException. Only parse closes the stream it
 * receives.
 */
package kd.ebg.aqap.formplugin.util;

import cfca.sadk.x509.certificate.X509Cert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.formplugin.exception.EBBizException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.tenant.TenantAuth;
import kd.ebg.egf.common.utils.DTFactoryUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CertUtil.class);


    /**
     * The stream is closed in the finally block even when parsing fails, and an error from close
     * is ignored. The public key is stored as the Base64 of its encoded form.
     */
    public static TenantAuth parse(InputStream inputStream) {
        TenantAuth auth = new TenantAuth();
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            //get public key
            PublicKey publicKey = cert.getPublicKey();
            auth.setPublicKey(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            setTenantAuthInfo(auth, cert);
        } catch (CertificateException e) {
            throw new EBBizException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return auth;
    }

    public static void setTenantAuthInfo(TenantAuth auth, X509Certificate cert) {
        Principal subjectDN = cert.getSubjectDN();

        // The subject name is split on commas that are neither escaped nor inside quotes, and each
        // part at its first '='; values keep any escaping or quoting.
        String[] messages = subjectDN.getName().split("(?<!\\\\),(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        for (String message : messages) {
            String[] map = message.split("=", 2);
            String key = map[0].trim();
            String value = map[1].trim();
            // CN fills both the common name and the certificate name with the same value.
            if ("CN".equalsIgnoreCase(key)) {
                auth.setCommonName(value);
                auth.setCertificateName(value);
            }
            if ("O".equalsIgnoreCase(key)) {
                auth.setOrganization(value);
            }
        }
        //get expire time
        String expireTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(cert.getNotAfter().getTime()));
        // Formatting to seconds in the default time zone and parsing back drops milliseconds, so a
        // notAfter at 59.750 seconds becomes 59 seconds. The readers below keep the full
        // millisecond value.
        LocalDateTime expireTime = DTFactoryUtil.parseDateTime(expireTimeStr);

        auth.setExpireTime(expireTime);
    }


    public static CertInfo getCertExpireTimeInfo(InputStream inputStream, String pwd, String fileName, String bankVersionID) {
        CertInfo certInfo;
        // An empty or null password means a plain certificate. ALIPAY_CMP is matched
        // case-sensitively but ZSB_OPA is not, and a null bankVersionID falls through to
        // getPublicKeyInfo.
        if (StringUtil.isNullOrEmpty(pwd)) {//公钥
            if ("ALIPAY_CMP".equals(bankVersionID) || "ZSB_OPA".equalsIgnoreCase(bankVersionID)) {//ALIPAY_CMP、ZSB_OPA单独处理
                certInfo = getPublicKeyInfoV2(inputStream, fileName, bankVersionID);
            } else {
                certInfo = getPublicKeyInfo(inputStream, fileName, bankVersionID);
            }
        } else {//私钥
            certInfo = getPrivateKeyInfo(inputStream, pwd, fileName, bankVersionID);
        }
        return certInfo;
    }

    public static CertInfo getPrivateKeyInfo(InputStream inputStream, String privKeyPswdString, String fileName, String bankVersionID) {
        CertInfo result = null;
        String keyAlias = null;
        try {
            String type = "PKCS12";
            // The suffix test is case-sensitive, so a name ending in ".JKS" is still loaded as
            // PKCS12.
            if (fileName.endsWith(".jks") || fileName.endsWith(".keystore")) {
                type = "JKS";
            }

            KeyStore keyStore = KeyStore.getInstance(type);
            char[] nPassword = null;
            // Callers going through getCertExpireTimeInfo always pass a non-empty password, so the
            // null branch only matters for direct calls.
            if (StringUtil.isNullOrEmpty(privKeyPswdString)) {
                nPassword = null;
            } else {
                nPassword = privKeyPswdString.toCharArray();
            }
            keyStore.load(inputStream, nPassword);
            //get alias
            Enumeration<String> enumeration = keyStore.aliases();
            // Only the first alias is read, and any further entries in the keystore are ignored.
            if (enumeration.hasMoreElements()) {
                keyAlias = enumeration.nextElement();
            }
            //get cert
            Certificate certificate = keyStore.getCertificate(keyAlias);
            X509Certificate cert = (X509Certificate) certificate;
            //get expire time
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());
            // result is assigned only after the expiry is read, so a failure before this point
            // returns null.
            result = new CertInfo();
            result.setCertPassword(privKeyPswdString);
            result.setExpireTime(expireTime);
            //广发单独处理
            if ("GDB_OPA".equals(bankVersionID) && fileName.endsWith(".pfx")) {
                // This reuses the password as the key password. If this step throws, the catch
                // still returns result with the expiry and password already set, but without file
                // content.
                result.setFileContent(Base64.getEncoder().encodeToString(keyStore.getKey(keyAlias, privKeyPswdString.toCharArray()).getEncoded()));
            }
        } catch (Exception e) {
            // Every failure is only logged, so callers must check for a null result.
            logger.error("证书解析失败:{}", e.getMessage());
        }
        return result;
    }

    public static CertInfo getPublicKeyInfo(InputStream inputStream, String fileName, String bankVersionID) {
        CertInfo result = null;
        try {
            // Uses the default provider. Alipay and ZSB_OPA certificates go through
            // getPublicKeyInfoV2 instead.
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(inputStream);
            //get expire time
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());
            result = new CertInfo();
            result.setExpireTime(expireTime);
            //广发单独处理
            if ("GDB_OPA".equals(bankVersionID) && fileName.endsWith(".cer")) {
                PublicKey publicKey = cert.getPublicKey();
                result.setFileContent(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            }
        } catch (Exception e) {
            logger.error("证书解析失败:{}", e.getMessage());
        }
        return result;
    }


    public static CertInfo getPublicKeyInfoV2(InputStream inputStream, String fileName, String bankVersionID) {
        CertInfo result = null;
        try {
            // Runs on every call. Security.addProvider returns -1 and changes nothing when the
            // provider is already installed.
            Security.addProvider(new BouncyCastleProvider());
            // Requests the BouncyCastle provider explicitly by its "BC" name, unlike
            // getPublicKeyInfo.
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
            java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) certFactory.generateCertificate(inputStream);
            //get expire time
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cert.getNotAfter().getTime()), ZoneId.systemDefault());
            result = new CertInfo();
            result.setExpireTime(expireTime);
            //广发单独处理
            if ("GDB_OPA".equals(bankVersionID) && fileName.endsWith(".cer")) {
                PublicKey publicKey = cert.getPublicKey();
                result.setFileContent(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            }
        } catch (Exception e) {
            logger.error("证书解析失败:{}", e.getMessage());
        }
        return result;
    }

    public static CertInfo getPublicKeyInfo4CMbc(InputStream inputStream) {
        // result is created before parsing, so this never returns null. On failure it comes back
        // with no expiry set.
        CertInfo result = new CertInfo();
        X509Cert xc;
        try {
            // Parses with the CFCA SADK certificate class instead of the JDK CertificateFactory.
            xc = new X509Cert(inputStream);
            LocalDateTime expireTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(xc.getNotAfter().getTime()), ZoneId.systemDefault());
            result.setExpireTime(expireTime);
        } catch (Exception e) {
            logger.error("证书解析失败:{}", e.getMessage());
        }
        return result;
    }

    /**
     * 获取证书有效期为2099-12-30
     */
    public static CertInfo getKeyInfoicbc(InputStream inputStream, TempFileCacheDownloadable.Content content, String pwd) {
        CertInfo certInfo = new CertInfo();
        try {
            // The expiry is a fixed value set before any reading and is never taken from the
            // certificate content.
            certInfo.setExpireTime(LocalDateTime.of(2099, 12, 30, 23, 59, 59));

            if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(pwd)) {
                certInfo.setCertPassword(pwd);
            }

            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // The buffer size comes from the cached content length. A shorter stream makes
            // readFully throw EOFException, which leaves the expiry and password set but the file
            // content empty.
            byte[] bytes = new byte[content.getLength()];
            // Reads exactly content.getLength() bytes, blocking until all have arrived.
            dataInputStream.readFully(bytes);
            // Base64 output is ASCII, so the platform default charset used by this String
            // constructor does not change the text.
            String result = new String(com.icbc.bcprov.org.bouncycastle.util.encoders.Base64.encode(bytes));
            certInfo.setFileContent(result);

        } catch (Exception e) {
            logger.error("证书解析失败:{}", e.getMessage());
        }
        return certInfo;
    }

}
