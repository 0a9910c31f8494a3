/*
 * Signs a payment with keys kept in the memory store as AES-encrypted, Base64-encoded JKS files.
 * It checks that changing the amount or the payee account breaks the signature. One RSA key pair
 * and a self-signed certificate feed both stores: the signing store holds the key entry, and the
 * verifying store holds only the certificate.
 */
package kd.ebg.aqap.common.security.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import kd.bos.orm.store.MemoryStore;
import kd.ebg.aqap.common.framework.utils.PaymentSigner;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;

public class PaySignatureTest {

    @After
    public void clearStore() {
        MemoryStore.clear();
    }

    /**
     * Builds an in-memory JKS with store password "secret", which is also the key password, and
     * returns it as Base64 text. withKey chooses between a private key entry under alias "server"
     * with the certificate as its chain and a certificate entry under alias "pay".
     */
    private static String keyStore(KeyPair pair, X509Certificate cert, boolean withKey) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        // load(null, null) creates an empty store instead of reading one.
        store.load(null, null);
        if (withKey) {
            store.setKeyEntry("server", pair.getPrivate(), "secret".toCharArray(), new Certificate[]{cert});
        } else {
            store.setCertificateEntry("pay", cert);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "secret".toCharArray());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The keys are read from the stored pay_sign.jks / pay_unsign.jks; a changed payment fails. */
    @Test
    public void aSignedPaymentVerifiesUntilItIsChanged() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Self-signed: issuer and subject are the same name, and the certificate is signed with
        // the pair's own private key.
        X509V3CertificateGenerator certs = new X509V3CertificateGenerator();
        certs.setSerialNumber(BigInteger.ONE);
        certs.setIssuerDN(new X500Principal("CN=pay"));
        certs.setSubjectDN(new X500Principal("CN=pay"));
        certs.setNotBefore(new Date());
        // Valid from now for 86400000 ms, that is 24 hours.
        certs.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certs.setPublicKey(pair.getPublic());
        certs.setSignatureAlgorithm("SHA256withRSA");
        X509Certificate cert = certs.generate(pair.getPrivate());

        AESCipherSecurity aes = new AESCipherSecurity();
        // The password and each Base64 key store are AES-encrypted before they go into
        // aqap_bd_cert, as bank_config_value and bank_config_value_tag respectively.
        String password = aes.encrypt("secret".getBytes(StandardCharsets.UTF_8));
        String data = "{\"aqap_bd_cert\":["
                + "{\"id\":1,\"file_name\":\"pay_sign.jks\",\"bank_config_id\":\"private_key\",\"bank_config_value\":\"" + password
                + "\",\"bank_config_value_tag\":\"" + aes.encrypt(keyStore(pair, cert, true).getBytes(StandardCharsets.UTF_8)) + "\"},"
                + "{\"id\":2,\"file_name\":\"pay_unsign.jks\",\"bank_config_id\":\"public_key\",\"bank_config_value\":\"" + password
                + "\",\"bank_config_value_tag\":\"" + aes.encrypt(keyStore(pair, cert, false).getBytes(StandardCharsets.UTF_8)) + "\"}]}";
        MemoryStore.load(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));

        // The context holds SpringContextUtil and an AESCipherSecurity bean, so static
        // SpringContextUtil.getBean lookups find a cipher while the test runs. try-with-resources
        // closes the context at the end.
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext(SpringContextUtil.class, AESCipherSecurity.class)) {
            PaymentInfo payment = new PaymentInfo();
            payment.setId("P1");
            payment.setAccNo("6222");
            payment.setIncomeAccNo("6333");
            payment.setIncomeAccName("收款人");
            payment.setAmount(new BigDecimal("100.00"));
            payment.setDetailSeqID("D1");
            PaymentSigner signer = new PaymentSigner(null);
            String hash = signer.sign(payment);

            assertTrue(signer.validate(payment, hash));
            payment.setAmount(new BigDecimal("100.01"));
            // One cent more on the amount is enough to fail verification.
            assertFalse(signer.validate(payment, hash));
            // The amount is restored first, so only the payee account differs in the next check.
            payment.setAmount(new BigDecimal("100.00"));
            payment.setIncomeAccNo("6334");
            assertFalse(signer.validate(payment, hash));
            // A Base64 text that is not a valid signature is expected to give false rather than an
            // exception.
            assertFalse(PaySignature.getInstance().verify("bm90IGEgc2lnbmF0dXJl", "anything"));
        }
    }
}
