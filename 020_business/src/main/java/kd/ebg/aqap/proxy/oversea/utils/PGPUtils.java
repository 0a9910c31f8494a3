/*
 * encrypt wraps a file into one signed, public-key encrypted OpenPGP message, and decrypt unwraps
 * such a message back to its literal bytes. Both read key files afresh on each call through
 * keyStream, which uses the bank login and customer of the current request context, so that
 * context must be set first; privateKey unlocks any customer key with one configured password.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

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
 * OpenPGP of the overseas file exchange, with the keys uploaded to the current bank login: files going
 * to the bank are signed with the customer's private key and encrypted to the bank's public key
 * ("bank_pgp_public_key"); files from the bank are decrypted with the customer's private key
 * ("custom_pgp_private_key", its password in "custom_pgp_private_key_ciper").
 */
public class PGPUtils {

    private PGPUtils() {
    }

    public static byte[] encrypt(byte[] data, String fileName) throws IOException, PGPException {
        // Takes the first encryption-capable key in ring order across all rings; the null check
        // keeps that first one and ignores later ones.
        PGPPublicKey bankKey = null;
        for (PGPPublicKeyRing ring : new PGPPublicKeyRingCollection(keyStream("bank_pgp_public_key"), new BcKeyFingerprintCalculator())) {
            for (PGPPublicKey key : ring) {
                if (bankKey == null && key.isEncryptionKey()) {
                    bankKey = key;
                }
            }
        }
        if (bankKey == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行PGP公钥中没有加密密钥。", "PGPUtils_0", "ebg-aqap-business"));
        }
        // Signs with the master key of the first ring in the customer's key file; a file with no
        // rings makes next() throw NoSuchElementException.
        PGPSecretKey signKey = secretKeys().getKeyRings().next().getSecretKey();
        PGPSignatureGenerator signer = new PGPSignatureGenerator(
                new BcPGPContentSignerBuilder(signKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256));
        signer.init(PGPSignature.BINARY_DOCUMENT, privateKey(signKey));
        // Content is AES-256 encrypted with a modification-detection packet, which decrypt checks
        // through verify(); the session key is wrapped for the chosen bank key only.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(
                SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(bankKey));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With a buffer the packet is written in partial-length chunks, so total size need not be
        // known; closing it finishes the packet before out is read.
        try (OutputStream encrypted = generator.open(out, new byte[4096])) {
            // The one-pass header must precede the literal packet and the signature must follow
            // it, so a reader can hash the content while streaming it.
            signer.generateOnePassVersion(false).encode(encrypted);
            // Binary literal packet with file name, exact length and current time, closed before
            // the signature is written.
            try (OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, fileName, data.length, new Date())) {
                literal.write(data);
            }
            // The signature covers exactly the bytes written as literal data; nothing is
            // compressed and the output is binary, not ASCII-armored.
            signer.update(data);
            signer.generate().encode(encrypted);
        }
        return out.toByteArray();
    }

    public static byte[] decrypt(byte[] message) throws IOException, PGPException {
        PGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(message)));
        Object object = factory.nextObject();
        // The first object may be a marker or other leading packet, so one more object is read; a
        // second non-list object fails the cast.
        PGPEncryptedDataList list = (PGPEncryptedDataList) (object instanceof PGPEncryptedDataList ? object : factory.nextObject());
        PGPSecretKeyRingCollection keys = secretKeys();
        for (PGPEncryptedData encryptedData : list) {
            PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) encryptedData;
            // Recipients whose key ID is not among the customer's keys are skipped; when none
            // match, the loop ends in the service exception below.
            PGPSecretKey key = keys.getSecretKey(data.getKeyID());
            if (key == null) {
                continue;
            }
            PGPObjectFactory plain = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey(key))));
            Object part = plain.nextObject();
            // Walks packets until the literal data: compressed data switches the factory to its
            // inner stream, and any other packet, such as a one-pass signature, is passed over.
            while (part != null && !(part instanceof PGPLiteralData)) {
                if (part instanceof PGPCompressedData) {
                    plain = new BcPGPObjectFactory(((PGPCompressedData) part).getDataStream());
                }
                part = plain.nextObject();
            }
            if (part == null) {
                break;
            }
            byte[] content = Streams.readAll(((PGPLiteralData) part).getInputStream());
            // verify() runs only after the whole content has been read, as the integrity check
            // covers the full stream; data without an integrity packet is returned without it.
            if (data.isIntegrityProtected() && !data.verify()) {
                throw new PGPException("integrity check failed");
            }
            return content;
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件不是用客户PGP公钥加密的，无法解密。", "PGPUtils_1", "ebg-aqap-business"));
    }

    private static PGPSecretKeyRingCollection secretKeys() throws IOException, PGPException {
        return new PGPSecretKeyRingCollection(keyStream("custom_pgp_private_key"), new BcKeyFingerprintCalculator());
    }

    private static PGPPrivateKey privateKey(PGPSecretKey key) throws PGPException {
        // A null password becomes an empty one, so an unprotected key can still be extracted; the
        // same password is used for every customer key.
        String password = RequestContextUtils.getBankParameterValue("custom_pgp_private_key_ciper");
        return key.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
                .build(password == null ? new char[0] : password.toCharArray()));
    }

    /**
     * The key file uploaded to the current bank login under the key, as stored certificates are read.
     */
    private static InputStream keyStream(String configKey) throws IOException {
        // The record is chosen by config key, bank login ID and customer ID from the request
        // context; when none exists, the service exception names the config key.
        CertInfo certInfo = SpringContextUtil.getBean(UserCertRepository.class).findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(
                configKey, RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getRequestContext().getCustomID());
        if (certInfo == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到PGP密钥%s，请先在前置机配置页面上传。",
                    "PGPUtils_2", "ebg-aqap-business"), configKey));
        }
        CipherInfo cipherInfo = SpringContextUtil.getBean(AESCipherSecurity.class).getCipherInfo(certInfo.getFileContent());
        // Version 0 content goes through the JDK's strict Base64 decoder, other versions through
        // commons-codec, which skips characters outside the Base64 alphabet.
        byte[] stored = cipherInfo.getCipherVersion() == 0 ? Base64.getDecoder().decode(cipherInfo.getCipherData())
                : org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData());
        byte[] content = DesUtil.decryptProxyCert(stored, certInfo.getCustomID(), cipherInfo.getCipherVersion(), certInfo.getCertID());
        return PGPUtil.getDecoderStream(new ByteArrayInputStream(content));
    }
}
