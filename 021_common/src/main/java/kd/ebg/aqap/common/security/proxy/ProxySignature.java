package kd.ebg.aqap.common.security.proxy;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

/**
 * Signs with a private key and verifies with the matching public key (SHA-256 with the keys'
 * algorithm, RSA or EC); signatures travel as Base64 text.
 */
public class ProxySignature {

    private final PublicKey publicKey;
    private final PrivateKey privateKey;
    /**
     * Null until init() runs, so init must be called before sign or verify.
     */
    private String algorithm;

    public ProxySignature(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * For verifying only.
     */
    public ProxySignature(PublicKey publicKey) {
        this(publicKey, null);
    }

    /**
     * Picks the signature algorithm from the keys.
     */
    public void init() {
        // The private key decides when both keys are set. A verify-only instance takes the public
        // key's algorithm, and an instance with neither key fails here.
        String keyAlgorithm = (privateKey != null ? privateKey : publicKey).getAlgorithm();
        // The JCA signature name for EC keys is not "SHA256withEC", so EC is mapped on its own. An
        // "RSA" key gives "SHA256withRSA".
        this.algorithm = "EC".equalsIgnoreCase(keyAlgorithm) ? "SHA256withECDSA" : "SHA256with" + keyAlgorithm;
    }

    public String sign(byte[] content) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            // Needs the private key, so a verify-only instance cannot sign; any failure surfaces
            // as ProxyException.
            signature.initSign(privateKey);
            signature.update(content);
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new ProxyException("sign failed", e);
        }
    }

    /**
     * False for a signature that does not match or cannot be read.
     */
    public boolean verify(String sign, byte[] content) {
        try {
            Signature signature = Signature.getInstance(algorithm);
            signature.initVerify(publicKey);
            signature.update(content);
            // Text that is not Base64 makes the decoder throw IllegalArgumentException, which is
            // caught below, so bad input yields false.
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
