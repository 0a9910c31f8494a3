/*
 * Holds one bank version's descriptive data and its concurrentCount. It is filled through setters,
 * through the nested Builder, or by the JSON parse in BankMetaDataInfo.initBankVersionMetaExtInfo,
 * which reads a list of these.
 */
package kd.ebg.aqap.common.framework.bank.meta;

import java.util.List;

/**
 * What a bank plug-in says of one bank version: the bank, the version, the names the bank is
 * known by and how many requests may go to its front machine at once.
 */
public class BankVersionMetaInfo {

    private String bankShortName;
    private String bankName;
    private String bankVersionID;
    private String bankVersionName;
    private String description;
    /**
     * Stored as given, not copied, so later changes to the caller's list show up here.
     */
    private List<String> keyNames;
    /**
     * A primitive int, so a version that is built or parsed without this value gets 0.
     */
    private int concurrentCount;

    /**
     * Each call starts a fresh Builder, and with it a fresh instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getKeyNames() {
        return keyNames;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public static class Builder {

        /**
         * Created once per Builder, and every method below writes straight into its fields without
         * going through the public setters.
         */
        private final BankVersionMetaInfo info = new BankVersionMetaInfo();

        public Builder bankShortName(String bankShortName) {
            info.bankShortName = bankShortName;
            return this;
        }

        public Builder bankName(String bankName) {
            info.bankName = bankName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            info.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bankVersionName(String bankVersionName) {
            info.bankVersionName = bankVersionName;
            return this;
        }

        public Builder description(String description) {
            info.description = description;
            return this;
        }

        /**
         * Keeps the caller's list by reference, as the setter does.
         */
        public Builder keyNames(List<String> keyNames) {
            info.keyNames = keyNames;
            return this;
        }

        public Builder concurrentCount(int concurrentCount) {
            info.concurrentCount = concurrentCount;
            return this;
        }

        /**
         * Returns the same instance on every call, not a copy, so two builds from one Builder
         * share state, and later builder calls still change an object that was already returned.
         */
        public BankVersionMetaInfo build() {
            return info;
        }
    }
}
