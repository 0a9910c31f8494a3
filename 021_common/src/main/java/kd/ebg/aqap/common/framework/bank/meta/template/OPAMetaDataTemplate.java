/*
 * Abstract bank meta-data template for bank versions that connect through a gateway and use PGP
 * key settings. getBankVersionMetaInfo runs metaDataInit and then builds the version description
 * from fields inherited from the base template. It also reads a concurrency limit from a JVM
 * system property. getBankLoginConfig runs baseConfigInit and then joins several groups of login
 * settings into one ordered list, tagging each group with its config type. Subclasses fill groups
 * in by overriding the hook methods that return empty lists, and they can drop the key group
 * through isUseBankPGPConfig. setUri must be called before getBankLoginConfig for its value to
 * become the default of the exchangeUri entry.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.util.StringUtils;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class OPAMetaDataTemplate extends BaseMetaDataTemplate {
    /**
     * Default for the exchangeUri login entry; empty until setUri is called.
     */
    private String uri = "";
    /**
     * Config keys for the entries built in getBankPGPConfig, public so other code can look the
     * same entries up by name.
     */
    public static String ZBankPD = "z_bank_pwd";
    public static String PrivateKey = "private_key";
    public static String PrivateKeySecret = "private_key_secret";
    public static String PublicKey = "public_key";
    public static String PublicKeySecret = "public_key_secret";

    @Override
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        // Fills the inherited fields (bankShortName, bankName, bankVersionID, ...) that the
        // builder below reads, so it must run first.
        metaDataInit();
        // The property name is the short name plus a suffix, e.g. short name "X" reads the system
        // property "X_concurrentCount".
        String dLockNum = bankShortName + "_concurrentCount";
        int concurrentCount = 0;
        // A missing or empty property leaves the count at 0; a non-numeric value such as "abc"
        // throws NumberFormatException, which is caught, so the count also stays 0.
        try {
            if (!StringUtils.isEmpty(System.getProperty(dLockNum))) {
                concurrentCount = Integer.parseInt(System.getProperty(dLockNum));
            }
        } catch (Exception e) {

        }

        return BankVersionMetaInfo.builder()
                .bankShortName(bankShortName)
                .bankName(bankName)
                .bankVersionID(bankVersionID)
                .bankVersionName(bankVersionName)
                .description(description)
                .keyNames(keyNames)
                .concurrentCount(concurrentCount)
                .build();
    }

    @Override
    public List<BankVersionMetaInfo> getBankVersionExtMetaInfos() {
        metaDataInit();
        // E.g. bankVersionID "V1" looks for "V1_BankInfoExt.json".
        String fileName = bankVersionID + "_BankInfoExt.json";
        return initBankVersionMetaExtInfo(fileName);
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Sets up the inherited host, port, protocol, timeout and charset values that
        // getBankFrontConfig uses as defaults.
        baseConfigInit();
        // The capacity is only a starting size; the list grows as each group is added.
        List<BankLoginConfig> bankLoginConfig = new ArrayList<>(1);
        List<BankLoginConfig> configs = getBankFrontConfig();
        // The groups are appended in a fixed order (front, concurrency, banks, extra, PGP,
        // receipt, device), and that order is the order of the returned list.
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.BASE_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        // Concurrency entries are tagged BASE_CONFIG, the same as the front entries.
        configs = getConcurrencyConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.BASE_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        configs = getBankLoginBanksConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.BANKS_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        configs = getBankLoginExtraConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.EXTRA_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        // This group is empty unless isUseBankPGPConfig returns true.
        configs = getBankPGPConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.PGP_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        configs = getBankLoginReceiptBaseConfig();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.RECEIPT_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);

        configs = getDeviceInfo();
        for (BankLoginConfig config : configs) {
            config.setType(MetaDataConfigType.DEVICE_CONFIG.getName());
        }
        bankLoginConfig.addAll(configs);
        return bankLoginConfig;
    }

    /**
     * Returns six connection entries whose defaults come from the inherited fields and from uri.
     * The port is limited to an integer in 0..65535, and the timeout, in minutes, to an integer of
     * at least 0.
     */
    public List<BankLoginConfig> getBankFrontConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip",
                        new MultiLangEnumBridge("服务网关地址", "OPAMetaDataTemplate_0", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行提供的IP", "OPAMetaDataTemplate_1", "ebg-aqap-common"), host, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                        new MultiLangEnumBridge("端口号", "OPAMetaDataTemplate_2", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行提供的端口号", "OPAMetaDataTemplate_3", "ebg-aqap-common"), port, false, false)
                        .set2InputType(ConfigInputType.INTEGER.getInputType()).set2MinValueNum(0).set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                        new MultiLangEnumBridge("URI路径", "OPAMetaDataTemplate_4", "ebg-aqap-common"),
                        new MultiLangEnumBridge("银行提供的连接地址，例如 https://IP:Port/frontend/channel/branch/bank-api-2，URI路径取frontend/channel/branch/bank-api-2。", "OPAMetaDataTemplate_15", "ebg-aqap-common"), this.uri, false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol",
                        new MultiLangEnumBridge("通讯协议", "OPAMetaDataTemplate_5", "ebg-aqap-common"), protocol, true, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout",
                        new MultiLangEnumBridge("超时设置(单位：分钟)", "OPAMetaDataTemplate_6", "ebg-aqap-common"), String.valueOf(timeout),
                        false, false).set2InputType(ConfigInputType.INTEGER.getInputType()).set2MinValueNum(0),
                BankLoginConfigUtil.getMlBankLoginConfig("charset",
                        new MultiLangEnumBridge("字符集", "OPAMetaDataTemplate_7", "ebg-aqap-common"), charset, true, false)
        );
    }

    /**
     * Hook that returns no entries; a subclass overrides it to add entries tagged BANKS_CONFIG.
     */
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList();
    }

    /**
     * Hook that returns no entries; a subclass overrides it to add entries tagged EXTRA_CONFIG.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList();
    }

    /**
     * Affects only lists built after this call, because getBankFrontConfig reads uri each time it
     * runs.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Five key settings: two "upload" file entries (private key, public key) and three password
     * entries, each with an empty default.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        if (isUseBankPGPConfig()) {
            return Lists.newArrayList(
                    BankLoginConfigUtil.getMlBankLoginConfig(PrivateKey,
                            new MultiLangEnumBridge("私钥文件", "OPAMetaDataTemplate_10", "ebg-aqap-common"), "", false, false, "upload"),
                    BankLoginConfigUtil.getMlBankLoginConfig(PrivateKeySecret,
                            new MultiLangEnumBridge("私钥密码", "OPAMetaDataTemplate_11", "ebg-aqap-common"), "", false, true, true),
                    BankLoginConfigUtil.getMlBankLoginConfig(PublicKey,
                            new MultiLangEnumBridge("公钥文件", "OPAMetaDataTemplate_12", "ebg-aqap-common"), "", false, false, "upload"),
                    BankLoginConfigUtil.getMlBankLoginConfig(PublicKeySecret,
                            new MultiLangEnumBridge("公钥密码", "OPAMetaDataTemplate_13", "ebg-aqap-common"), "", false, true, true),
                    BankLoginConfigUtil.getMlBankLoginConfig(ZBankPD,
                            new MultiLangEnumBridge("通信密码", "OPAMetaDataTemplate_14", "ebg-aqap-common"), "", false, true, true)
            );
        }
        return Lists.newArrayList();
    }

    /**
     * Hook that returns no entries; a subclass overrides it to add entries tagged RECEIPT_CONFIG.
     */
    public List<BankLoginConfig> getBankLoginReceiptBaseConfig() {
        return Lists.newArrayList();
    }

    /**
     * Returning false in a subclass drops all five key settings from getBankLoginConfig.
     */
    public boolean isUseBankPGPConfig() {
        return true;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Returns null, not an empty list, so this template itself declares no bank service
        // classes.
        return null;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * Returns null, so no property configuration comes from this template.
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        return null;
    }

    @Override
    public boolean showInJdy() {
        return true;
    }

    /**
     * Hook that returns no entries; a subclass overrides it to add entries tagged DEVICE_CONFIG.
     */
    public List<BankLoginConfig> getDeviceInfo() {
        return Lists.newArrayList();
    }

}
