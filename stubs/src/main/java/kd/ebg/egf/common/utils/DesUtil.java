// Stand-in for the gateway framework's decryption of certificate files kept for a front-end proxy:
// triple DES, the key derived from the customer, the certificate and the cipher version.
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class DesUtil {
    private DesUtil() {
    }

    public static byte[] decryptProxyCert(byte[] data, String customID, int cipherVersion, String certID) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((customID + ":" + certID + ":" + cipherVersion).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("证书解密失败。", "DesUtil_0", "ebg-egf-common", new Object[0]), e);
        }
    }
}
