// Stand-in for the gateway framework's AES utilities: AES-GCM, text keys hashed to 256 bits. The
// default key comes from the system property "ebg.cipher.key"; without it a random key is made at
// start, so values encrypted in one run are readable in that run only.
package kd.ebg.egf.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class AESUtil {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] DEFAULT_KEY = defaultKey();

    private AESUtil() {
    }

    private static byte[] defaultKey() {
        String configured = System.getProperty("ebg.cipher.key");
        if (configured != null && !configured.isEmpty()) {
            return sha256(configured);
        }
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    /**
     * The text encrypted with the default key, as Base64 of IV and cipher text.
     */
    public static String encrypt(String plain) {
        return Base64.getEncoder().encodeToString(encryptBytes(plain.getBytes(StandardCharsets.UTF_8), DEFAULT_KEY));
    }

    /**
     * Decrypts a value made by {@link #encrypt(String)}; an empty key means the default key.
     */
    public static String unencryptedDesEncrypt(String cipherText, String key) {
        byte[] keyBytes = key == null || key.isEmpty() ? DEFAULT_KEY : sha256(key);
        return new String(decryptBytes(Base64.getDecoder().decode(cipherText), keyBytes), StandardCharsets.UTF_8);
    }

    static byte[] encryptBytes(byte[] plain, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("加密失败。", "AESUtil_0", "ebg-egf-common", new Object[0]), e);
        }
    }

    static byte[] decryptBytes(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解密失败。", "AESUtil_1", "ebg-egf-common", new Object[0]), e);
        }
    }

    /**
     * Encrypts with the default key (used by the framework's cipher service).
     */
    public static byte[] encryptWithDefaultKey(byte[] plain) {
        return encryptBytes(plain, DEFAULT_KEY);
    }

    public static byte[] decryptWithDefaultKey(byte[] data) {
        return decryptBytes(data, DEFAULT_KEY);
    }
}
