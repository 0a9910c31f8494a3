/*
 * Builds and drives a bank-login configuration bill whose fields are not fixed but come from a
 * list of BankLoginInfo descriptors fetched for a bank version. getBankVersion resolves that
 * version from the form's show parameters, and getBankLoginInfoList fetches the descriptors once
 * and keeps them in myBankLoginInfoList. registDynamicProps then registers matching entity
 * properties, addFieldsetPanelApItems builds controls with the same lower-cased keys, and
 * setFieldShowOrHide toggles their visibility from the model's current values. The remaining
 * methods handle certificate rows and master/exclusive relation rows. State is shared through the
 * page cache under "maxVersionValue", "password_<key>" and "hidd_<configId>".
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.control.events.ClickListener;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.services.BankConfigService;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.util.CertTypeUtil;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.business.other.info.BankLoginInfo;
import kd.ebg.aqap.formplugin.repository.ConnectionsInfoRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankVersionRepository;
import kd.ebg.aqap.business.other.service.InfoService;
import kd.ebg.aqap.formplugin.util.ConfigProperty;
import kd.ebg.aqap.formplugin.util.FieldType;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRelRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

/**
 * Base plugin for the bank-login form; every repository and service is fetched from the Spring
 * context when an instance is created, and the descriptor list is held per instance.
 */
public class BankLoginFromParentPlugin extends AbstractBillPlugIn implements ClickListener {
    static final String ENTITY_KEY = "aqap_bank_login_config";
    /**
     * Base entity that the ip and front_proxy_ip fields reference as base data.
     */
    static final String ENTITY_WHITE_LIST = "aqap_white_list";
    /**
     * Descriptor cache filled by getBankLoginInfoList; once it is non-empty, later calls return it
     * whatever bank version they pass.
     */
    List<BankLoginInfo> myBankLoginInfoList = new ArrayList<>(16);
    /**
     * Page-cache key prefix; the stored value is "true" when a show condition hid an upload,
     * password or text field, and "false" when it showed it.
     */
    public static final String HIDD_PREX = "hidd_";


    static final String CONTAINER_KEY_CONTAINER = "conentpanel";
    InfoService infoService = SpringContextUtil.getBean(InfoService.class);

    EbcBankLoginRepository ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);
    EbcBankVersionRepository ebcBankVersionRepository = SpringContextUtil.getBean(EbcBankVersionRepository.class);
    BankLoginConfigService bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigService.class);
    UserCertRepository userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);
    BankLoginConfigRepository bankLoginConfigRepository = SpringContextUtil.getBean(BankLoginConfigRepository.class);
    BankLoginRelRepository bankLoginRelRepository = SpringContextUtil.getBean(BankLoginRelRepository.class);
    EbcBankAcntRepository ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    BankConfigService bankConfigService = SpringContextUtil.getBean(BankConfigService.class);
    static final String pdMask = "******";
    /**
     * Page-cache key prefix for password fields, followed by the lower-cased config id;
     * addFieldsetPanelApItems seeds each key with an empty string.
     */
    static final String cacheKeyPre = "password_";


    /**
     * Fills CLOUD_TYPE for three bank versions, matched case-insensitively; any other version
     * leaves CLOUD_TYPE unchanged.
     */
    void showCmbOpaCloudType(String bankVersion) {

        if ("CMB_OPA".equalsIgnoreCase(bankVersion)) {
            this.getModel().getDataEntity().set("CLOUD_TYPE", bankConfigService.getCmbOpaCloudTypeName());
        } else if ("CMB_ECNY".equalsIgnoreCase(bankVersion)) {
            this.getModel().getDataEntity().set("CLOUD_TYPE", bankConfigService.getCmbEcnyCloudTypeName());
        } else if ("KDCBS_DC".equalsIgnoreCase(bankVersion)) {
            this.getModel().getDataEntity().set("CLOUD_TYPE", bankConfigService.getCloudTypeName("KDCBS_DC"));
        }
    }

    /**
     * Applies visibility rules in three steps: the exclusive-config panel, descriptor show
     * conditions, and cloud-type-dependent panels and toolbar items.
     */
    public void setFieldShowOrHide() {
        // Reads the version from the bound group's number, whereas the toolbar check at the end of
        // this method uses getBankVersion from the show parameters.
        String bankVersion = this.getModel().getDataEntity().getString("group.number");

        DynamicObject[] dynamicObjects = ebcBankLoginRepository.getEnableBankLoginByBankVersionID(bankVersion);
        // Hides the exclusive panel when the version has no enabled login, or has exactly one and
        // it is this record; for example, one enabled login whose number equals this form's number
        // hides it.
        boolean notShowFlex = (dynamicObjects == null)
                || (dynamicObjects != null && dynamicObjects.length == 0)
                || (dynamicObjects != null && dynamicObjects.length == 1
                && getModel().getValue("number").equals(dynamicObjects[0].getString("number")));

        this.getView().setVisible(!notShowFlex, new String[]{MetaDataConfigType.EXCLUSIVE_CONFIG.getName()});
        if (!notShowFlex) {
            String isExclusive = "";
            // If reading "exclusive" throws, the value stays "", so business_type and
            // master_number are hidden.
            try {
                isExclusive = (String) this.getModel().getValue("exclusive");
            } catch (Exception e) {

            }
            // Only the exact string "true" shows the master-selection fields.
            this.getView().setVisible("true".equals(isExclusive), new String[]{"business_type", "master_number"});
        }

        Map<String, Object> data = new HashMap<>();
        List<String> collapsibleFields = new ArrayList<>(16);
        collapsibleFields.add("business_type");
        collapsibleFields.add("master_number");
        collapsibleFields.add("exclusive");

        // The three field keys are sent to the exclusive panel under the metadata key "cf".
        data.put("cf", collapsibleFields);
        this.getView().updateControlMetadata(MetaDataConfigType.EXCLUSIVE_CONFIG.getName(), data);

        List<BankLoginInfo> bankLoginInfos = getBankLoginInfoList(bankVersion);
        List<BankLoginInfo> newBankLoginInfos = new ArrayList<>(16);
        if (bankLoginInfos != null) {
            newBankLoginInfos.addAll(bankLoginInfos);
        }
        // Only descriptors that carry a show condition take part in the visibility loop below.
        newBankLoginInfos = newBankLoginInfos.stream()
                .filter(b -> b.getShowByFieldAndVal() != null)
                .collect(Collectors.toList());
        if (newBankLoginInfos != null) {
            for (BankLoginInfo bankLoginInfo : newBankLoginInfos) {
                String val = "";
                try {
                    ShowByFieldAndVal showByFieldAndVal = bankLoginInfo.getShowByFieldAndVal();
                    // A value that is not a String, or a null value, throws here or at the
                    // comparison; the catch below skips that descriptor and leaves its visibility
                    // unchanged.
                    val = (String) this.getModel().getValue(showByFieldAndVal.getFieldName());
                    boolean showResult;
                    // condition syntax: "!x" negates, "a'||'b" matches any, "a'&&'b" matches all
                    String showVal = showByFieldAndVal.getFieldVal();
                    // A leading "!" takes precedence and removes only the first "!". For example,
                    // "!1" shows the field when the value is anything but "1", and "!a'||'b" is
                    // compared literally against "a'||'b".
                    if (showVal.startsWith("!")) {
                        showVal = showVal.replaceFirst("!", "");
                        showResult = !(val.equals(showVal));
                    } else if (showVal.contains("'||'")) {
                        // Splits on the literal quoted separator, so "1'||'2" gives ["1","2"], and
                        // the field shows when the value equals either part.
                        String[] filters = showVal.split("'\\|\\|'");
                        showResult = getOrValue(filters, val);
                    } else if (showVal.contains("'&&'")) {
                        // Every part must equal the same single value, so "a'&&'b" can be true
                        // only when all parts are identical.
                        String[] filters = showVal.split("'&&'");
                        showResult = getAndValue(filters, val);
                    } else {
                        showResult = (val.equals(showVal));
                    }
                    this.getView().setVisible(showResult, new String[]{bankLoginInfo.getBankConfigId()});
                    // Input types that have a companion button also record the hidden state in the
                    // page cache and toggle the "btn_<configId>" button with the field.
                    if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType())
                            || "password".equalsIgnoreCase(bankLoginInfo.getInputType())
                            || "text".equalsIgnoreCase(bankLoginInfo.getInputType())
                    ) {
                        this.getView().getPageCache().put(HIDD_PREX + bankLoginInfo.getBankConfigId(), String.valueOf(!showResult));
                        this.getView().setVisible(showResult, new String[]{"btn_" + bankLoginInfo.getBankConfigId()});
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }

        // For CMB_OPA and CMB_ECNY the PGP panel is hidden when the cloud type name equals the Y
        // key; for KDCBS_DC the banks panel is hidden when it equals the F key. These version
        // checks are case-sensitive, unlike showCmbOpaCloudType.
        if ("CMB_OPA".equals(bankVersion)) {
            String typeName = bankConfigService.getCmbOpaCloudTypeName();
            this.getView().setVisible(!BankPropertyConfig.CLOUD_TYPE_KEY_Y.loadKDString().equals(typeName), new String[]{MetaDataConfigType.PGP_CONFIG.getName()});
        } else if ("CMB_ECNY".equals(bankVersion)) {
            String typeName = bankConfigService.getCmbEcnyCloudTypeName();
            this.getView().setVisible(!BankPropertyConfig.CLOUD_TYPE_KEY_Y.loadKDString().equals(typeName), new String[]{MetaDataConfigType.PGP_CONFIG.getName()});
        }
        if ("KDCBS_DC".equals(bankVersion)) {
            String typeName = bankConfigService.getCloudTypeName("KDCBS_DC");
            this.getView().setVisible(!BankPropertyConfig.CLOUD_TYPE_KEY_F.loadKDString().equals(typeName), new String[]{MetaDataConfigType.BANKS_CONFIG.getName()});
        }

        // The toolbar item baritemap1 is shown only when connection info exists for the version
        // resolved from the show parameters.
        this.getView().setVisible(SpringContextUtil.getBean(ConnectionsInfoRepository.class).exitsByGroupNumber(getBankVersion()), new String[]{"baritemap1"});

    }

    /**
     * Returns true at the first exact match; an empty filter array yields false.
     */
    boolean getOrValue(String[] filters, String val) {

        for (int i = 0; i < filters.length; i++) {
            boolean result = (val.equals(filters[i]));
            if (result) {
                return true;
            }
        }
        return false;

    }

    /**
     * Returns false at the first mismatch; an empty filter array yields true.
     */
    boolean getAndValue(String[] filters, String val) {
        for (int i = 0; i < filters.length; i++) {
            boolean result = (val.equals(filters[i]));
            if (!result) {
                return false;
            }
        }
        return true;

    }


    /**
     * Returns the cached list if it is non-empty; otherwise it fetches, filters and caches. It
     * returns null, not an empty list, when the service has nothing, so callers must check for
     * null.
     */
    List<BankLoginInfo> getBankLoginInfoList(String bankVersion) {

        if (!CollectionUtil.isEmpty(myBankLoginInfoList)) {
            return myBankLoginInfoList;
        }

        List<BankLoginInfo> bankLoginInfos = infoService.getBankLoginInfoList(bankVersion);
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return null;
        }
        // Drops descriptors whose type maps to "receipt", so they get no property or control and
        // no visibility handling.
        myBankLoginInfoList = bankLoginInfos.stream()
                .filter(c -> !"receipt".equalsIgnoreCase(MetaDataConfigType.getTypeByName(c.getType())))
                .collect(Collectors.toList());
        return myBankLoginInfoList;
    }

    /**
     * Resolution order: no view gives "". Without a tree_parent_id parameter, a pk id is looked up
     * in the repository, otherwise the "bankVersion" custom parameter is used. With a
     * tree_parent_id, the version is taken from the tree node.
     */
    public String getBankVersion() {
        if (this.getView() == null) {
            return "";
        }
        BaseShowParameter baseShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        JSONObject jsonObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("tree_parent_id");

        if (jsonObject == null) {
            Long bankLoginid = (Long) baseShowParameter.getPkId();
            if (bankLoginid != null) {
                return ebcBankLoginRepository.getBankVersionByBankLoginID(bankLoginid);
            } else {
                return (String) baseShowParameter.getCustomParam("bankVersion");
            }
        }
        return getBankVersion(jsonObject);
    }

    /**
     * Takes the tree node's "value" as a version-group id and maps it to the version through the
     * repository.
     */
    public String getBankVersion(JSONObject jsonObject) {
        String groupKey = jsonObject.getString("value");
        return ebcBankVersionRepository.getBankVersionByID(groupKey);
    }

    /**
     * Lists the enabled master logins that this record may pick as masters for the current
     * business type.
     */
    List<String> getCanSelectBankLoginIDs() {
        List<String> result = new ArrayList<>();
        String bankVersion = getBankVersion();
        List<String> bankLoginIDs =
                ebcBankLoginRepository.getEnableMasterBankLoginIDsByBankVersionID(bankVersion);
        if (CollectionUtil.isEmpty(bankLoginIDs)) {
            return result;
        }
        // Builds this record's own login id as version + "-" + max version value; for example,
        // version "X" with value "3" gives "X-3". Removing it keeps a record from selecting
        // itself.
        String bankLoginID = bankVersion + "-" + getMaxVersionValue(bankVersion);
        bankLoginIDs.remove(bankLoginID);
        String business_type;
        // If business_type cannot be read, the list is returned without relation filtering.
        try {
            business_type = (String) this.getModel().getValue("business_type");
        } catch (Exception ex) {
            return bankLoginIDs;
        }

        // A master already related to a different exclusive login under this business type is
        // removed; masters whose relation rows all point to this login stay selectable.
        DynamicObjectCollection dynamicObjects = bankLoginRelRepository.findByConfigTypeAndMasterNumberIn(business_type, bankLoginIDs);
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                if (!dynamicObject.getString("exclusive_number").equals(bankLoginID)) {
                    bankLoginIDs.remove(dynamicObject.getString("master_number"));
                }
            }
        }

        return bankLoginIDs;

    }

    /**
     * Returns the "exclusive" field value, or "" when reading it throws.
     */
    String getExclusive() {
        String exclusive = "";
        try {
            exclusive = (String) this.getModel().getValue("exclusive");
        } catch (Exception e) {

        }
        return exclusive;

    }

    /**
     * The result is cached in the page cache for the form's lifetime. A new record with no pk uses
     * the service's max version value for the tenant, and an existing record uses its stored login
     * number.
     */
    public String getMaxVersionValue(String bankVersion) {
        String result = this.getPageCache().get("maxVersionValue");
        if (!StringUtil.isNullOrEmpty(result)) {
            return result;
        }
        Long pkId = (Long) ((BaseShowParameter) this.getView().getFormShowParameter()).getPkId();
        if (pkId == null) {
            Integer maxVersionValue = bankLoginConfigService.getMaxVersionValue(bankVersion, RequestContext.get().getTenantId());
            result = maxVersionValue + "";
        } else {
            result = ebcBankLoginRepository.getBankLoginNumberByID(pkId);
        }
        this.getPageCache().put("maxVersionValue", result);
        return result;
    }


    /**
     * Reports a duplicate only when the form is in ADDNEW status and a login with the entered
     * number already exists; in other statuses it returns false.
     */
    boolean isAddBankLoginRepeat() {
        String statusName = this.getView().getFormShowParameter().getStatus().name();
        if ("ADDNEW".equalsIgnoreCase(statusName)) {
            String bankLoginID = (String) this.getModel().getValue("number");

            DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(bankLoginID);
            if (bankLogin != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Removes the login's config rows for one config type, then every relation row in which this
     * login is the exclusive side.
     */
    void deleteBankLogin(String bankLogin, String configType) {
        bankLoginConfigRepository.delete(bankLogin, configType);
        bankLoginRelRepository.deleteByExclusiveNumber(bankLogin);
    }


    /**
     * master_number holds comma-separated ids and empty segments are skipped; for example, "A,,B"
     * saves rows for A and B. Existing rows are not removed here.
     */
    void savebankLoginRel(String bankLogin) {
        String business_type = (String) this.getModel().getValue("business_type");
        String master_number = (String) this.getModel().getValue("master_number");
        String[] masters = master_number.split(",");
        for (int i = 0; i < masters.length; i++) {
            if (StringUtils.isNotEmpty(masters[i])) {
                bankLoginRelRepository.save(masters[i], business_type, bankLogin);
            }
        }
    }


    /**
     * Certificate rows are looked up by the form's login number and the current tenant id.
     */
    DynamicObject[] getCerDatas() {
        String bankLoginID = (String) this.getModel().getValue("number");
        String customID = RequestContext.get().getTenantId();
        return userCertRepository.getBankLoginCerDatas(bankLoginID, customID);

    }


    /**
     * Keys certificates by bank_config_id; if two rows share an id, the later one wins. Null or
     * empty results give an empty map.
     */
    Map<String, DynamicObject> getCerDataMap() {
        DynamicObject[] cerDatas = getCerDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (cerDatas != null && cerDatas.length > 0) {
            for (DynamicObject cerData : cerDatas) {
                map.put((String) cerData.get("bank_config_id"), cerData);
            }
        }
        return map;
    }


    /**
     * Overwrites certInfo's cert type, derived from the bank version, and its source, set to
     * SYSTEM, before persisting; returns the repository's operation result.
     */
    OperationResult addCer(BankLoginInfo bankLoginInfo, String bankVersion, String bankLogin, String customID,
                           CertInfo certInfo, String fileName) {
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");

        return userCertRepository.addBankLoginCert(bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigName(), bankVersion,
                bankLogin, customID, certInfo.getFileContent(), fileName, certInfo.isAlert(),
                certInfo.getAlertDay(), certInfo.getExpireTime(), certInfo.getCertPassword(), certInfo.getCertSource(), certInfo.getCertType());
    }


    /**
     * Like addCer, but the alert flag and alert day are copied from the existing row into
     * certInfo, so the incoming values for those two are replaced.
     */
    void updateCer(DynamicObject cerData, BankLoginInfo bankLoginInfo, String bankVersion, String bankLogin, String customID,
                   CertInfo certInfo, String fileName) {
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        certInfo.setAlert(cerData.getBoolean("is_alert"));
        certInfo.setAlertDay(cerData.getString("alert_day"));

        userCertRepository.updateBankLoginCert(cerData, bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigName(), bankVersion, bankLogin, customID,
                certInfo.getFileContent(), fileName, certInfo.isAlert(), certInfo.getAlertDay(), certInfo.getExpireTime(),
                certInfo.getCertPassword(), certInfo.getCertSource(), certInfo.getCertType());
    }


    /**
     * Creates a collapsible panel for one config type. "default" gets the localized basic-config
     * title and other types use their description. A tips popup is attached only when the type has
     * a non-empty remark.
     */
    public FlexPanelAp createFlexPanelAp(String type) {
        FlexPanelAp flex = new FlexPanelAp();
        flex.setKey(type);
        flex.setCollapsible(true);
		flex.setName(new LocaleString("default".equalsIgnoreCase(type)?ResManager.loadKDString("基础配置", "BankLoginFormPlugin_5", "ebg-aqap-formplugin", new Object[0]):MetaDataConfigType.getDescByName(type)));

        flex.setGrow(1);
        flex.setShrink(0);
        Style style = new Style();
        Border border = new Border();
        border.setTop("10px #E2E7EF solid");
        style.setBorder(border);
        flex.setStyle(style);

        if (!StringUtils.isEmpty(MetaDataConfigType.getRemarkByName(type))) {
            Tips tips = new Tips();
            tips.setType("text");
			tips.setTitle(new LocaleString(ResManager.loadKDString("说明", "BankLoginFormPlugin_6", "ebg-aqap-formplugin", new Object[0])));
            String remark = MetaDataConfigType.getRemarkByName(type);
            tips.setContent(new LocaleString(remark));
            tips.setLink(false);
            flex.setCtlTips(tips);
        }

        return flex;

    }


    /**
     * Appends one control per descriptor, chosen by input type; any type not matched below falls
     * through to a text-style field.
     */
    public void addFieldsetPanelApItems(FlexPanelAp flex, List<BankLoginInfo> bankLoginInfos) {

        for (BankLoginInfo bankLoginInfo : bankLoginInfos) {
            boolean isPassword = false;
            // The key is lower-cased with the English locale so it matches the property names
            // registered in registDynamicProps.
            String key = bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH);
            String name = FieldUtil.getName(bankLoginInfo.getMlBankConfigName(), bankLoginInfo.getBankConfigName());
            String desc = FieldUtil.getDesc(bankLoginInfo.getMlDesc(), bankLoginInfo.getMlDescs(), bankLoginInfo.getDesc());
            if (ConfigInputType.SELECT.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                List<String> sourceVlues = bankLoginInfo.getSourceValues();
                List<String> sourceNames = FieldUtil.getSourceNames(bankLoginInfo.getMlSourceNames(), bankLoginInfo.getSourceNames());

                FieldAp fieldAp = FieldUtil.createComboField(name, key, bankLoginInfo.isReadOnly(), !bankLoginInfo.isNullable(),
                        desc, sourceVlues, sourceNames);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
            } else if (ConfigInputType.MUL_SELECT.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                List<String> sourceVlues = bankLoginInfo.getSourceValues();
                List<String> sourceNames = FieldUtil.getSourceNames(bankLoginInfo.getMlSourceNames(), bankLoginInfo.getSourceNames());

                // For master_number, the options are replaced with candidate login ids used as
                // both values and names; the lists are cleared and refilled in place.
                if ("master_number".equals(key)) {
                    sourceVlues.clear();
                    sourceNames.clear();
                    List<String> sources = getCanSelectBankLoginIDs();
                    sourceVlues.addAll(sources);
                    sourceNames.addAll(sources);
                }
                FieldAp fieldAp = FieldUtil.createMulComboField(name, key, bankLoginInfo.isReadOnly(), !bankLoginInfo.isNullable(),
                        desc, sourceVlues, sourceNames);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);

            } else if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, key, !bankLoginInfo.isNullable(),
                        bankLoginInfo.isReadOnly(), FieldType.SWITCH, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
            } else if (ConfigInputType.INTEGER.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, key, !bankLoginInfo.isNullable(),
                        bankLoginInfo.isReadOnly(), FieldType.INTEGER, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                FieldUtil.setIntegerFieldApDataScope(fieldAp, bankLoginInfo.getMinValueNum(), bankLoginInfo.getMaxValueNum());
                flex.getItems().add(fieldAp);
            } else if (ConfigInputType.DATE.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, key, !bankLoginInfo.isNullable(),
                        bankLoginInfo.isReadOnly(), FieldType.DATE, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
            } else if (ConfigInputType.DATE8.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, key, !bankLoginInfo.isNullable(),
                        bankLoginInfo.isReadOnly(), FieldType.DATE8, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
            } else if (ConfigInputType.TEXTAREA.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                FieldAp fieldAp = FieldUtil.createDynamicFieldBase(name, key, !bankLoginInfo.isNullable(),
                        bankLoginInfo.isReadOnly(), FieldType.TEXTAREA, desc);
                fieldAp.setHidden(bankLoginInfo.isHidden());
                flex.getItems().add(fieldAp);
            } else {
                // password fields are built like text fields, only masked
                if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                    isPassword = true;
                    // Seeds the password cache entry only when it is absent, so a value already
                    // stored survives a rebuild.
                    String cacheKey = cacheKeyPre + key;
                    if (this.getView().getPageCache().get(cacheKey) == null) {
                        this.getView().getPageCache().put(cacheKey, "");
                    }
                }
                // ip and front_proxy_ip become base-data fields referencing the white-list entity
                // instead of text fields.
                if (bankLoginInfo.getBankConfigId().equalsIgnoreCase("ip") || bankLoginInfo.getBankConfigId().equalsIgnoreCase("front_proxy_ip")) {
                    FieldAp fieldAp = FieldUtil.createBasedataField(name, key, !bankLoginInfo.isNullable(), bankLoginInfo.isReadOnly(),
                            bankLoginInfo.getBankConfigValue(), isPassword);
                    FieldUtil.setFieldApTips(fieldAp, desc);
                    fieldAp.setHidden(bankLoginInfo.isHidden());
                    flex.getItems().add(fieldAp);
                } else {
                    ConfigProperty configProperty = new ConfigProperty();
                    configProperty.setName(name);
                    configProperty.setKey(key);
                    configProperty.setMustInput(!bankLoginInfo.isNullable());
                    configProperty.setReadOnly(bankLoginInfo.isReadOnly());
                    configProperty.setDefValue(bankLoginInfo.getBankConfigValue());
                    configProperty.setPassword(isPassword);
                    // The property itself is created visible; the descriptor's hidden flag is
                    // applied to the control on the next line.
                    configProperty.setHidden(false);
                    FieldAp fieldAp = FieldUtil.createTextField(configProperty);
                    fieldAp.setHidden(bankLoginInfo.isHidden());
                    // Upload fields are locked in every status, so their value changes only
                    // through the button added right after the field.
                    if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType())) {
                        fieldAp.setLock("new,edit,view,submit,audit");
                    }
                    FieldUtil.setFieldApTips(fieldAp, desc);
                    // Relies on createTextField returning a control whose field is a TextField.
                    FieldUtil.setFieldApMaxLength((TextField) fieldAp.getField(), bankLoginInfo.getMaxLength());
                    flex.getItems().add(fieldAp);
                    if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType())) {
                        ButtonAp buttonAp = FieldUtil.createButtonAp(key);
                        flex.getItems().add(buttonAp);
                    }

                }
            }
        }
    }


    /**
     * Registers one property for each descriptor under the same lower-cased keys the controls use;
     * each property is marked dbIgnore.
     */
    void registDynamicProps(MainEntityType newMainType) {
        List<BankLoginInfo> bankLoginInfos = getBankLoginInfoList(getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return;
        }
        bankLoginInfos.stream()
                .forEach(bankLoginInfo -> {
                    String key = bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH);
                    // Switch values are held in a TextProp.
                    if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                        FieldProp prop = new TextProp();
                        prop.setName(key);
                        prop.setDisplayName(new LocaleString(bankLoginInfo.getBankConfigName()));
                        prop.setDbIgnore(true);
                        prop.setAlias("");
                        newMainType.registerSimpleProperty(prop);
                    } else if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())
                            || ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                        DateProp prop = new DateProp();
                        prop.setName(key);
                        prop.setDisplayName(new LocaleString(bankLoginInfo.getBankConfigName()));
                        prop.setDbIgnore(true);
                        prop.setAlias("");
                        newMainType.registerSimpleProperty(prop);
                    } else {
                        // ip gets a base-data property, and its control and item metadata both
                        // receive "qan" set to false.
                        if (key.equalsIgnoreCase("ip")) {
                            buildBaseDataProp(newMainType, key, bankLoginInfo.getBankConfigName());
                            Map<String, Object> prop = new HashMap<>(2);
                            prop.put("qan", false);
                            Map<String, Object> editor = new HashMap<>(1);
                            editor.put("qan", false);
                            prop.put("item", editor);
                            this.getView().updateControlMetadata("ip", prop);
                        } else if (key.equalsIgnoreCase("front_proxy_ip")) {
                            buildBaseDataProp(newMainType, key, bankLoginInfo.getBankConfigName());
                            Map<String, Object> prop = new HashMap<>(2);
                            prop.put("qan", false);
                            Map<String, Object> editor = new HashMap<>(1);
                            editor.put("qan", false);
                            prop.put("item", editor);
                            this.getView().updateControlMetadata("front_proxy_ip", prop);
                        } else {
                            String inputType = bankLoginInfo.getInputType();
                            String bankConfigId = key;
                            // Every other input type becomes a text property, flagged as a
                            // password when the input type is password.
                            TextProp textProp = ControlUtil.buildTextPorp(bankConfigId, bankLoginInfo.getBankConfigName());
                            if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(inputType)) {
                                textProp.setPassword(true);
                            }
                            newMainType.registerSimpleProperty(textProp);
                        }

                    }
                });
    }

    /**
     * Registers a base-data property pointing at the white-list entity with "number" as its
     * display property. Its reference-id property is named "<key>_id", for example "ip_id", is not
     * a primary key, and is dbIgnore; both properties are registered on the entity type.
     */
    private void buildBaseDataProp(MainEntityType mainEntityType, String key, String name) {

        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName(key);
        basedataProp.setDisplayName(new LocaleString(name));
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");

        basedataProp.setBaseEntityId(ENTITY_WHITE_LIST);
        basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(ENTITY_WHITE_LIST));
        basedataProp.setDisplayProp("number");
        String key_ref = key + "_id";
        DynamicSimpleProperty refIdProp = basedataProp.createRefIDProp();
        refIdProp.setPrimaryKey(false);
        refIdProp.setName(key_ref);
        refIdProp.setDbIgnore(true);
        basedataProp.setRefIdProp(refIdProp);
        basedataProp.setRefIdPropName(key_ref);
        mainEntityType.registerComplexProperty(basedataProp);
        mainEntityType.addProperty(refIdProp);

    }


}
