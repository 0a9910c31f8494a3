/*
 * Performs SM2 key generation, public-key encryption and signing on the sm2p256v1 curve with
 * Bouncy Castle. Keys travel as raw byte arrays: a 32-byte big-endian private scalar and a 64-byte
 * x||y public point, with encrypt also taking a point that already carries its prefix byte. Each
 * method builds domain parameters from the shared curve constant and uses a fresh SecureRandom.
 * The raw engine ciphertext from encrypt is passed to encodeSM2CipherToDER, which splits it and
 * re-encodes it as an ASN.1 DER sequence.
 */
package kd.ebg.aqap.common.utils.gdbopa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECConstants;

public class SM2Util {
    //获取SM2曲线参数
    private static final X9ECParameters sm2p256v1 = GMNamedCurves.getByName("sm2p256v1");
    //默认userID
    private static final byte[] defaultUserID = "1234567812345678".getBytes();

    /**
     * 公钥加密
     *
     * @param publicKey 公钥
     * @param data      明文数据
     * @return 密文
     */
    public static byte[] encrypt(byte[] publicKey, byte[] data) throws InvalidCipherTextException, IOException {
        // A 64-byte key is raw x||y; the 0x04 prefix marks it as an uncompressed point so
        // decodePoint accepts it, while other lengths pass through and must already be an encoded
        // point.
        if (publicKey.length == 64) {
            byte[] tmp = new byte[65];
            System.arraycopy(publicKey, 0, tmp, 1, publicKey.length);
            tmp[0] = 0x04;
            publicKey = tmp;
        }

        //生成SM2域参数
        ECDomainParameters parameters = new ECDomainParameters(sm2p256v1.getCurve(), sm2p256v1.getG(),
                sm2p256v1.getN());
        ECPublicKeyParameters pubKeyParameters = new ECPublicKeyParameters(
                sm2p256v1.getCurve().decodePoint(publicKey), parameters);

        //获取一个椭圆曲线类型的加密引擎
        SM2Engine engine = new SM2Engine();
        // The random source makes each encryption use a fresh ephemeral value, so the same data
        // encrypts differently each time.
        ParametersWithRandom pwr = new ParametersWithRandom(pubKeyParameters, new SecureRandom());
        //使用引擎初始化密钥和模式
        engine.init(true, pwr);
        //传入加密字节数组
        byte[] cipher = engine.processBlock(data, 0, data.length);
        //将C1||C2||C3形式密文改为C1||C3||C2
        return encodeSM2CipherToDER(cipher);
    }

    /**
     * Splits the raw 0x04||x||y||C2||C3 ciphertext and builds SEQUENCE {INTEGER x, INTEGER y,
     * OCTET STRING C3, OCTET STRING C2}; it assumes an uncompressed C1 and a 32-byte C3.
     */
    public static byte[] encodeSM2CipherToDER(byte[] cipher) throws IOException {
        int startPos = 1;//去掉第一个字节的特征值04
        // A 256-bit field gives (256 + 7) / 8 = 32 bytes per coordinate.
        int curveLength = (SM2Util.sm2p256v1.getCurve().getFieldSize() + 7) / 8;
        int digestLength = 32;//C3是HASH值
        byte[] c1x = new byte[curveLength];
        System.arraycopy(cipher, startPos, c1x, 0, c1x.length);
        startPos += c1x.length;
        byte[] c1y = new byte[curveLength];
        System.arraycopy(cipher, startPos, c1y, 0, c1y.length);
        startPos += c1y.length;
        // C2 is whatever remains after the prefix, both coordinates and the digest: a 100-byte
        // cipher gives 100 - 32 - 32 - 1 - 32 = 3 bytes, the plaintext length.
        byte[] c2 = new byte[cipher.length - c1x.length - c1y.length - 1 - digestLength];
        System.arraycopy(cipher, startPos, c2, 0, c2.length);
        startPos += c2.length;
        byte[] c3 = new byte[digestLength];
        System.arraycopy(cipher, startPos, c3, 0, c3.length);

        ASN1Encodable[] arr = new ASN1Encodable[4];
        // Signum 1 reads each coordinate as unsigned, so a set top bit does not make it negative.
        arr[0] = new ASN1Integer(new BigInteger(1, c1x));
        if(new BigInteger(1, c1x).toByteArray().length < 32){
            System.out.println("" );
        }
        arr[1] = new ASN1Integer(new BigInteger(1, c1y));
        arr[2] = new DEROctetString(c3);
        arr[3] = new DEROctetString(c2);
        DERSequence ds = new DERSequence(arr);
        return ds.getEncoded(ASN1Encoding.DER);
    }

    /**
     * 生成公私钥对
     *
     * @return
     */
    public static SM2KeyPair generateKeyPair() {
        //生成SM2域参数
        ECDomainParameters parameters = new ECDomainParameters(sm2p256v1.getCurve(), sm2p256v1.getG(),
                sm2p256v1.getN());
        KeyGenerationParameters kgp = new ECKeyGenerationParameters(parameters, new SecureRandom());
        ECKeyPairGenerator ecKeyPairGenerator = new ECKeyPairGenerator();
        ecKeyPairGenerator.init(kgp);
        ECPrivateKeyParameters ecpriv = null;
        ECPublicKeyParameters ecpub = null;
        // Repeats generation until the private scalar d is nonzero, positive and below the curve
        // order n.
        do {
            AsymmetricCipherKeyPair keypair = ecKeyPairGenerator.generateKeyPair();
            ecpriv = (ECPrivateKeyParameters) keypair.getPrivate();
            ecpub = (ECPublicKeyParameters) keypair.getPublic();
        } while (ecpriv == null || ecpriv.getD().equals(ECConstants.ZERO) || ecpriv.getD().compareTo(
                SM2Util.sm2p256v1.getN()) >= 0 || ecpriv.getD().signum() <= 0);
        // Each value is fixed to 32 bytes, and x and y are joined into a 64-byte x||y with no 0x04
        // prefix, the form encrypt pads back out.
        byte[] privKey = formartBigNum(ecpriv.getD(), 32);
        byte[] pubxKey = formartBigNum(ecpub.getQ().getAffineXCoord().toBigInteger(), 32);
        byte[] pubyKey = formartBigNum(ecpub.getQ().getAffineYCoord().toBigInteger(), 32);
        byte[] pubKey = new byte[64];
        System.arraycopy(pubxKey, 0, pubKey, 0, pubxKey.length);
        System.arraycopy(pubyKey, 0, pubKey, pubxKey.length, pubyKey.length);
        return new SM2KeyPair(privKey, pubKey);
    }

    /**
     * 转换BigNum bytes
     *
     * @param bg
     * @param needLength
     * @return
     */
    private static byte[] formartBigNum(BigInteger bg, int needLength) {
        // Fits the big-endian two's-complement bytes to needLength: a 256-bit value with the top
        // bit set gives 33 bytes, and the leading sign byte is dropped by copying the last 32; a
        // 31-byte value is right-aligned, leaving tmp[0] zero.
        byte[] tmp = new byte[needLength];

        byte[] bgByte = bg.toByteArray();

        if (bgByte == null) {
            return null;
        }

        if (bgByte.length > needLength) {
            System.arraycopy(bgByte, bgByte.length - needLength, tmp, 0, needLength);
        } else if (bgByte.length == needLength) {
            // When the length already matches, the BigInteger's own array is returned instead of
            // the zeroed buffer.
            tmp = bgByte;
        } else {
            System.arraycopy(bgByte, 0, tmp, needLength - bgByte.length, bgByte.length);
        }
        return tmp;
    }

    /**
     * 数字签名
     *
     * @param privateKey 私钥
     * @param sourceData 明文
     * @return 签名
     */
    public static byte[] sign(byte[] privateKey, byte[] sourceData) throws CryptoException {
        // Delegates with the built-in default signer ID.
        return sign(defaultUserID, privateKey, sourceData);
    }

    /**
     * 数字签名
     *
     * @param userId     签名者id
     * @param privateKey 私钥
     * @param sourceData 原文
     * @return 签名
     */
    public static byte[] sign(byte[] userId, byte[] privateKey, byte[] sourceData) throws CryptoException {
        ECDomainParameters parameters = new ECDomainParameters(sm2p256v1.getCurve(), sm2p256v1.getG(),
                sm2p256v1.getN());
        // The key bytes are read as an unsigned big-endian scalar, so a leading byte of 0x80 or
        // above stays positive.
        ECPrivateKeyParameters priKeyParameters = new ECPrivateKeyParameters(new BigInteger(1, privateKey),
                parameters);
        SM2Signer signer = new SM2Signer();
        CipherParameters param = null;
        ParametersWithRandom pwr = new ParametersWithRandom(priKeyParameters, new SecureRandom());
        // A null userId skips ParametersWithID and leaves the choice of ID to SM2Signer itself.
        if (userId != null) {
            param = new ParametersWithID(pwr, userId);
        } else {
            param = pwr;
        }
        signer.init(true, param);
        signer.update(sourceData, 0, sourceData.length);
        return signer.generateSignature();
    }
}
