/*
 * Runs a form for one bank front-end login configuration, whose fields come from the
 * per-bank-version BankLoginInfo list supplied by the parent plugin. getEntityType and
 * beforeBindData build grouped dynamic panels and register their properties, and onGetControl
 * returns a matching runtime control for each dynamic key. afterCreateNewData fills a new record
 * from defaults, and afterLoadData fills an existing one from its aqap_bank_login_config rows. On
 * save, beforeDoOperation stores a "updOrAdd_cancel" context flag and beforeItemClick checks
 * required fields; itemClick reads the flag, then writes every config row, the exclusive relation,
 * pending certificates and change logs inside one new transaction. The page cache carries state
 * between these events: the panel-added flag, stored password values, uploaded certificate content
 * and the upload button key lists.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.testnet.Response;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.business.other.info.BankLoginInfo;
import kd.ebg.aqap.formplugin.repository.ConnectionsInfoRepository;
import kd.ebg.aqap.formplugin.util.ConfigTypeMapUtil;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.aqap.formplugin.util.net.TestConnect;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.AESUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

/**
 * 描述:前置机设置表单面板插件
 */
public class BankLoginFormPlugin extends BankLoginFromParentPlugin {

    /**
     * Used to report save failures, unreadable connection-test parameters and failed
     * connection-info imports.
     */
    EBGLogger ebgLogger = EBGLogger.getInstance().getLogger(BankLoginFormPlugin.class);

    /**
     * Page cache key for the comma-joined "btn_<configId>" keys of upload items. It holds an empty
     * string when there are none, and getAttachmentPanelKey fills it on first use.
     */
    private static final String ATTACHMENTPANELKEY = "attachmentPanelKey";

    /**
     * Page cache key for a comma-joined list of "btn_<configId>-<name>" pairs, filled on first use
     * by getUploadNameMap.
     */
    private static final String UPLOAD_FILED_NAME_MAP_KEY = "upload_filed_name_map_key";

    /**
     * Keeps exclusive, business_type and master_number consistent with each other. It ends with
     * setFieldShowOrHide for every changed property, not only these, so visibility rules are
     * re-evaluated after any edit.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Turning exclusive on is refused, with the value reset to "false" and a tip shown, in two
        // cases: exitsAcntByBankLogin reports accounts for this number, or this number is already
        // the master of some exclusive configuration. Otherwise business_type defaults to the pay
        // type.
        if (StringUtils.equals("exclusive", fieldKey)) {
            String isExclusive = (String) this.getModel().getValue("exclusive");
            if ("true".equals(isExclusive)) {
                String bankLoginID = (String) this.getModel().getValue("number");
                if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLoginID)) {
                    this.getModel().setValue("exclusive", "false");
                    this.getView().showTipNotification(ResManager.loadKDString("当前前置机关联了银行账户，无法启用为专属前置机，请先删除或者移交相关账户至其他主前置机。",
                            "BankLoginFormPlugin_0", "ebg-aqap-formplugin"));
                    return;
                }
                // A non-null result means another exclusive configuration already names this
                // number as its master; that configuration's exclusive_number is quoted twice in
                // the tip.
                DynamicObject dynamicObject = bankLoginRelRepository.findByMasterNumber(bankLoginID);
                if (dynamicObject != null) {
                    this.getModel().setValue("exclusive", "false");
                    String exclusive_number = dynamicObject.getString("exclusive_number");
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("当前前置机被专属前置机%s。", "BankLoginFormPlugin_22", "ebg-aqap-formplugin"), exclusive_number) + String.format(ResManager.loadKDString("所关联，无法启用为专属前置机，请先到%s的前置机配置页[所属主前置机编号]选择其他主前置机，取消关联关系。", "BankLoginFormPlugin_23", "ebg-aqap-formplugin"), exclusive_number));
                    return;
                }

                // A configuration that has just become exclusive starts with the pay business
                // type; the user can change it afterwards.
                this.getModel().setValue("business_type", CosmicConstants.BANK_LOGIN_REL_CONFIG_TYPE_PAY);

            } else if ("false".equals(isExclusive)) {
                // Turning exclusive off drops both the business type and the master choice, so no
                // stale relation data is left on a non-exclusive record.
                this.getModel().setValue("business_type", "");
                this.getModel().setValue("master_number", "");
            }
        } else if (StringUtils.equals("business_type", fieldKey)) {
            // Any change of business type invalidates the previous master, so the value is cleared
            // before the options are rebuilt.
            this.getModel().setValue("master_number", "");
            List<ComboItem> data = new ArrayList<>(16);
            ComboEdit comboEdit = ((ComboEdit) this.getControl("master_number"));
            // An empty business type leaves data empty, so setComboItems clears the dropdown.
            // Otherwise each ID from getCanSelectBankLoginIDs becomes an item whose caption and
            // value are both that ID.
            if (!"".equals(this.getModel().getValue("business_type"))) {
                List<String> canSelectBankLoginIDs = this.getCanSelectBankLoginIDs();
                if (CollectionUtil.isNotEmpty(canSelectBankLoginIDs)) {
                    for (String bankLoginID : canSelectBankLoginIDs) {
                        data.add(new ComboItem(new LocaleString(bankLoginID), bankLoginID));
                    }
                }
            }
            comboEdit.setComboItems(data);
        }
        super.setFieldShowOrHide();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    /**
     * Builds the dynamic panels, then clones the original entity type and registers the dynamic
     * properties on the clone, so the original type object is left unchanged. A clone failure is
     * wrapped in a KDException keyed "BankLoginFormPlugin".
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // 动态面板
        this.createDynamicPanel();
        // Set after the first createDynamicPanel call, so later calls such as the one in
        // beforeBindData only rebuild panel metadata and skip container.addControls.
        this.getPageCache().put("hasAddToContainer", "true");
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // 克隆实体类型
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("BankLoginFormPlugin", exp.getMessage()));
        }
        super.registDynamicProps(newMainType);
        // 返回注册了动态属性的新实体类型
        e.setNewEntityType(newMainType);

    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    /**
     * Fills a brand-new record. The aqap_bank row whose number equals the bank version supplies
     * the localized names. Non-empty defaults from the config list are copied into their fields.
     * The record number, name, group and type are then derived from the bank version.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        String bankVersion = getBankVersion();
        DynamicObject data = BusinessDataServiceHelper.loadSingle("aqap_bank", "id, number, name",
                new QFilter[]{new QFilter("number", "=", bankVersion)});
        String bankVersionNameCN = (String) data.get("name.zh_CN");
        String bankVersionNameEN = (String) data.get("name.en_US");

        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
        // A missing config list stops here with a tip, so number, name, group and type stay unset
        // on the new record.
        if (bankLoginInfos == null) {
            this.getView().showTipNotification(ResManager.loadKDString("前置机配置项不存在。", "BankLoginFormPlugin_32", "ebg-aqap-formplugin"));
            return;
        }
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            if (StringUtils.isNotEmpty(bankLoginInfo.getBankConfigValue())) {
                // The ip field is a basedata reference, so its text default is turned into a
                // whitelist id by saveIPConfigAsDefault, which creates the whitelist entry when
                // none exists yet.
                if ("ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())) {
                    Long id = saveIPConfigAsDefault(bankLoginInfo.getBankConfigValue());
                    if (id > 0) {
                        this.getModel().setValue(bankLoginInfo.getBankConfigId(), id);
                    }
                } else {
                    // Non-IP defaults are written as plain strings straight onto the data entity
                    // under their config id.
                    this.getModel().getDataEntity().set(bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigValue());
                }
            }
        });

        // The tenant id from the request context is stored as custom_id on the form.
        this.getModel().setValue("custom_id", RequestContext.get().getTenantId());
        String maxVersionValue = super.getMaxVersionValue(bankVersion);
        // The number is the bank version plus "-" plus getMaxVersionValue. For example, version
        // "ABC" and max value "3" give "ABC-3", and the same suffix is appended to both localized
        // bank names.
        this.getModel().getDataEntity().set("number", bankVersion + "-" + maxVersionValue);
        LocaleString bankVersionName = new LocaleString();
        bankVersionName.setLocaleValue_zh_CN(bankVersionNameCN + maxVersionValue);
        bankVersionName.setLocaleValue_en(bankVersionNameEN + maxVersionValue);
        this.getModel().getDataEntity().set("name", bankVersionName);
        // group holds the loaded aqap_bank object, which beforeItemClick, itemClick and
        // beforeClick read back through group.number and the connections import reads through
        // group.id.
        this.getModel().getDataEntity().set("group", data);

        // A second aqap_bank load, with the same number filter, reads the localized type, which is
        // copied into the form's type field.
        DynamicObject channelData = BusinessDataServiceHelper.loadSingle("aqap_bank", "id , type", new QFilter[]{new QFilter("number", "=", bankVersion)});
        String typeCN = (String) channelData.get("type.zh_CN");
        String typeEN = (String) channelData.get("type.en_US");
        LocaleString type = new LocaleString();
        type.setLocaleValue_en(typeEN);
        type.setLocaleValue_zh_CN(typeCN);
        this.getModel().getDataEntity().set("type", type);
        super.showCmbOpaCloudType(bankVersion);
        super.setFieldShowOrHide();

    }

    /**
     * 保存IP值到IP白名单，已存在时直接返回其id
     *
     * @param value IP值
     * @return IP白名单数据id，值为空时返回0
     */
    private Long saveIPConfigAsDefault(String value) {
        Long id = 0L;
        if (StringUtil.isNil(value)) {
            return id;
        }
        // Looks for a whitelist entry whose number equals the IP text exactly; when several match,
        // the first row's id is used.
        QFilter filter = QFilter.of("number = ?", value);
        DynamicObjectCollection collection = QueryServiceHelper.query("aqap_white_list", "id", filter.toArray());
        boolean isExist = collection.size() > 0;
        if (!isExist) {
            // Creates a whitelist entry whose number and name are both the IP text, with the
            // status and enable values set here.
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("aqap_white_list");
            dynamicObject.set("number", value);
            dynamicObject.set("name", value);
            dynamicObject.set("status", "C");
            dynamicObject.set("enable", "1");
            // The saved objects come back in input order, so element 0 is this entry and carries
            // the generated id.
            Object[] obj = SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            dynamicObject = (DynamicObject) obj[0];
            id = dynamicObject.getLong("id");
        } else {// 存在
            id = collection.get(0).getLong("id");
        }
        return id;
    }

    /**
     * Fills an existing record from its aqap_bank_login_config rows with config_type "ebg" and a
     * matching number. Config items that have no stored row are filled from their non-empty
     * defaults. When no rows exist at all, only the defaults are applied. A blank number skips
     * loading and only refreshes the visible fields.
     */
    @Override
    public void afterLoadData(EventObject e) {
        String bankLogin = (String) this.getModel().getValue("number");

        if (StringUtils.isNotEmpty(bankLogin)) {
            QFilter qFilter = QFilter.of("number=? and config_type=?", bankLogin, "ebg");

            DynamicObjectCollection datas = QueryServiceHelper.query("aqap_bank_login_config",
                    "id, bank_config_id, bank_config_value, input_type", qFilter.toArray());
            if (datas.size() > 0) {
                // Collects the config ids whose stored value was applied, so that defaults only go
                // to items that have no applied stored value.
                Set<String> dbDataSet = new HashSet<>(1);
                datas.stream().forEach(data -> {
                    String configid = data.getString("bank_config_id");
                    String value = data.getString("bank_config_value");
                    String input_type = data.getString("input_type");
                    String cacheKey = "password_" + configid;
                    // Masking applies only when the page cache already holds a password_<id>
                    // entry. The stored value then replaces that entry, and a non-empty value is
                    // shown as "******", which itemClick treats as unchanged.
                    if (null != this.getView().getPageCache().get(cacheKey)) {//pageCache 存放数据库的真实值
                        this.getView().getPageCache().put(cacheKey, value);
                        if (StringUtils.isNotEmpty(value)) {
                            value = "******";
                        }
                    }
                    try {
                        // Both IP items are stored as text but edited as basedata, so the text is
                        // mapped to a whitelist id, creating the entry if needed. A blank value
                        // gives id 0 and leaves the field untouched.
                        if ("ip".equalsIgnoreCase(configid) || "front_proxy_ip".equalsIgnoreCase(configid)) {
                            Long id = saveIPConfigAsDefault(value);
                            if (id > 0) {
                                this.getModel().setValue(configid, id);
                            }
                        } else {
                            // DATE values are stored as yyyy-MM-dd and DATE8 values as yyyyMMdd.
                            // These are the same patterns itemClick uses to format the values back
                            // before saving.
                            if (ConfigInputType.DATE.getInputType().equals(input_type)) {
                                Date date = DateUtil.string2Date(value, "yyyy-MM-dd");
                                this.getModel().getDataEntity().set(configid, date);
                            } else if (ConfigInputType.DATE8.getInputType().equals(input_type)) {
                                Date date = DateUtil.string2Date(value, "yyyyMMdd");
                                this.getModel().getDataEntity().set(configid, date);
                            } else {
                                this.getModel().getDataEntity().set(configid, value);
                            }
                        }
                        // Reached only after the value was set, so an item whose parse or set
                        // threw is not recorded and can still receive its default below.
                        dbDataSet.add(configid);

                    } catch (Exception ex) {
                        // 无法加载的配置项忽略
                    }

                    super.getBankLoginInfoList(getBankVersion()).stream().forEach(bankLoginInfo -> {
                        if (!dbDataSet.contains(bankLoginInfo.getBankConfigId())) {
                            if (StringUtils.isNotEmpty(bankLoginInfo.getBankConfigValue())) {
                                if ("ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())
                                        || "front_proxy_ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())) {
                                    Long id = saveIPConfigAsDefault(bankLoginInfo.getBankConfigValue());
                                    if (id > 0) {
                                        this.getModel().setValue(bankLoginInfo.getBankConfigId(), id);
                                    }
                                } else {
                                    this.getModel().getDataEntity().set(bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigValue());
                                }
                            }
                        }
                    });

                });

            } else {
                List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
                bankLoginInfos.stream().forEach(bankLoginInfo -> {
                    if (StringUtils.isNotEmpty(bankLoginInfo.getBankConfigValue())) {
                        if ("ip".equalsIgnoreCase(bankLoginInfo.getBankConfigId())) {
                            Long id = saveIPConfigAsDefault(bankLoginInfo.getBankConfigValue());
                            if (id > 0) {
                                this.getModel().setValue(bankLoginInfo.getBankConfigId(), id);
                            }
                        } else {
                            this.getModel().getDataEntity().set(bankLoginInfo.getBankConfigId(), bankLoginInfo.getBankConfigValue());
                        }
                    }
                });
            }
        }
        // Runs for new and existing records alike, after all values are in place, so the
        // visibility rules see the loaded values.
        super.showCmbOpaCloudType(getBankVersion());
        super.setFieldShowOrHide();
    }

    /**
     * Copies the runtime controls of every dynamic panel into "conentpanel". The control index is
     * rebuilt after each panel's items are added, so the view can find the dynamic keys.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        List<FlexPanelAp> flexPanelApList = createDynamicPanel();
        // No config items for this bank version means no panels, and the content panel is left as
        // designed.
        if (CollectionUtil.isEmpty(flexPanelApList)) {
            return;
        }

        Container myFldPanel = this.getView().getControl("conentpanel");
        flexPanelApList.stream().forEach(fieldsetPanelAp -> {
            myFldPanel.getItems().addAll(((Container) fieldsetPanelAp.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(myFldPanel.getItems());
        });
    }

    /**
     * Supplies a runtime control for each key that matches a config id or "btn_" plus a config id.
     * The control type is chosen from the item's input type: button, single or multiple combo,
     * switch field, date field, basedata for the two IP keys, and text for everything else.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return;
        }
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            // Config ids are lowercased with Locale.ENGLISH before comparison, so an id such as
            // "Cert" matches the key "cert" and the key "btn_cert".
            if (StringUtils.equals(bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH), e.getKey())
                    || StringUtils.equals(BTN_PREFIX + bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH), e.getKey())) {
                String key = bankLoginInfo.getBankConfigId().toLowerCase(Locale.ENGLISH);
                // Only the "btn_" key of an upload item becomes a Button with operation key
                // "upload". The item's plain key goes on to the remaining input-type checks.
                if ("upload".equalsIgnoreCase(bankLoginInfo.getInputType()) && e.getKey().startsWith(BTN_PREFIX)) {
                    Button button = new Button();
                    button.setKey(BTN_PREFIX + key);
                    button.setOperationKey("upload");
                    button.setView(this.getView());
                    e.setControl(button);
                } else if (ConfigInputType.SELECT.getInputType().equals(bankLoginInfo.getInputType())) {
                    ComboEdit edit = new ComboEdit();
                    edit.setKey(key);
                    edit.setView(this.getView());
                    e.setControl(edit);

                } else if (ConfigInputType.MUL_SELECT.getInputType().equals(bankLoginInfo.getInputType())) {
                    MulComboEdit edit = new MulComboEdit();
                    edit.setKey(key);
                    edit.setView(this.getView());
                    e.setControl(edit);

                } else if (ConfigInputType.SWITCH.getInputType().equals(bankLoginInfo.getInputType())) {
                    FieldEdit edit = new FieldEdit();
                    edit.setKey(key);
                    edit.setView(this.getView());
                    e.setControl(edit);

                } else if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())
                        || ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                    DateEdit edit = new DateEdit();
                    edit.setKey(key);
                    edit.setView(this.getView());
                    e.setControl(edit);

                } else {
                    // IP和前置机代理IP使用基础资料控件
                    if (e.getKey().equalsIgnoreCase("ip")) {
                        BasedataEdit basedataEdit = new BasedataEdit();
                        basedataEdit.setKey("ip");
                        basedataEdit.setView(this.getView());
                        e.setControl(basedataEdit);
                    } else if (e.getKey().equalsIgnoreCase("front_proxy_ip")) {
                        BasedataEdit basedataEdit = new BasedataEdit();
                        basedataEdit.setKey("front_proxy_ip");
                        basedataEdit.setView(this.getView());
                        e.setControl(basedataEdit);
                    } else {
                        TextEdit textEdit = new TextEdit();
                        textEdit.setKey(key);
                        textEdit.setView(this.getView());
                        e.setControl(textEdit);
                    }

                }
            }
        });
    }

    /**
     * Groups the config items by getType, using "default" when the type is null, and orders the
     * groups with ConfigTypeMapUtil.sort. It builds one FlexPanelAp per group, filled by
     * addFieldsetPanelApItems, and returns the panels in that order. The list is empty when there
     * are no items.
     */
    private List<FlexPanelAp> createDynamicPanel() {
        List<FlexPanelAp> result = new ArrayList<>(1);
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey("headAp");

        List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(getBankVersion());
        if (CollectionUtil.isEmpty(bankLoginInfos)) {
            return result;
        }

        Map<String, List<BankLoginInfo>> map = new HashMap<>(16);
        // Items keep their original order inside each group. For example, items typed A, null, A
        // give "A" with the first and third items and "default" with the second.
        bankLoginInfos.stream().forEach(bankLoginInfo -> {
            String type = bankLoginInfo.getType();
            if (type == null) {
                type = "default";
            }
            List<BankLoginInfo> bankLoginInfoList = map.get(type);
            if (bankLoginInfoList == null) {
                bankLoginInfoList = new ArrayList<>(1);
                map.put(type, bankLoginInfoList);
            }
            bankLoginInfoList.add(bankLoginInfo);
        });

        Container container = this.getView().getControl("conentpanel");
        List<String> typeSortList = ConfigTypeMapUtil.sort(map);
        for (String type : typeSortList) {
            FlexPanelAp flex = createFlexPanelAp(type);
            addFieldsetPanelApItems(flex, map.get(type));

            // Controls are added to the container only while hasAddToContainer is absent, so the
            // panels are attached once even though this method runs from both getEntityType and
            // beforeBindData.
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }
            result.add(flex);

        }
        return result;
    }

    /**
     * Listens for clicks on the tbmain toolbar and on each upload button. The upload keys may be
     * computed and cached here on the first call.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);

        }
        List<String> attachmentPanelKeys = getAttachmentPanelKey();
        // A key whose button is not found in the view returns null and gets no listener.
        attachmentPanelKeys.stream().forEach(key -> {
            Button button = this.getView().getControl(key);
            if (button != null) {
                button.addClickListener(this);

            }
        });
    }

    /**
     * For the "save" operation, it cancels on the first failed check, in this order: duplicate
     * number, an ip containing "http", then the exclusive rules. Every cancel path sets
     * "updOrAdd_cancel" to TRUE; every other path, including other operations, ends by setting it
     * to FALSE, and itemClick reads this flag before writing.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();

        // config_type is set to "1" for an exclusive configuration and "0" otherwise, and only on
        // the save operation.
        if (kd.bos.dataentity.utils.StringUtils.equals("save", formOperate.getOperateKey())) {

            if (this.isAddBankLoginRepeat()) {
                this.getView().showTipNotification(ResManager.loadKDString("当前前置机编号已经存在，请关闭此页面重新添加。", "BankLoginFormPlugin_7", "ebg-aqap-formplugin"));
                args.setCancel(true);
                this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                return;
            }

            // ip.number is null when no IP is selected, so contains would throw. The surrounding
            // catch turns that case into "skip this check".
            try {
                String ip = (String) getModel().getDataEntity().get("ip.number");
                // An IP text containing "http" or "HTTP" is rejected only when exitsByGroupNumber
                // finds connection info for this bank version. The tip asks for the host only,
                // with the port, protocol and URI path entered separately.
                if ((ip.contains("http") || ip.contains("HTTP"))
                        && SpringContextUtil.getBean(ConnectionsInfoRepository.class).exitsByGroupNumber(getBankVersion())) {
                    this.getView().showTipNotification(ResManager.loadKDString("服务网关地址配置不规范，请检查。例如：银行服务地址为https://abc.com.cn/api/,则服务网关地址为abc.com.cn，端口号为443，通讯协议为HTTPS，URI路径为/api。", "BankLoginFormPlugin_35", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
            } catch (Exception e) {
                // 无法取得IP时跳过此校验
            }

            // An exclusive configuration needs a business type and a master number, and must not
            // have bank accounts linked to its own number.
            if ("true".equals(super.getExclusive())) {
                String business_type = (String) this.getModel().getValue("business_type");
                if (StringUtil.isNullOrEmpty(business_type)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择专属前置机业务类型。", "BankLoginFormPlugin_8", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                String master_number = (String) this.getModel().getValue("master_number");
                if (StringUtil.isNullOrEmpty(master_number)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择所属主前置机编号。", "BankLoginFormPlugin_9", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                String bankLoginID = (String) this.getModel().getValue("number");
                if (ebcBankAcntRepository.exitsAcntByBankLogin(bankLoginID)) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前前置机关联了银行账户，无法启用为专属前置机，请先删除或者移交相关账户至其他主前置机。",
                            "BankLoginFormPlugin_0", "ebg-aqap-formplugin"));
                    args.setCancel(true);
                    this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                    return;
                }
                // master_number may hold several numbers separated by commas, and empty pieces are
                // skipped, so "A,,B" checks A and B. Each master must exist, must not have
                // config_type "1", and must not be tied to another exclusive configuration for the
                // same business type.
                String[] masters = master_number.split(",");
                for (String master : masters) {
                    if (StringUtils.isNotEmpty(master)) {
                        DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(master);
                        if (bankLogin == null) {
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            this.getView().showTipNotification(String.format(ResManager.loadKDString("当前所选主前置机%s不存在，请查看是否已被删除。", "BankLoginFormPlugin_24", "ebg-aqap-formplugin"), master));
                            return;
                        }
                        if ("1".equals(bankLogin.getString("config_type"))) {
                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            this.getView().showTipNotification(ResManager.loadKDString("当前所选主前置机已改为专属前置机，请选择其他主前置机。", "BankLoginFormPlugin_12", "ebg-aqap-formplugin"));
                            return;
                        }
                        DynamicObject dynamicObject = bankLoginRelRepository.findByConfigTypeAndMasterNumber(business_type, master);
                        // A relation that points back to this same number is allowed, so saving an
                        // existing exclusive configuration again passes this check.
                        if (dynamicObject != null && !bankLoginID.equals(dynamicObject.getString("exclusive_number"))) {
                            String exclusive_number = dynamicObject.getString("exclusive_number");
                            this.getView().showTipNotification(
                                    String.format(ResManager.loadKDString("当前%s", "BankLoginFormPlugin_25", "ebg-aqap-formplugin"), business_type)
                                            + String.format(ResManager.loadKDString("业务类型所选主前置机%s。", "BankLoginFormPlugin_26", "ebg-aqap-formplugin"), master)
                                            + String.format(ResManager.loadKDString("被专属前置机%s。", "BankLoginFormPlugin_27", "ebg-aqap-formplugin"), exclusive_number)
                                            + String.format(ResManager.loadKDString("所关联，无法启用为专属前置机，请先到%s的前置机配置页[所属主前置机编号]选择其他主前置机，取消关联关系。", "BankLoginFormPlugin_23", "ebg-aqap-formplugin"), exclusive_number));

                            args.setCancel(true);
                            this.getModel().putContextVariable("updOrAdd_cancel", Boolean.TRUE);
                            return;
                        }
                    }
                }
                // "1" marks this record as exclusive, which is the value checked at the master
                // test above when another configuration later tries to use it as master.
                this.getModel().setValue("config_type", "1");
            } else {
                this.getModel().setValue("config_type", "0");
            }

        }
        getModel().putContextVariable("updOrAdd_cancel", Boolean.FALSE);
    }

    @Override
    public IFormView getView() {
        return super.getView();
    }

    /**
     * Runs before the save button's action and checks only required items. Empty, visible upload
     * items are collected and reported together in one tip. A required IP item with no selection
     * stops at once with a tip naming that item.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if (StringUtils.equals("bar_save", evt.getItemKey())) {
            IDataModel model = this.getModel();
            List<BankLoginInfo> CheckNullDisableInfoList = new ArrayList<>(1);
            String bankVersion = (String) model.getDataEntity().get("group.number");
            List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(bankVersion);
            boolean isCheckNullable = true;
            for (BankLoginInfo bankLoginInfo : bankLoginInfos) {
                String key = bankLoginInfo.getBankConfigId();
                if (!bankLoginInfo.isNullable()) {
                    if (ConfigInputType.UPLOAD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())) {
                        String value = (String) model.getValue(key);
                        String isHiddStr = getView().getPageCache().get("hidd_" + bankLoginInfo.getBankConfigId());
                        // An upload item counts as hidden only when the page cache holds
                        // "hidd_<configId>" with the value "true"; a missing entry counts as
                        // visible.
                        boolean isHidd = StringUtils.isNotEmpty(isHiddStr) && Boolean.parseBoolean(isHiddStr);
                        if (StringUtils.isEmpty(value) && !isHidd) {
                            isCheckNullable = false;
                            CheckNullDisableInfoList.add(bankLoginInfo);
                        }
                    } else if (!bankLoginInfo.isNullable() &&
                            ("ip".equalsIgnoreCase(key) || "front_proxy_ip".equalsIgnoreCase(key))) { //银行配置项中的IP必填
                        DynamicObject dynamicObject = (DynamicObject) model.getValue(key);
                        if (dynamicObject == null) {
                            String name = '“' + bankLoginInfo.getMlBankConfigName().getDescription() + '”';
                            String showTip = String.format(ResManager.loadKDString("请按要求填写%1$s。", "BankLoginFormPlugin_33", "ebg-aqap-formplugin"), name);
                            getView().showTipNotification(showTip);
                            evt.setCancel(true);
                            return;
                        }
                    }
                }
            }
            if (!isCheckNullable) {
                StringBuilder sb = new StringBuilder();
                for (BankLoginInfo bankLoginInfo : CheckNullDisableInfoList) {
                    // Each name is followed by '，', so two missing items named A and B give "A，B，"
                    // in front of the message text.
                    sb.append(bankLoginInfo.getMlBankConfigName().getDescription()).append('，');
                }
                String msg = sb.toString();
                getView().showTipNotification(String.format(ResManager.loadKDString("%s不允许为空。", "BankLoginFormPlugin_34", "ebg-aqap-formplugin"), msg));
                evt.setCancel(true);
            }
        }
    }

    /**
     * Handles three actions. bar_save writes all config rows when the flag from beforeDoOperation
     * is FALSE. test_telnet checks reachability of the configured addresses. get_connections_info
     * opens a list for importing connection settings.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IDataModel model = this.getModel();
        String bankLogin = (String) model.getValue("number");
        String bankVersion = (String) model.getDataEntity().get("group.number");
        String configType = "ebg";
        String customID = RequestContext.get().getTenantId();

        List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);
        List<String> operateLogList = new ArrayList<>(16);

        if (StringUtils.equals("bar_save", evt.getItemKey())
                && !(Boolean) this.getModel().getContextVariable("updOrAdd_cancel")) {
            List<BankLoginInfo> bankLoginInfos = super.getBankLoginInfoList(bankVersion);
            // Builds one aqap_bank_login_config row per config item of the bank version. Every
            // item gets a row, even when its value is empty.
            for (BankLoginInfo bankLoginInfo : bankLoginInfos) {
                String key = bankLoginInfo.getBankConfigId();
                String value = "";
                if ("ip".equalsIgnoreCase(key) || "front_proxy_ip".equalsIgnoreCase(key)) {
                    DynamicObject dynamicObject = (DynamicObject) model.getValue(key);
                    if (dynamicObject != null) {
                        value = dynamicObject.getString("number");
                    }
                } else {
                    if (ConfigInputType.DATE.getInputType().equals(bankLoginInfo.getInputType())) {
                        Date date = (Date) model.getValue(bankLoginInfo.getBankConfigId());
                        value = DateUtil.formatDate(date, "yyyy-MM-dd");
                    } else if (ConfigInputType.DATE8.getInputType().equals(bankLoginInfo.getInputType())) {
                        Date date = (Date) model.getValue(bankLoginInfo.getBankConfigId());
                        value = DateUtil.formatDate(date, "yyyyMMdd");
                    } else {
                        value = (String) model.getValue(key);
                    }
                }

                // Surrounding spaces are removed before comparison and storage, and null stays
                // null.
                value = (value != null) ? value.trim() : value;

                // Applies only to password items that have a password_<id> page cache entry. The
                // mask "******" restores the cached stored value unchanged. Any other non-empty
                // text is encrypted with AESUtil, and an emptied field is saved empty.
                if (ConfigInputType.PASSWORD.getInputType().equalsIgnoreCase(bankLoginInfo.getInputType())
                        && null != this.getView().getPageCache().get("password_" + bankLoginInfo.getBankConfigId())) {
                    if ("******".equalsIgnoreCase(value)) {// 没有修改
                        value = this.getView().getPageCache().get("password_" + bankLoginInfo.getBankConfigId());//pageCache存放数据库的真实值
                    } else {// 修改密码
                        if (StringUtils.isNotEmpty(value)) {
                            value = AESUtil.encrypt(value);
                        }
                    }
                }

                String name = FieldUtil.getName(bankLoginInfo.getMlBankConfigName(), bankLoginInfo.getBankConfigName());

                // The readonly flag is bankLogin.isEmpty(), so it is true only when the record
                // number is blank.
                dynamicObjectSaveList.add(getDataEntity(bankLoginInfo.getBankConfigId(),
                        name, bankLoginInfo.isNullable(), bankLogin.isEmpty(),
                        bankLogin, bankVersion, value, customID, configType,
                        bankLoginInfo.getInputType()));

                // The log text is built before the transaction starts, so operateLog compares
                // against the value still stored, not the row about to be written.
                operateLogList.add(operateLog(name, bankLoginInfo.getBankConfigId(), value, bankVersion, bankLogin));

            }
            // TX.requiresNew gives these writes their own transaction. Any Throwable marks it for
            // rollback and is rethrown as a service exception, and close runs in every case.
            TXHandle h = TX.requiresNew();
            try {
                String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getStatus().name();
                // Only in EDIT status does deleteBankLogin run for this number and config type
                // "ebg" before the new rows are saved. In the same transaction, a later failure
                // rolls that call back as well.
                if ("EDIT".equalsIgnoreCase(statusName)) {
                    deleteBankLogin(bankLogin, configType);
                }

                if ("true".equals(super.getExclusive())) {
                    savebankLoginRel(bankLogin);
                }

                // save() swallows its own errors and returns false. A failed save is then raised
                // here so the transaction rolls back and the old rows are kept.
                boolean result = save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
                if (!result) {
                    throw new IllegalStateException("aqap_bank_login_config save failed");
                }

                // A certificate is written only when the page cache holds "<configId>content",
                // which closedCallBack puts there after an upload. It is updated when cerMap
                // already has that key and added otherwise. Items with nothing pending are left as
                // they are.
                Map<String, DynamicObject> cerMap = getCerDataMap();
                List<BankLoginInfo> bankLoginUploadConfigs = infoService.getBankLoginUploadConfig(bankVersion);
                bankLoginUploadConfigs.stream().forEach(bankLoginInfo -> {
                    String key = bankLoginInfo.getBankConfigId();

                    if ("upload".equals(bankLoginInfo.getInputType())) {
                        String value = (String) model.getValue(key);

                        if (cerMap.get(key) != null) {
                            //修改
                            if (this.getPageCache().get(key + "content") != null) {
                                updateCer(cerMap.get(key), bankLoginInfo, bankVersion, bankLogin, customID,
                                        JSONObject.parseObject(this.getPageCache().get(key + "content"),
                                                CertInfo.class), value);
                            }
                        } else {
                            if (this.getPageCache().get(key + "content") != null) {
                                //新增
                                addCer(bankLoginInfo, bankVersion, bankLogin, customID,
                                        JSONObject.parseObject(this.getPageCache().get(key + "content"),
                                                CertInfo.class), value);
                            }
                        }
                    }
                });//修改证书部分结束

                // result is always true at this point, because a failed save has already thrown.
                // Empty messages mean the value did not change, so they are not logged.
                if (result) {
                    for (String message : operateLogList) {
                        if (StringUtils.isNotEmpty(message)) {
                            OperationLogUtil.recordInvoke(message, "aqap", this.getView().getEntityId(), ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12", "ebg-aqap-formplugin"));
                        }
                    }
                }
            } catch (Throwable ex) {
                h.markRollback();
                ebgLogger.monitorInfo(String.format(ResManager.loadKDString("前置机配置数据库保存异常：%s。", "BankLoginFormPlugin_28", "ebg-aqap-formplugin"), ex.getMessage()));
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "BankLoginFormPlugin_17", "ebg-aqap-formplugin"), ex);
            } finally {
                h.close();
            }
        } else if (StringUtils.equals("test_telnet", evt.getOperationKey())) {
            // Gathers the addresses to test from the form. Numbers containing "EBG_SIM" report
            // success at once without connecting. A missing IP or an unparsable exchangePort is
            // logged and left empty or null. The optional signing and proxy ports and the proxy IP
            // are added only when they can be read.
            String ip = "";
            Integer port = null;
            String protocol = null;
            HashMap<String, Integer> portMap = new HashMap<>(4);
            HashMap<String, String> ipMap = new HashMap<>(2);
            if (bankLogin.contains("EBG_SIM")) {
                this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。", "BankLoginFormPlugin_31", "ebg-aqap-formplugin"), bankLogin));
                return;
            }
            try {
                DynamicObject dynamicObject = (DynamicObject) model.getValue("ip");
                ip = dynamicObject.getString("number");
                port = Integer.parseInt((String) this.getModel().getValue("exchangePort"));
            } catch (Exception ex) {
                ebgLogger.error(String.format(ResManager.loadKDString("%s测试连接获得IP或端口报错。", "BankLoginFormPlugin_29", "ebg-aqap-formplugin"), bankLogin), ex);
            }

            try {
                int signPort = Integer.parseInt((String) this.getModel().getValue("signPort"));
                portMap.put("signPort", signPort);
            } catch (Exception ignore) {
                ebgLogger.error(ResManager.loadKDString("没有签名端口。", "", "ebg-aqap-formplugin"));
            }

            try {
                int fpPort = Integer.parseInt((String) this.getModel().getValue("frontProxy_Port"));
                portMap.put("frontProxy_Port", fpPort);
            } catch (Exception ignore) {
                ebgLogger.error(ResManager.loadKDString("没有代理程序端口。", "", "ebg-aqap-formplugin"));
            }

            try {
                DynamicObject dynamicObject = (DynamicObject) model.getValue("front_proxy_ip");
                String fpIp = dynamicObject.getString("number");
                ipMap.put("front_proxy_ip", fpIp);
            } catch (Exception ignore) {
                ebgLogger.error(ResManager.loadKDString("没有代理程序服务地址IP。", "", "ebg-aqap-formplugin"));
            }

            try {
                protocol = (String) this.getModel().getValue("exchangeProtocol");
            } catch (Exception ignore) {
                ebgLogger.error(ResManager.loadKDString("没有协议。", "", "ebg-aqap-formplugin"));
            }

            if (StringUtil.isNullOrEmpty(ip)) {
                this.getView().showTipNotification(String.format(ResManager.loadKDString("测试连接失败，%s未配置IP。", "BankLoginFormPlugin_30", "ebg-aqap-formplugin"), bankLogin));
            } else {
                // Without a numeric port, the IP text is parsed as a URI. An explicit port is used
                // as given; otherwise the scheme, or exchangeProtocol when there is no scheme,
                // decides. Null or "http" gives 80 and anything else gives 443. When the URI has a
                // host, only that host is tested.
                if (port == null) {
                    URI uri;

                    try {
                        uri = new URI(ip);
                        port = uri.getPort();
                    } catch (Exception e) {
                        ebgLogger.error(ResManager.loadKDString("域名解析失败。", "", "ebg-aqap-formplugin"), e);
                        this.getView().showTipNotification(MultiLang.getCheckLinkErrorTip(bankLogin));
                        return;
                    }

                    // 未指定端口时按协议取默认端口
                    if (port == -1) {
                        String scheme = uri.getScheme();
                        if (scheme == null) {
                            scheme = protocol;
                        }
                        if ((scheme == null || "http".equalsIgnoreCase(scheme))) {
                            port = 80;
                        } else {
                            port = 443;
                        }
                    }

                    // A bare host name parses as a URI path with no scheme and no host, so the
                    // protocol chooses the port and ip stays as entered.
                    if (uri.getHost() != null) {
                        ip = uri.getHost();
                    }
                }
                String errMsg = ResManager.loadKDString("测试连接失败，%s配置有误。", "BankLoginListPlugin_21", "ebg-aqap-formplugin");
                ArrayList<String> errMsgList = new ArrayList<>(4);
                // Every out-of-range port, below 0 or above 65535, is named in one message joined
                // with "、". For example, exchangePort 70000 and signPort -1 report both the
                // business port and the signing port.
                if (port < 0 || port > 65535) {
                    errMsgList.add(ResManager.loadKDString("业务端口号", "BankLoginListPlugin_22", "ebg-aqap-formplugin"));
                }
                portMap.forEach((k, v) -> {
                    if ((int) v < 0 || (int) v > 65535) {
                        String em = ResManager.loadKDString("签名端口号", "BankLoginListPlugin_23", "ebg-aqap-formplugin");
                        // Any portMap entry other than frontProxy_Port is named as the signing
                        // port, which only signPort can be.
                        if (k.equalsIgnoreCase("frontProxy_Port")) {
                            em = ResManager.loadKDString("代理程序端口号", "BankLoginListPlugin_24", "ebg-aqap-formplugin");
                        }
                        errMsgList.add(em);
                    }
                });
                if (!errMsgList.isEmpty()) {
                    this.getView().showErrorNotification(String.format(errMsg, String.join("、", errMsgList)));
                } else {
                    // TestConnect.test runs only when all ports are in range, and its error text
                    // is shown as returned.
                    TestConnect testConnect = TestConnect.getInstance();
                    Response response = testConnect.test(customID, bankLogin, ip, port, portMap, ipMap);
                    if (response.isSuccess()) {
                        this.getView().showSuccessNotification(String.format(ResManager.loadKDString("%s测试连接成功。", "BankLoginListPlugin_14", "ebg-aqap-formplugin"), bankLogin));
                    } else {
                        String responseErrMsg = response.getErrMsg();
                        this.getView().showErrorNotification(responseErrMsg);
                    }
                }
            }
        } else if (StringUtils.equals("get_connections_info", evt.getOperationKey())) {

            // Opens the aqap_connections_info list, 1000 by 600, filtered to the current group's
            // id. The close callback has action id "test" and is handled in closedCallBack.
            Map<String, Object> customParams = new HashMap<>(16);
            customParams.put("groupId", this.getModel().getDataEntity().get("group.id"));
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("aqap_connections_info", false, 0, true);
            StyleCss style = new StyleCss();
            style.setWidth("1000");
            style.setHeight("600");
            listShowParameter.getOpenStyle().setInlineStyleCss(style);
            listShowParameter.setListFilterParameter(new ListFilterParameter(Collections.singletonList(QFilter.of("group=" + this.getModel().getDataEntity().get("group.id"))), "type"));
            listShowParameter.setCustomParams(customParams);
            listShowParameter.setCaption(ResManager.loadKDString("银行连接配置引入", "BankLoginFormPlugin_51", "ebg-aqap-formplugin"));
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "test"));
            this.getView().showForm(listShowParameter);
        }
    }


    /**
     * Builds an unsaved aqap_bank_login_config row from the given values. itemClick calls it once
     * per config item, and the caller decides the readonly flag.
     */
    public DynamicObject getDataEntity(String bankConfigId, String bankConfigName, boolean isNullable, boolean isReadOnly,
                                       String bankLogin, String bankVersion, String value, String customID,
                                       String configType, String inputType) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject("aqap_bank_login_config");
        dataEntity.set("number", bankLogin);
        dataEntity.set("bank_config_id", bankConfigId);
        dataEntity.set("name", bankConfigName);
        dataEntity.set("bank_version_id", bankVersion);
        dataEntity.set("bank_config_value", value);
        dataEntity.set("nullable", isNullable);
        dataEntity.set("readonly", isReadOnly);
        dataEntity.set("custom_id", customID);
        dataEntity.set("config_type", configType);
        dataEntity.set("input_type", inputType);
        return dataEntity;
    }

    /**
     * Returns true only when SaveServiceHelper.save finishes without throwing.
     */
    public boolean save(DynamicObject[] dataEntities) {
        try {
            SaveServiceHelper.save(dataEntities);
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * 前置机配置项修改日志
     *
     * @param name         名称
     * @param key          key
     * @param newValue     新值
     * @param bankVersionId 版本号
     * @param bankLoginId   设置编号
     * @return 日志内容，没有变化时为空串
     */
    private String operateLog(String name, String key, String newValue, String bankVersionId, String bankLoginId) {

        String message = "";

        QFilter filter = QFilter.of("number=?", bankLoginId);
        filter.and(new QFilter("bank_config_id", "=", key));
        // Reads the value currently stored for this number and config id through QueryCacheUtil; a
        // null result means the item is new.
        DynamicObject object = QueryCacheUtil.getSingleDynamicObject("aqap_bank_login_config", "bank_config_value", filter.toArray());

        // Both the new and the stored value are translated by getBankLoginConfigSourceName before
        // a comparison that ignores case, so "abc" against "ABC" produces no log entry.
        newValue = infoService.getBankLoginConfigSourceName(bankVersionId, key, newValue);

        if (object != null) {
            String value = object.getString("bank_config_value");
            value = infoService.getBankLoginConfigSourceName(bankVersionId, key, value);
            if (!StringUtils.equalsIgnoreCase(newValue, value)) {
                message = String.format(ResManager.loadKDString("%1$s更新配置项，%2$s：[%3$s] -> [%4$s]。", "BankLoginFormPlugin_2", "ebg-aqap-formplugin"), bankLoginId, name, value, newValue);
            }
        } else {
            message = String.format(ResManager.loadKDString("%1$s新增配置项，%2$s：[%3$s]。", "BankLoginFormPlugin_1", "ebg-aqap-formplugin"), bankLoginId, name, newValue);
        }
        return message;
    }

    /**
     * A click on an upload button opens ControlUtil.showUploadPage with the item's display name.
     * The uploaded file comes back through closedCallBack.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String bankVersion = (String) this.getModel().getDataEntity().get("group.number");

        List<String> attachmentPanelKeys = getAttachmentPanelKey();
        if (CollectionUtil.isNotEmpty(attachmentPanelKeys)) {
            for (String uploadKey : attachmentPanelKeys) {
                if (StringUtils.equals(source.getKey(), uploadKey)) {
                    ControlUtil.showUploadPage(getUploadNameMap(uploadKey), uploadKey, true,
                            this, getView(), bankVersion);
                }
            }
        }
    }

    /**
     * Handles two kinds of return data. A ListSelectedRowCollection from the connections list
     * copies each row's fields into the form. Any other return data is parsed as a CertInfo JSON
     * string from the upload page.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (null != closedCallBackEvent.getReturnData()) {
            if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
                ListSelectedRowCollection selectCollections = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                // With several selected rows, each row writes the same fields again, so the last
                // row's values remain.
                for (ListSelectedRow row : selectCollections) {
                    DynamicObject data = SpringContextUtil.getBean(ConnectionsInfoRepository.class).getById((Long) row.getPrimaryKeyValue());
                    if (data != null) {
                        setConnectionsParamValue("ip", data.getString("ip"));
                        setConnectionsParamValue("exchangePort", data.getInt("port"));
                        setConnectionsParamValue("exchangeUri", data.getString("uri"));
                        setConnectionsParamValue("exchangeProtocol", data.getString("protocol"));
                        setConnectionsParamValue("filePort", data.getString("file_port"));
                        setConnectionsParamValue("fileurl", data.getString("file_ip"));
                        setConnectionsParamValue("file_uri", data.getString("file_uri"));
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("银行连接配置引入失败，获取数据异常", "BankLoginPlugin_50", "ebg-aqap-formplugin"));
                    }
                }
            } else {
                CertInfo certInfo = JSONObject.parseObject((String) closedCallBackEvent.getReturnData(), CertInfo.class);
                String fieldKey = closedCallBackEvent.getActionId();
                // replaceFirst takes a regex, but "btn_" has no special characters, so it removes
                // the first literal "btn_". For example, "btn_cert" gives the field key "cert".
                fieldKey = fieldKey.replaceFirst(BTN_PREFIX, "");

                // The certificate JSON is cached under "<fieldKey>content" for itemClick to save,
                // while the field itself only shows the file name.
                this.getPageCache().put(fieldKey + "content", JSONObject.toJSONString(certInfo));
                this.getModel().setValue(fieldKey, certInfo.getFileName());
            }
        }
    }

    /**
     * 设置连接配置引入的参数值
     *
     * @param key   字段名
     * @param value 字段值
     */
    private void setConnectionsParamValue(String key, Object value) {
        try {
            // The key is lowercased before setValue, so "exchangePort" is set as "exchangeport"
            // and "filePort" as "fileport".
            key = key.toLowerCase(Locale.ENGLISH);
            // A blank IP gives id 0, and the field is then set to null, so an import without an IP
            // clears the previous selection.
            if ("ip".equalsIgnoreCase(key)) {
                Long id = saveIPConfigAsDefault((String) value);
                if (id > 0) {
                    this.getModel().setValue(key, id);
                } else {
                    this.getModel().setValue(key, null);
                }
            } else {
                this.getModel().setValue(key, value);
            }

        } catch (Exception ex) {
            ebgLogger.monitorInfo(String.format(ResManager.loadKDString("开发银行连接配置引入，%s参数设置失败，请检查此字段是否存在", "BankLoginPlugin_51", "ebg-aqap-formplugin"), key));
        }
    }

    /**
     * Returns the "btn_<configId>" keys of the upload items, computing them on the first call and
     * caching them comma-joined. Later calls split the cached string, and an empty string yields
     * an empty list. For example, ids cert and key give "btn_cert,btn_key".
     */
    List<String> getAttachmentPanelKey() {
        if (this.getPageCache().get(ATTACHMENTPANELKEY) != null) {
            String keys = this.getPageCache().get(ATTACHMENTPANELKEY);
            // Arrays.asList returns a fixed-size list, so callers must not add to or remove from
            // the result.
            return StringUtil.isNil(keys) ? new ArrayList<>(1) : Arrays.asList(keys.split(","));
        } else {
            List<String> result = new ArrayList<>(1);
            List<BankLoginInfo> infos = super.getBankLoginInfoList(getBankVersion());
            String str = "";
            if (CollectionUtil.isNotEmpty(infos)) {
                List<BankLoginInfo> fileUploadConfigItemInfoList = infos.stream().filter(info -> "upload".equals(info.getInputType())).collect(Collectors.toList());
                if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                    for (BankLoginInfo info : fileUploadConfigItemInfoList) {
                        str += BTN_PREFIX + info.getBankConfigId() + ",";
                        result.add(BTN_PREFIX + info.getBankConfigId());
                    }
                    // Drops the trailing comma that the loop leaves after the last key.
                    str = str.substring(0, str.length() - 1);
                }
            }
            this.getPageCache().put(ATTACHMENTPANELKEY, str);
            return result;
        }
    }

    /**
     * Prefix linking a config id to its upload button key, which is also the close-callback action
     * id that closedCallBack strips again.
     */
    private static String BTN_PREFIX = "btn_";

    /**
     * Builds a cached "btn_<configId>-<name>" list for the upload items, for example
     * "btn_cert-Certificate", and passes it with the requested key to ControlUtil.getUploadName. A
     * cache hit skips rebuilding.
     */
    String getUploadNameMap(String key) {
        if (this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY) != null) {
            String keys = this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY);
            return ControlUtil.getUploadName(keys, key);
        } else {
            List<BankLoginInfo> infos = super.getBankLoginInfoList(getBankVersion());
            String str = "";
            if (CollectionUtil.isNotEmpty(infos)) {
                List<BankLoginInfo> fileUploadConfigItemInfoList = infos.stream().filter(info -> "upload".equals(info.getInputType())).collect(Collectors.toList());
                if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                    StringBuilder sb = new StringBuilder();
                    for (BankLoginInfo info : fileUploadConfigItemInfoList) {
                        String name = FieldUtil.getName(info.getMlBankConfigName(), info.getBankConfigName());
                        sb.append(BTN_PREFIX).append(info.getBankConfigId()).append('-').append(name).append(',');
                    }
                    str = sb.toString();
                    // Drops the trailing comma that the StringBuilder loop appends after the last
                    // pair.
                    str = str.substring(0, str.length() - 1);
                }
            }
            this.getPageCache().put(UPLOAD_FILED_NAME_MAP_KEY, str);

            return ControlUtil.getUploadName(str, key);
        }
    }

    // 防止退出时提示保存
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Both the close-time change check and the model's changed flag are turned off, so unsaved
        // edits are discarded without a prompt.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }
}
