package kd.ebg.aqap.common.framework.bank.meta;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.commons.io.IOUtils;

/**
 * What a bank plug-in fills in about itself (in metaDataInit and baseConfigInit): the bank and
 * version names, and how its front machine is reached (address, port, protocol, timeout,
 * charset). The templates build the bank login settings from it.
 */
public class BankMetaDataInfo {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankMetaDataInfo.class);

    protected String bankShortName;
    protected String bankName;
    protected String bankVersionID;
    protected String bankVersionName;
    protected String description;
    protected List<String> keyNames;

    /**
     * Host and port start empty and protocol starts as TCP; a plug-in changes them in
     * baseConfigInit.
     */
    protected String host = "";
    protected String port = "";
    protected String protocol = "TCP";
    /**
     * In minutes, as setTimeOut says: 3 unless a plug-in sets another value.
     */
    protected int timeout = 3;
    protected String charset = "UTF-8";
    /**
     * Both readonly flags start false and have no setter here; a subclass sets them directly.
     */
    protected boolean isProtocolReadonly = false;
    protected boolean isConcurrentCountReadonly = false;
    /**
     * Null until builder().build() sets them; until then the getters fall back to the default
     * texts.
     */
    protected MultiLangEnumBridge mlIpName;
    protected MultiLangEnumBridge mlIpDesc;

    /**
     * Sets how the front machine is reached (protocol, timeout, charset); called before the bank
     * login settings are built.
     */
    public void baseConfigInit() {
    }

    /**
     * Sets the bank and version names; called before the version description is built.
     */
    public void metaDataInit() {
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public void setExchangeProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * In minutes.
     */
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    public void setCharSet(String charset) {
        this.charset = charset;
    }

    protected MultiLangEnumBridge getMlIpName() {
        // While no name is set, each call returns a new default bridge.
        return mlIpName != null ? mlIpName : new MultiLangEnumBridge("前置机IP", "BankMetaDataInfo_0", "ebg-aqap-common");
    }

    protected MultiLangEnumBridge getMlIpDesc() {
        return mlIpDesc != null ? mlIpDesc : new MultiLangEnumBridge("银行前置机的IP地址。", "BankMetaDataInfo_1", "ebg-aqap-common");
    }

    /**
     * Renames the address field of the bank login for a plug-in whose front machine is reached
     * otherwise, e.g. by a URL; what is not given keeps the default.
     */
    public Builder builder() {
        return new Builder();
    }

    public class Builder {
        /**
         * An inner class, so build writes into the BankMetaDataInfo that created this builder.
         */
        private MultiLangEnumBridge ipName;
        private MultiLangEnumBridge ipDesc;

        public Builder ipName(MultiLangEnumBridge ipName) {
            this.ipName = ipName;
            return this;
        }

        public Builder ipDesc(MultiLangEnumBridge ipDesc) {
            this.ipDesc = ipDesc;
            return this;
        }

        public Builder ipDesc(String ipDesc) {
            return ipDesc(new MultiLangEnumBridge(ipDesc, "", ""));
        }

        /**
         * A field not given keeps its earlier value, so each build overrides only what it names.
         */
        public void build() {
            mlIpName = ipName != null ? ipName : mlIpName;
            mlIpDesc = ipDesc != null ? ipDesc : mlIpDesc;
        }
    }

    protected MultiLangEnumBridge getMlPortName() {
        return new MultiLangEnumBridge("前置机端口号", "BankMetaDataInfo_2", "ebg-aqap-common");
    }

    protected MultiLangEnumBridge getMlPortDesc() {
        return new MultiLangEnumBridge("银行前置机的服务端口号。", "BankMetaDataInfo_3", "ebg-aqap-common");
    }

    protected MultiLangEnumBridge getMlExProtocolName() {
        return new MultiLangEnumBridge("通讯协议", "BankMetaDataInfo_4", "ebg-aqap-common");
    }

    /**
     * The further versions a plug-in serves, read from a JSON array of version descriptions on the
     * class path; none when the file is absent.
     */
    protected List<BankVersionMetaInfo> initBankVersionMetaExtInfo(String fileName) {
        // Uses the class loader of the runtime class, so the file is looked up on the plug-in's
        // own class path.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                return new ArrayList<>(0);
            }
            return JSON.parseArray(IOUtils.toString(in, StandardCharsets.UTF_8), BankVersionMetaInfo.class);
        } catch (IOException e) {
            logger.error("读取银行版本扩展信息失败：" + fileName, e);
            return new ArrayList<>(0);
        }
    }
}
