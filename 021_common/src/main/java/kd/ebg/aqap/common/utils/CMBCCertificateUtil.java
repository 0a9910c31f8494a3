/*
 * Fetches the CMBC_OPA platform certificate records from CertRepository and unwraps each one in
 * three steps: AES cipher info, a Base64 decode chosen by cipher version, and
 * DesUtil.decryptProxyCert. The plain text is written into a cmbcopa folder under the working
 * directory, with the public certificate saved as T77Bank.cer and the private key as cmbc.sm2.
 * Callers get back the file path, or an empty string when the record is missing, the content is
 * empty or the write fails.
 */
package kd.ebg.aqap.common.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Base64;

import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CMBCCertificateUtil {
    private   static final EBGLogger logger = EBGLogger.getInstance().getLogger(CMBCCertificateUtil.class);
    private   static String   FILE_DIR         = "cmbcopa";
    private   static String   PUBLIC_FILE_NAME = "T77Bank.cer";
    private   static String   PRIVATE_FILE_NAME= "cmbc.sm2";
    private   static String   BANK_VERSION_ID  = "CMBC_OPA";
    /**
     * Config IDs that pick out the private and public records under BANK_VERSION_ID.
     */
    private   static String   CERT_PRIVATE_KEY = "plateForm_private_certInfo";
    private   static String   CERT_PUBLIC_KEY  = "plateForm_public_certInfo";
    private CMBCCertificateUtil() {

    }

    /**
     * 获取平台私钥
     *
     * @return 平台私钥
     */
    private static String getPlatePrivateSM2() {
        return getPlateCertInfo(CERT_PRIVATE_KEY);
    }

    /**
     * 获取平台公钥证书明文
     *
     * @return 平台公钥证书明文
     */
    private static String getPlatePublicCer() {
        return getPlateCertInfo(CERT_PUBLIC_KEY);
    }

  /**
   * 获取平台证书信息
   *
   * @return 平台证书
   */
  public static String getPlateCertInfo(String key) {
    CertRepository certRepository= SpringContextUtil.getBean(CertRepository.class);
    CertInfo certInfo= certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(BANK_VERSION_ID, key);

    if (certInfo == null) {
      return "";
    }
    CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
    byte[] fileContent     =
        DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
            cipherInfo.getCipherVersion(), certInfo.getCertID());
    return new String(fileContent);
  }

    /**
     * The AES layer splits stored text into a cipher version and data. Version 0 is decoded with
     * java.util.Base64, which throws on characters outside the alphabet; any other version uses
     * commons-codec, which skips them.
     */
    private static CipherInfo getCipherInfo(String data) {
        AESCipherSecurity security = SpringContextUtil.getBean(AESCipherSecurity.class);
        CipherInfo        cipherInfo = security.getCipherInfo(data);
        // 按加密版本选择Base64解码方式
        if (cipherInfo.getCipherVersion() == 0) {
            cipherInfo.setFileBytes(Base64.getDecoder().decode(cipherInfo.getCipherData()));
        }else{
            cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
        }
        return cipherInfo;
    }

    /**
     * 检查或生成证书目录和文件
     */
    public static void checkOrCreateFile(boolean isNeedCheckExist) {
        saveAsFileWriter(PUBLIC_FILE_NAME,getPlatePublicCer(),isNeedCheckExist);
        saveAsFileWriter(PRIVATE_FILE_NAME,getPlatePrivateSM2(),isNeedCheckExist);
    }

    private static String saveAsFileWriter(String fileName,String content,boolean isNeedCheckExist)
    {
        String dir = "";
        if(StringUtils.isEmpty(content)){
            return dir;
        }
        //获取目录
        String fileDir = System.getProperty("user.dir")+File.separator+FILE_DIR;
        File file = new File(FileCommonUtils.checkPath(fileDir));
        if(!file.exists()){
            file.mkdir();
        }
        //获取文件
        dir = fileDir+File.separator+fileName;
        File fileCer = new File(FileCommonUtils.checkPath(dir));
        // The existence check applies only when the caller asks for it; in that case the path is
        // returned without touching the file.
        if (isNeedCheckExist && fileCer.exists()){
            logger.info(String.format("民生文件已存在：%s",dir));
            return dir;
        }
        try (FileWriter fileWriter = new FileWriter(FileCommonUtils.checkPath(dir));
        ) {
            fileWriter.write(content);
        } catch (IOException e) {
            dir = "";
        }
        logger.info(String.format("民生新创建文件：%s",dir));
        return dir;
    }

    /**
     * Returns the path when the file already exists, without checking its content. Otherwise it
     * decrypts the public record and writes the file, or returns "" if there is no record.
     */
    public static String getPublicFileDir()
    {
        String fileDir = String.format("%s%s%s%s%s",System.getProperty("user.dir"),File.separator,FILE_DIR,File.separator,PUBLIC_FILE_NAME);
        File file = new File(FileCommonUtils.checkPath(fileDir));
        if (file.exists()){
            return fileDir;
        }
        //直接获取公钥信息
        CertRepository certRepository= SpringContextUtil.getBean(CertRepository.class);
        CertInfo certInfo= certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(BANK_VERSION_ID, CERT_PUBLIC_KEY);

        if (certInfo == null) {
            return "";
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] byteContent= DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
            cipherInfo.getCipherVersion(), certInfo.getCertID());
        String strContent = new String(byteContent);
        return saveAsFileWriter(PUBLIC_FILE_NAME,strContent,false);
    }

    public static CertInfo getPrivateCertInfo()
    {
        CertRepository certRepository= SpringContextUtil.getBean(CertRepository.class);
        return  certRepository.findPlateFormCertByBankVersionIDAndBankConfigID(BANK_VERSION_ID, CERT_PRIVATE_KEY);
    }
    /**
     * Takes the record from getPrivateFileDir's companion getPrivateCertInfo. It always overwrites
     * cmbc.sm2 and returns "" for a null record.
     */
    public static String getPrivateFileDir(CertInfo certInfo)
    {
        if (certInfo == null) {
            return "";
        }

        CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
        byte[] byteContent= DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(),
            cipherInfo.getCipherVersion(), certInfo.getCertID());
        String strContent = new String(byteContent);
        return saveAsFileWriter(PRIVATE_FILE_NAME,strContent,false);
    }

}
