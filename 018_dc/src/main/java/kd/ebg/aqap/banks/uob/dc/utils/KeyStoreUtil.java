/*
 * Loads the PKCS#12 certificates stored for the current bank login and customer, finding each by
 * its configuration key. getCertInfo looks up the stored record through the repository using the
 * request context. getKeyStore base64-decodes the record's encrypted content, decrypts it, and
 * opens the result with the stored password, which getPassword also returns by itself. A missing
 * record and a failed load both end in a service exception that names the key.
 */
package kd.ebg.aqap.banks.uob.dc.utils;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.util.Base64;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.utils.DesUtil;

/**
 * Reads the certificates uploaded to the current bank login (signing and SSL key stores, PKCS#12)
 * from the stored bank-login certificates of the login and customer.
 */
public class KeyStoreUtil {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private KeyStoreUtil() {
    }

    /**
     * The password of the key store uploaded under the key.
     */
    public static char[] getPassword(String configKey) {
        String password = getCertInfo(configKey).getCertPassword();
        // A null stored password becomes an empty array, which is the same rule getKeyStore
        // applies when it opens the store.
        return password == null ? new char[0] : password.toCharArray();
    }

    /**
     * The key store uploaded under the key, opened with its stored password.
     */
    public static KeyStore getKeyStore(String configKey) {
        CertInfo certInfo = getCertInfo(configKey);
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        // The stored file content yields the cipher version and the base64 cipher data that the
        // next steps decode.
        CipherInfo cipherInfo = security.getCipherInfo(certInfo.getFileContent());
        // Cipher version 0 is decoded with the JDK decoder, the others with commons-codec.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        // Decryption takes the customer id, the cipher version and the certificate id, all from
        // the same record.
        byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
                cipherInfo.getCipherVersion(), certInfo.getCertID());
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            String password = certInfo.getCertPassword();
            keyStore.load(new ByteArrayInputStream(fileContent), password == null ? new char[0] : password.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取证书%1$s失败：%2$s", "KeyStoreUtil_1", "ebg-aqap-banks-uob-dc"),
                    configKey, e.getMessage()), e);
        }
    }

    private static CertInfo getCertInfo(String configKey) {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // The configuration key is passed first, then the bank login id and customer id of the
        // current request context, so this lookup needs a request context to be set.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(configKey,
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());
        // No record for this login and customer means the certificate was never uploaded; the
        // error asks for it to be uploaded on the front-end configuration page.
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到证书%s，请先在前置机配置页面上传。", "KeyStoreUtil_0", "ebg-aqap-banks-uob-dc"), configKey));
        }
        return certInfo;
    }
}
