// Stand-in for the gateway framework's cipher service for stored secrets. A stored value reads
// "<version>:<Base64 payload>"; version 1 payloads are AES-GCM under the default key (see AESUtil).
package kd.ebg.egf.common.framework.security.manage;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.stereotype.Component;

import kd.ebg.egf.common.utils.AESUtil;

@Component
public class AESCipherSecurity {
    private static final int CURRENT_VERSION = 1;

    public String encrypt(byte[] plain) {
        return CURRENT_VERSION + ":" + Base64.getEncoder().encodeToString(AESUtil.encryptWithDefaultKey(plain));
    }

    public String decrypt(String stored) {
        CipherInfo info = getCipherInfo(stored);
        byte[] data = Base64.getDecoder().decode(info.getCipherData());
        return new String(AESUtil.decryptWithDefaultKey(data), StandardCharsets.UTF_8);
    }

    /**
     * Splits a stored value into version and payload; a value without a version is version 0.
     */
    public CipherInfo getCipherInfo(String stored) {
        CipherInfo info = new CipherInfo();
        int colon = stored.indexOf(':');
        if (colon > 0 && stored.substring(0, colon).matches("\\d+")) {
            info.setCipherVersion(Integer.parseInt(stored.substring(0, colon)));
            info.setCipherData(stored.substring(colon + 1));
        } else {
            info.setCipherData(stored);
        }
        return info;
    }
}
