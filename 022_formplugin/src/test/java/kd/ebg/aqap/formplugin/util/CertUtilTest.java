/*
 * Tests CertUtil against a certificate built in memory. A fresh RSA key pair is self-signed with a
 * fixed expiry, then read back both as a plain X.509 certificate and wrapped in a PKCS12 key
 * store. The parsed subject, keys, password and expiry are compared with what went in.
 */
package kd.ebg.aqap.formplugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Test;

import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.egf.common.model.tenant.TenantAuth;

public class CertUtilTest {

    /**
     * The expiry written into the test certificate and expected back from every parse. It is
     * compared with LocalDateTime equality, so parsing must convert it back in the system zone
     * used to write it.
     */
    private static final LocalDateTime EXPIRE = LocalDateTime.of(2030, 6, 30, 12, 0, 0);

    /** The subject, public key and expiry of a certificate, and a key store's expiry and key. */
    @Test
    public void readsCertificateAndKeyStore() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // The subject doubles as issuer, and its CN and O parts are what the first assertions read
        // back.
        byte[] der = selfSigned(keys, "CN=Example Treasury,O=Example Co,C=CN");

        TenantAuth auth = CertUtil.parse(new ByteArrayInputStream(der));
        assertEquals("Example Treasury", auth.getCommonName());
        assertEquals("Example Co", auth.getOrganization());
        assertEquals(EXPIRE, auth.getExpireTime());
        assertEquals(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), auth.getPublicKey());

        // The same certificate is read for two bank versions. With one, the Base64 public key
        // becomes the file content; with the other, the content stays null. In both cases, an
        // empty or null password still lets the plain certificate be read.
        CertInfo cer = CertUtil.getCertExpireTimeInfo(new ByteArrayInputStream(der), "", "bank.cer", "GDB_OPA");
        assertEquals(EXPIRE, cer.getExpireTime());
        assertEquals(auth.getPublicKey(), cer.getFileContent());
        CertInfo other = CertUtil.getCertExpireTimeInfo(new ByteArrayInputStream(der), null, "bank.cer", "ALIPAY_CMP");
        assertEquals(EXPIRE, other.getExpireTime());
        assertNull(other.getFileContent());

        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with two nulls creates an empty store, which a KeyStore needs before entries can
        // be set.
        store.load(null, null);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        // The private key is stored with a one-certificate chain, and the same password protects
        // both the entry and the store below.
        store.setKeyEntry("client", keys.getPrivate(), "secret".toCharArray(), new Certificate[]{cert});
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        store.store(pfx, "secret".toCharArray());
        CertInfo key = CertUtil.getCertExpireTimeInfo(new ByteArrayInputStream(pfx.toByteArray()), "secret", "client.pfx", "GDB_OPA");
        assertEquals(EXPIRE, key.getExpireTime());
        assertEquals("secret", key.getCertPassword());
        assertEquals(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), key.getFileContent());
        // A wrong store password gives null rather than an exception.
        assertNull(CertUtil.getCertExpireTimeInfo(new ByteArrayInputStream(pfx.toByteArray()), "wrong", "client.pfx", "GDB_OPA"));
    }

    /**
     * Assembles the DER by hand. The to-be-signed part is generated and signed with the pair's own
     * private key. It is then wrapped in the sequence of that part, the algorithm and the
     * signature bits, which is the X.509 Certificate structure.
     */
    private static byte[] selfSigned(KeyPair keys, String subject) throws Exception {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        tbs.setIssuer(new X500Name(subject));
        tbs.setSubject(new X500Name(subject));
        // Starts one day (86400000 ms) before now, so the certificate is already valid when it is
        // parsed.
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(Date.from(EXPIRE.atZone(ZoneId.systemDefault()).toInstant())));
        // The algorithm inside the signed part must match the one added to the outer sequence
        // below.
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(certificate.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certificate);
        v.add(algorithm);
        v.add(new DERBitString(signature.sign()));
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }
}
