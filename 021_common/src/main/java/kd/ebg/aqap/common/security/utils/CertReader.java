/*
 * Loads a key store from a stream, then gives out the public key from one alias's certificate and
 * the private key stored under that alias. initKeyStore must run first, because it reads and
 * closes the stream, settles the alias and keeps the store that both getters read. Calling a
 * getter before it ends in a NullPointerException.
 */
package kd.ebg.aqap.common.security.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Reads a key and its certificate from a key store file (JKS, PKCS12). An empty alias takes the
 * first entry of the store.
 */
public class CertReader {

    /**
     * Shared by every reader and read only inside initKeyStore, so setKeyStoreType changes the
     * type for any reader initialised after the call.
     */
    private static String keyStoreType = KeyStore.getDefaultType();

    private final InputStream in;
    private final String password;
    private String alias;
    private KeyStore keyStore;

    public CertReader(InputStream in, String password, String alias) {
        this.in = in;
        this.password = password;
        this.alias = alias;
    }

    public static void setKeyStoreType(String type) {
        keyStoreType = type;
    }

    public void initKeyStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(keyStoreType);
        try {
            // The stream is closed in finally whether or not load succeeds, so each reader can be
            // initialised only once.
            store.load(in, password == null ? null : password.toCharArray());
        } finally {
            in.close();
        }
        if (alias == null || alias.isEmpty()) {
            Enumeration<String> aliases = store.aliases();
            // With no entries in the store the alias stays null.
            alias = aliases.hasMoreElements() ? aliases.nextElement() : null;
        }
        this.keyStore = store;
    }

    public PublicKey getPublicKey() throws GeneralSecurityException {
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate == null) {
            throw new GeneralSecurityException("no certificate under alias " + alias);
        }
        return certificate.getPublicKey();
    }

    public PrivateKey getPrivateKey() throws GeneralSecurityException {
        // KeyStore.getKey gives null when the alias holds no key, so this can return null where
        // getPublicKey throws; the store password also unlocks the key.
        return (PrivateKey) keyStore.getKey(alias, password == null ? null : password.toCharArray());
    }
}
