package kd.ebg.aqap.business.other.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.ebg.aqap.business.other.info.BankLoginInfo;
import kd.ebg.aqap.business.other.info.BankVersionInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * The configuration a bank version declares: the items of the bank's configuration that are kept
 * per account, and the items of its bank logins.
 */
@Component
public class InfoService {

    /**
     * Null when the bank version is not loaded or has no configuration.
     */
    public PropertyConfigInfo getBankAcntConfig(String bankVersionId) {
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        if (bankVersion == null || bankVersion.getPropertyConfig() == null) {
            return null;
        }
        PropertyConfig propertyConfig = bankVersion.getPropertyConfig();
        List<PropertyConfigItemInfo> items = new ArrayList<>(16);
        for (PropertyConfigItem item : propertyConfig.getAllPropertyConfigItems()) {
            if (item.isAccNo()) {
                items.add(PropertyConfigItemInfo.of(item));
            }
        }
        PropertyConfigInfo info = new PropertyConfigInfo();
        info.setPropertyName(propertyConfig.getPropertyName().name());
        info.setConfigItems(items);
        return info;
    }

    /**
     * The shown name of a value of an account configuration item; the value itself when the item
     * has no name for it.
     */
    public String getBankAcntConfigSourceName(String bankVersionId, String key, String value) {
        PropertyConfigInfo info = getBankAcntConfig(bankVersionId);
        if (info == null) {
            return value;
        }
        for (PropertyConfigItemInfo item : info.getConfigItems()) {
            if (!item.getKey().equalsIgnoreCase(key) || item.getSourceValues() == null) {
                continue;
            }
            int index = item.getSourceValues().indexOf(value);
            if (index < 0) {
                return value;
            }
            if (item.getMlSourceNames() != null && index < item.getMlSourceNames().size()) {
                return item.getMlSourceNames().get(index).getDescription();
            }
            if (item.getSourceNames() != null && index < item.getSourceNames().size()) {
                return item.getSourceNames().get(index);
            }
        }
        return value;
    }

    /**
     * The bank login configuration items of a bank version; null when the version is not loaded
     * or declares none.
     */
    public List<BankLoginInfo> getBankLoginInfoList(String bankVersionId) {
        List<BankLoginConfig> configs = BankBundleManager.getInstance().getBankLoginConfig(bankVersionId);
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        List<BankLoginInfo> infos = new ArrayList<>(configs.size());
        for (BankLoginConfig config : configs) {
            infos.add(BankLoginInfo.of(config));
        }
        return infos;
    }

    /**
     * The bank login configuration items of a bank version that take an uploaded file.
     */
    public List<BankLoginInfo> getBankLoginUploadConfig(String bankVersionId) {
        List<BankLoginInfo> result = new ArrayList<>(4);
        List<BankLoginInfo> infos = getBankLoginInfoList(bankVersionId);
        if (infos != null) {
            for (BankLoginInfo info : infos) {
                if (ConfigInputType.UPLOAD.getInputType().equalsIgnoreCase(info.getInputType())) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    /**
     * The shown name of a value of a bank login configuration item; the value itself when the item
     * has no name for it.
     */
    public String getBankLoginConfigSourceName(String bankVersionId, String key, String value) {
        List<BankLoginInfo> infos = getBankLoginInfoList(bankVersionId);
        if (infos == null) {
            return value;
        }
        for (BankLoginInfo info : infos) {
            if (info.getBankConfigId() == null || !info.getBankConfigId().equalsIgnoreCase(key) || info.getSourceValues() == null) {
                continue;
            }
            int index = info.getSourceValues().indexOf(value);
            if (index < 0) {
                return value;
            }
            if (info.getMlSourceNames() != null && index < info.getMlSourceNames().size()) {
                return info.getMlSourceNames().get(index).getDescription();
            }
            if (info.getSourceNames() != null && index < info.getSourceNames().size()) {
                return info.getSourceNames().get(index);
            }
        }
        return value;
    }

    /**
     * Every bank version the gateway has loaded, with its bank's name.
     */
    public List<BankVersionInfo> getBankVersionInfoList() {
        List<BankVersionInfo> infos = new ArrayList<>(16);
        for (BankVersion bankVersion : BankBundleManager.getInstance().getBankVersions()) {
            BankVersionInfo info = new BankVersionInfo();
            info.setBankVersionID(bankVersion.getBankVersionID());
            info.setBankName(bankVersion.getBankName());
            infos.add(info);
        }
        return infos;
    }

    /**
     * The object name under which the business configuration values of a bank version are
     * stored; null when the version is not loaded or has no configuration.
     */
    public String getBusinessName(String bankVersionId) {
        BankVersion bankVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId);
        if (bankVersion == null || bankVersion.getPropertyConfig() == null) {
            return null;
        }
        return bankVersion.getPropertyConfig().getPropertyName().name();
    }
}
