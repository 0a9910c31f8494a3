// Stand-in for a host-to-host bank's OpenPGP file encryption (BouncyCastle): the bank decrypts the
// files it receives with its private key, checks the customer's signature when there is one, and
// encrypts the files it writes to the customer's public key.
package stubs.bank.h2h;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.bouncycastle.util.io.Streams;

/**
 * The bank's unprotected secret key and the customer's public key, armored key files beside this
 * class.
 */
public class Pgp {

    private final PGPSecretKey bankKey;
    private final PGPPublicKey customerKey;

    public Pgp(String bankSecretKeyFile, String customerPublicKeyFile) {
        try (InputStream bank = PGPUtil.getDecoderStream(Pgp.class.getResourceAsStream(bankSecretKeyFile));
             InputStream customer = PGPUtil.getDecoderStream(Pgp.class.getResourceAsStream(customerPublicKeyFile))) {
            bankKey = new PGPSecretKeyRing(bank, new BcKeyFingerprintCalculator()).getSecretKey();
            customerKey = new PGPPublicKeyRing(customer, new BcKeyFingerprintCalculator()).getPublicKey();
        } catch (IOException | PGPException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] decrypt(byte[] message) throws IOException, PGPException {
        PGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(message)));
        Object object = factory.nextObject();
        PGPEncryptedDataList list = (PGPEncryptedDataList) (object instanceof PGPEncryptedDataList ? object : factory.nextObject());
        PGPPublicKeyEncryptedData data = (PGPPublicKeyEncryptedData) list.get(0);
        if (data.getKeyID() != bankKey.getKeyID()) {
            throw new PGPException("not encrypted to the bank's key");
        }
        PGPObjectFactory plain = new BcPGPObjectFactory(data.getDataStream(new BcPublicKeyDataDecryptorFactory(
                bankKey.extractPrivateKey(null))));
        PGPOnePassSignature signature = null;
        byte[] content = null;
        for (Object part = plain.nextObject(); part != null; part = plain.nextObject()) {
            if (part instanceof PGPOnePassSignatureList) {
                signature = ((PGPOnePassSignatureList) part).get(0);
                signature.init(new BcPGPContentVerifierBuilderProvider(), customerKey);
            } else if (part instanceof PGPLiteralData) {
                content = Streams.readAll(((PGPLiteralData) part).getInputStream());
            } else if (part instanceof PGPSignatureList && signature != null) {
                signature.update(content);
                if (!signature.verify(((PGPSignatureList) part).get(0))) {
                    throw new PGPException("bad signature");
                }
            }
        }
        if (content == null || !data.verify()) {
            throw new PGPException("no content or integrity check failed");
        }
        return content;
    }

    public byte[] encrypt(byte[] data, String fileName) throws IOException, PGPException {
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(
                SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
        generator.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(customerKey));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream encrypted = generator.open(out, new byte[4096]);
             OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, fileName, data.length, new Date())) {
            literal.write(data);
        }
        return out.toByteArray();
    }
}
