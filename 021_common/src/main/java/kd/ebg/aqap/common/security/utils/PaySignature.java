/*
 * Signs and verifies UTF-8 messages through one shared instance that holds two ProxySignature
 * objects: one built from a key pair for signing, and one built from a public key only for
 * verifying. signInit builds each object lazily from keystore records in aqap_bd_cert, which
 * getPaySignKey loads from cache and AES-decrypts. sign and verify call signInit on first use and
 * then read the instance's objects. When no record exists the object stays null, so sign returns
 * null and verify returns false.
 */
package kd.ebg.aqap.common.security.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.security.proxy.ProxyException;
import kd.ebg.aqap.common.security.proxy.ProxySignature;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;

public class PaySignature {

  private static final PaySignature instance = new PaySignature();

  /**
   * Set true at the end of every signInit that returns normally, even when no key record was
   * found, so later sign and verify calls skip loading.
   */
  private boolean isInit;
  private ProxySignature signature;// 签名私钥
  private ProxySignature verifySignature;// 验签公钥

  public static PaySignature getInstance() {
    return instance;
  }

  public void setSignature(ProxySignature signature) {
    this.signature = signature;
  }

  public ProxySignature getSignature() {
    return this.signature;
  }

  public void setVerifySignature(ProxySignature verifySignature) {
    this.verifySignature = verifySignature;
  }

  public ProxySignature getVerifySignature() {
    return this.verifySignature;
  }

  /**
   * Looks up the record by file name and role tag: pay_sign.jks with private_key for signing,
   * pay_unsign.jks with public_key for verifying. The map is empty when no record matches;
   * otherwise "key" holds the decrypted bank_config_value_tag and "cipher" the decrypted
   * bank_config_value.
   */
  private static Map<String, String> getPaySignKey(boolean isPrivateKey) {
    Map<String, String> result = new HashMap<String, String>(2);
    QFilter filter = null;
    String fileName = "pay_sign.jks";
    if (isPrivateKey) {
      filter = QFilter.of("file_name=? and bank_config_id=?", fileName, "private_key");
    } else {
      fileName = "pay_unsign.jks";
      filter = QFilter.of("file_name=? and bank_config_id=?", fileName, "public_key");
    }
    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
        "aqap_bd_cert", "bank_config_value, bank_config_value_tag",
        filter.toArray());
    if (dynamicObject != null) {
      AESCipherSecurity aesCipherSecurity = SpringContextUtil.getBean(AESCipherSecurity.class);
      String cipher = aesCipherSecurity.decrypt(dynamicObject.getString("bank_config_value"));
      String key = aesCipherSecurity.decrypt(dynamicObject.getString("bank_config_value_tag"));
      result.put("key", key);
      result.put("cipher", cipher);
    }
    return result;
  }

  /**
   * Each object is built only while it is still null, so a call after both succeed does no
   * loading. A keystore read failure wraps the cause in ProxyException and leaves isInit
   * unchanged, so a later sign or verify tries again.
   */
  public static void signInit() {
    ProxySignature signature = PaySignature.getInstance().getSignature();
    // 签名私钥初始化
    if (signature == null) {
      Map<String, String> result = getPaySignKey(true);
      if (result.size() > 0) {
        // The tag column is Base64 text of the JKS keystore bytes, which are read from memory
        // rather than from a file.
        byte[] fileBytes = Base64.getDecoder().decode(result.get("key"));
        InputStream fileStream = new ByteArrayInputStream(fileBytes);
        CertReader.setKeyStoreType("JKS");
        CertReader creader = new CertReader(fileStream, result.get("cipher"), "server");
        try {
          creader.initKeyStore();
          signature = new ProxySignature(creader.getPublicKey(), creader.getPrivateKey());
          signature.init();
          PaySignature.getInstance().setSignature(signature);
        } catch (Exception ex) {
          throw new ProxyException(
              ResManager.loadKDString("初始化签名密钥出错：。", "PaySignature_2",
                  "ebg-aqap-common", new Object[0]) + "\n", ex);
        }
      }
    }

    // 验签公钥初始化
    ProxySignature verifySignature = PaySignature.getInstance().getVerifySignature();
    if (verifySignature == null) {
      Map<String, String> result = getPaySignKey(false);
      if (result.size() > 0) {
        byte[] fileBytes = Base64.getDecoder().decode(result.get("key"));
        InputStream fileStream = new ByteArrayInputStream(fileBytes);
        CertReader.setKeyStoreType("JKS");
        // The verifying reader gets an empty third argument, and only its public key is used.
        CertReader cer_reader = new CertReader(fileStream, result.get("cipher"), "");
        try {
          cer_reader.initKeyStore();
          verifySignature = new ProxySignature(cer_reader.getPublicKey());
          verifySignature.init();
          PaySignature.getInstance().setVerifySignature(verifySignature);
        } catch (Exception ex) {
          throw new ProxyException(
              ResManager.loadKDString("初始化验签密钥出错：。", "PaySignature_3",
                  "ebg-aqap-common", new Object[0]) + "\n", ex);
        }
      }
    }
    PaySignature.getInstance().isInit = true;
  }

  /**
   * 签名算法
   *
   * @param source 签名的报文
   * @return 签名
   */
  public String sign(String source) {
    if (!isInit) {
      signInit();
    }
    ProxySignature signature = PaySignature.getInstance().getSignature();
    if (signature != null) {
      // The source is encoded as UTF-8, so verify must be given the same text, encoded the same
      // way, to match this signature.
      return signature.sign(source.getBytes(Charset.forName("UTF-8")));
    }
    return null;
  }

  /**
   * 验签算法
   *
   * @param sign 签名
   * @param source 报文明文
   * @return 是否通过
   */
  public boolean verify(String sign, String source) {
    if (!isInit) {
      signInit();
    }
    ProxySignature verifySignature = PaySignature.getInstance().getVerifySignature();
    if (verifySignature != null) {
      // A missing verifying key gives false rather than an exception, so a caller cannot tell it
      // apart from a bad signature.
      byte[] content = source.getBytes(Charset.forName("UTF-8"));
      return verifySignature.verify(sign, content);
    }
    return false;
  }
}
