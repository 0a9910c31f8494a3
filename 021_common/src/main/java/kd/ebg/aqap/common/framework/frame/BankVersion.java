/*
 * Mutable holder for one bank version: names and description, flags, login and config parameters,
 * and the service, sequence-ID and handler classes. Its collection setters do not all behave
 * alike. setBankLoginConfigs replaces the contents of an internal list. setBankConfigs,
 * setBizImplClasses and setImplMap add to internal collections on every call. The remaining
 * setters store the given reference as is. Getters return the internal objects themselves, so a
 * caller that changes a returned list or map changes this version's state.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankVersion {

    private String bankVersionID;
    private String bankVersionName;
    private String bankName;
    private String bankVersionDescription;
    private String detailUniqueVersion;
    private boolean isDetailSupportMultiCurrency;

    private String version;
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean available = false;
    private boolean showInJdy = false;
    /**
     * Stays 0 unless setConcurrentCount is called.
     */
    private int concurrentCount;

    private int sortNum;
    private List<BankLoginConfig> bankLoginConfigs; // 登录参数
    private List<BankConfig> bankConfigs; // 配置参数

    private List<Class<? extends IBankService>> bizImplClasses;  // 该银行实现的所有银行交易
    private List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses;
    private List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses;

    private PropertyConfig propertyConfig;
    private BankVersionMetaInfo bankVersionMetaInfo;
    private List<Class<? extends AbstractBizHandler>> overseaHandlerClasses;//境外版 Handler
    private boolean isNeedDeleteSftpFile;

    // 业务描述接口 -> 对应实现类集合
    private Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap;
    private List<BankPropertyFunItem> bankPropertyFunItems;

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isShowInJdy() {
        return showInJdy;
    }

    public void setShowInJdy(boolean showInJdy) {
        this.showInJdy = showInJdy;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public boolean isDetailSupportMultiCurrency() {
        return isDetailSupportMultiCurrency;
    }

    public void setDetailSupportMultiCurrency(boolean detailSupportMultiCurrency) {
        isDetailSupportMultiCurrency = detailSupportMultiCurrency;
    }

    /**
     * Returns the internal list, or null if setBankLoginConfigs was never called.
     */
    public List<BankLoginConfig> getBankLoginConfigs() {
        return bankLoginConfigs;
    }

    /**
     * The argument is copied into an internal list, so later changes to the caller's list are not
     * seen here. E.g. setting [a, b] and then [c] leaves [c]. A null argument makes addAll throw
     * NullPointerException.
     */
    public void setBankLoginConfigs(List<BankLoginConfig> bankLoginConfigs) {
        if (this.bankLoginConfigs == null) {
            this.bankLoginConfigs = new ArrayList<>(10);
        }else {
            this.bankLoginConfigs.clear();
        }
        this.bankLoginConfigs.addAll(bankLoginConfigs);
    }

    public List<BankConfig> getBankConfigs() {
        return bankConfigs;
    }

    /**
     * Entries add up across calls and are never cleared: setting [a, b] and then [c] leaves [a, b,
     * c], and repeated entries are kept.
     */
    public void setBankConfigs(List<BankConfig> bankConfigs) {
        if (this.bankConfigs == null) {
            this.bankConfigs = new ArrayList<>(10);
        }
        this.bankConfigs.addAll(bankConfigs);
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return bizImplClasses;
    }

    /**
     * Like setBankConfigs, each call appends to the existing list instead of replacing it.
     */
    public void setBizImplClasses(List<Class<? extends IBankService>> bizImplClasses) {
        if (this.bizImplClasses == null) {
            this.bizImplClasses = new ArrayList<>(16);
        }
        this.bizImplClasses.addAll(bizImplClasses);
    }

    public String getDetailUniqueVersion() {
        return detailUniqueVersion;
    }

    public void setDetailUniqueVersion(String detailUniqueVersion) {
        this.detailUniqueVersion = detailUniqueVersion;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return batchSeqIDClasses;
    }

    public void setBatchSeqIDClasses(List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses) {
        // Keeps the caller's list itself, so a later call replaces it and changes to that list
        // show here.
        this.batchSeqIDClasses = batchSeqIDClasses;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return detailSeqIDClasses;
    }

    public void setDetailSeqIDClasses(List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses) {
        this.detailSeqIDClasses = detailSeqIDClasses;
    }

    public PropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(PropertyConfig propertyConfig) {
        this.propertyConfig = propertyConfig;
    }

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return bankVersionMetaInfo;
    }

    public void setBankVersionMetaInfo(BankVersionMetaInfo bankVersionMetaInfo) {
        this.bankVersionMetaInfo = bankVersionMetaInfo;
    }

    public Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> getImplMap() {
        return implMap;
    }

    /**
     * Merges into a ConcurrentHashMap: a key already present gets its list replaced, other keys
     * stay. A null key or value makes putAll throw NullPointerException.
     */
    public void setImplMap(Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap) {
        if (this.implMap == null) {
            this.implMap = new ConcurrentHashMap<>(10);
        }
        this.implMap.putAll(implMap);
    }

    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        return bankPropertyFunItems;
    }

    public void setBankPropertyFunItems(List<BankPropertyFunItem> bankPropertyFunItems) {
        // Stores the given list reference without copying it.
        this.bankPropertyFunItems = bankPropertyFunItems;
    }

    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        return this.overseaHandlerClasses;
    }

    public void setOverseaHandlerClasses(List<Class<? extends AbstractBizHandler>> overseaHandlerClasses) {
        // Stores the given list reference; a later call replaces it.
        this.overseaHandlerClasses = overseaHandlerClasses;
    }

    public boolean isNeedDeleteSftpFile() {
        return isNeedDeleteSftpFile;
    }

    public void setNeedDeleteSftpFile(boolean needDeleteSftpFile) {
        isNeedDeleteSftpFile = needDeleteSftpFile;
    }
}
