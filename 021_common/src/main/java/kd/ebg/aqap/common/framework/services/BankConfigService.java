/*
 * Resolves cloud-deployment settings for bank versions from object properties stored under
 * attribute key CLOUD_TYPE and object name BANK_BUSINESS, keyed by a bank version id such as
 * CMB_OPA or CMB_ECNY. Each lookup method reads the property once. When no row exists, it falls
 * back to the ebg.server.type system property, where any value other than "private", including an
 * unset property, counts as the SaaS case. The name methods turn the stored value into a localized
 * label from BankPropertyConfig.
 */
package kd.ebg.aqap.common.framework.services;

import com.google.common.base.Preconditions;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKey;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;

import org.springframework.stereotype.Service;

@Service
public class BankConfigService {
    /**
     * Resolved from the Spring context when the instance is constructed, so the repository bean
     * must already be available at that point.
     */
    private ObjectPropertiesRepository objectPropertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);

    /**
     * Returns the Spring-managed bean rather than a new instance, so callers share the repository
     * set up in the field above.
     */
    public static BankConfigService getInstance() {
        return SpringContextUtil.getBean(BankConfigService.class);
    }

    public String getBankConfigValue(BankLoginConfigKey bankLoginConfigKey) {
        // A null key fails fast with a NullPointerException carrying the localized message.
        Preconditions.checkNotNull(bankLoginConfigKey, ResManager.loadKDString("传入的主键不能为 null", "BankConfigService_0", "ebg-aqap-common"));
        //暂时还没实现
        return null;
    }

    /**
     * 获取是否是招行opa
     *
     * @return true saas
     */
    public boolean isCmbOpaCloudSaas() {
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("CLOUD_TYPE", "BANK_BUSINESS", "CMB_OPA");
        boolean isSaas;
        if (objectProperties == null) {
            isSaas = !"private".equals(System.getProperty("ebg.server.type"));
        } else {
            // The match ignores case here, so a stored "saas" or "Saas" also yields true, while a
            // row with any other value yields false even on a non-private server.
            isSaas = "SAAS".equalsIgnoreCase(objectProperties.getAttrValue());
        }
        return isSaas;
    }

    public String getCmbOpaCloudTypeName() {
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("CLOUD_TYPE", "BANK_BUSINESS", "CMB_OPA");
        if (objectProperties == null) {
            return !"private".equals(System.getProperty("ebg.server.type")) ? BankPropertyConfig.CLOUD_TYPE_KEY_S.loadKDString() :
                    BankPropertyConfig.CLOUD_TYPE_KEY_N.loadKDString();
        }
        // Unlike isCmbOpaCloudSaas, these case labels are case-sensitive, so a stored "saas" falls
        // through to the default KEY_N label. The stored value must not be null, since a switch on
        // a null string throws.
        switch (objectProperties.getAttrValue()) {
            case "SAAS":
                return BankPropertyConfig.CLOUD_TYPE_KEY_S.loadKDString();
            case "PRE":
                return BankPropertyConfig.CLOUD_TYPE_KEY_Y.loadKDString();
            default:
                return BankPropertyConfig.CLOUD_TYPE_KEY_N.loadKDString();
        }
    }

    public String getCmbEcnyCloudTypeName() {
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("CLOUD_TYPE", "BANK_BUSINESS", "CMB_ECNY");
        if (objectProperties == null) {
            return !"private".equals(System.getProperty("ebg.server.type")) ? BankPropertyConfig.CLOUD_TYPE_KEY_S.loadKDString() :
                    BankPropertyConfig.CLOUD_TYPE_KEY_N.loadKDString();
        }
        switch (objectProperties.getAttrValue()) {
            case "SAAS":
                return BankPropertyConfig.CLOUD_TYPE_KEY_S.loadKDString();
            case "PRE":
                return BankPropertyConfig.CLOUD_TYPE_KEY_Y.loadKDString();
            default:
                return BankPropertyConfig.CLOUD_TYPE_KEY_N.loadKDString();
        }
    }

    public String getCloudTypeName(String bankVersionId) {
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("CLOUD_TYPE", "BANK_BUSINESS", bankVersionId);
        if (objectProperties == null) {
            return !"private".equals(System.getProperty("ebg.server.type")) ? BankPropertyConfig.CLOUD_TYPE_KEY_A.loadKDString() :
                    BankPropertyConfig.CLOUD_TYPE_KEY_F.loadKDString();
        }
        // PRE and every unrecognized value both map to KEY_F, so only an exact "SAAS" gives KEY_A.
        switch (objectProperties.getAttrValue()) {
            case "SAAS":
                return BankPropertyConfig.CLOUD_TYPE_KEY_A.loadKDString();
            case "PRE":
                return BankPropertyConfig.CLOUD_TYPE_KEY_F.loadKDString();
            default:
                return BankPropertyConfig.CLOUD_TYPE_KEY_F.loadKDString();
        }
    }
}
