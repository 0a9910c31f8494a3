/*
 * Loads two key texts stored as user certificates for the current request. The merchant private
 * key is stored under "customer_pri_key" and the open platform public key under "open_pub_key".
 * Both are looked up by the bank login ID and customer ID from the request context, so a context
 * must be set first. Each stored content is unwrapped by AESCipherSecurity, Base64-decoded and
 * then decrypted by DesUtil.decryptProxyCert before being turned into a string. A missing
 * certificate throws a service exception that asks for the key to be configured.
 */
package kd.ebg.aqap.banks.nbb.opa.services.utils;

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
import kd.ebg.egf.common.utils.string.StringUtils;

public class KeyStoreUtil {

    public static String getCustomerPK() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        // Arguments are the certificate type key, then the bank login ID and customer ID taken
        // from the current request context.
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                "customer_pri_key",
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取商户私钥失败，请先到前置机配置页面配置私钥。", "KeyStoreUtil_0", "ebg-aqap-banks-nbb-opa", new Object[0]));
        } else {
            CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
            // Decryption uses the certificate's own customer ID and cert ID plus the cipher
            // version read from the stored content.
            byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),
                    certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
            return getKey(fileContent);
        }
    }

    public static String getPubKey() {
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        CertInfo certInfo = userCertRepository.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                "open_pub_key",
                RequestContextUtils.getRequestContext().getBankLoginID(),
                RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取开放平台公钥失败，请先到前置机配置页面配置公钥。", "KeyStoreUtil_1", "ebg-aqap-banks-nbb-opa", new Object[0]));
        } else {
            CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
            // Same unwrap and decrypt steps as the private key; only the certificate type key
            // differs.
            byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(),
                    certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
            return getKey(fileContent);
        }
    }

    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo cipherInfo = security.getCipherInfo(data);
        // Version 0 is decoded with the strict java.util.Base64 decoder. Other versions use
        // commons-codec, which skips characters outside the Base64 alphabet instead of failing.
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        } else {
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    private static String getKey(byte[] fileContent) {
        // The decrypted bytes become the key text through StringUtils.byteToString, so its
        // character decoding applies.
        return StringUtils.byteToString(fileContent);
    }
}
