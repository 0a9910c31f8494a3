/*
 * Generates an SM2 key pair as hex strings and stores both keys, AES-encrypted, as bank login
 * certificate records. getSMKey returns a two-entry map under the keys "publicKey" and
 * "privateKey". saveBankLoginCert takes those two strings and loads the existing records for the
 * bank login and custom ID. It matches those records on their bank_config_id field, then adds or
 * updates one record per key. encryptCert is the shared step that turns each key string into its
 * stored form, using the AES cipher bean from the Spring context.
 */
package kd.ebg.aqap.common.utils.gdbopa;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.log.EBGLogger;

public class GDBOpaSMUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GDBOpaSMUtil.class);

    /**
     * The public key is 64 bytes (x then y, 32 each), so its hex is 128 uppercase characters; the
     * 32-byte private key becomes 64 characters.
     */
    public static Map<String, String> getSMKey() {
        SM2KeyPair pair = SM2Util.generateKeyPair();
        String publicKey = Hex.encode(pair.getPubKey());
        String privateKey = Hex.encode(pair.getPriKey());
        Map<String, String> result = new HashMap<>(2);
        result.put("publicKey", publicKey);
        result.put("privateKey", privateKey);
        return result;
    }

    public static void saveBankLoginCert(String publicKey, String privateKey, String bankVersionID, String bankLoginID, String customID) {
        // Source and type are stored as the decimal text of their enum codes.
        String source = CertSource.SYSTEM.getSource() + "";
        String certType = CertTypeEnum.PLATEFORM.getType() + "";
        UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
        DynamicObject[] dynamicObjects = userCertRepository.getBankLoginCerDatas(bankLoginID, customID);
        DynamicObject privateDynamicObject = null;
        DynamicObject publicDynamicObject = null;
        // A null or empty lookup leaves both holders null, so both keys are added as new records;
        // if several records share a config id, the last one in the array is the one updated.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                if (OPAMetaDataTemplate.PublicKey.equalsIgnoreCase(dynamicObject.getString("bank_config_id"))) {
                    publicDynamicObject = dynamicObject;
                } else if (OPAMetaDataTemplate.PrivateKey.equalsIgnoreCase(dynamicObject.getString("bank_config_id"))) {
                    privateDynamicObject = dynamicObject;
                }
            }
        }

        // The private key is written before the public key, and each write encrypts its own value,
        // so an encryption failure on the private key throws before the public record is touched.
        if (privateDynamicObject == null) {
            userCertRepository.addBankLoginCert(OPAMetaDataTemplate.PrivateKey, ResManager.loadKDString("客户私钥文件", "GDBOpaSMUtil_0", "ebg-aqap-common"),
                bankVersionID, bankLoginID, customID, encryptCert(privateKey), "", source, certType);
        } else {
            userCertRepository.updateBankLoginCert(privateDynamicObject, OPAMetaDataTemplate.PrivateKey, ResManager.loadKDString("客户私钥文件", "GDBOpaSMUtil_0", "ebg-aqap-common"),
                bankVersionID, bankLoginID, customID, encryptCert(privateKey), "", source, certType);
        }

        if (publicDynamicObject == null) {
            userCertRepository.addBankLoginCert(OPAMetaDataTemplate.PublicKey, ResManager.loadKDString("客户公钥文件", "GDBOpaSMUtil_1", "ebg-aqap-common"),
                bankVersionID, bankLoginID, customID, encryptCert(publicKey), "", source, certType);
        } else {
            userCertRepository.updateBankLoginCert(publicDynamicObject, OPAMetaDataTemplate.PublicKey, ResManager.loadKDString("客户公钥文件", "GDBOpaSMUtil_1", "ebg-aqap-common"),
                bankVersionID, bankLoginID, customID, encryptCert(publicKey), "", source, certType);
        }
    }

    /**
     * The string is turned into bytes with the platform default charset; any exception from the
     * cipher is logged by its message and rethrown as a service exception, so callers get either
     * ciphertext or an exception.
     */
    static String encryptCert(String certValue) {
        AESCipherSecurity cipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
        byte[] byteArray = certValue.getBytes();
        try {
            return cipherSecurity.encrypt(byteArray);
        } catch (Exception e) {
            logger.error("密钥加密存库异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("密钥加密存库异常。","GDBOpaSMUtil_2", "ebg-aqap-common"));
        }
    }
}
