/*
 * Backs a bank account form whose extra attribute fields are built at runtime from a property
 * configuration chosen by the account's bank version. The bank version is resolved from the show
 * parameter, and its configuration is fetched once and kept in myPropertyConfigInfo. That one item
 * list drives the dynamic panel, the registered text properties, the runtime controls, the
 * defaults and the visibility rules. On save, beforeDoOperation checks the selected login and
 * handles duplicate account numbers; afterDoOperation then rewrites the account row, replaces its
 * attribute rows in aqap_object_properties, stores uploaded certificates and records operation
 * logs. Upload buttons open an upload page, and its closed callback leaves certificate JSON in the
 * page cache for the next save.
 */
package kd.ebg.aqap.formplugin.plugin.accno;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.repository.CertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.util.CertTypeUtil;
import kd.ebg.aqap.formplugin.plugin.util.ControlUtil;
import kd.ebg.aqap.business.other.info.PropertyConfigInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.repository.EbcBankLoginRepository;
import kd.ebg.aqap.business.other.service.InfoService;
import kd.ebg.aqap.formplugin.util.FieldUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.log.OperationLogUtil;

/**
 * Description:
 * 银行账户基础配置(支持扩展)
 *
 */
public class BankAcntFormPlugin extends AbstractBillPlugIn  implements BeforeF7SelectListener, BeforeQuickAddNewListener {

    /**
     *银行账户表
     */
    private static final String ENTITY_KEY_BANK_ACNT = "aqap_bank_acnt";
    /**
     * 对象属性值
     */
    private static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";

    /**
     * 银行
     */
    private static final String ENTITY_KEY_BANK = "aqap_bank";
    /**
     * 前置机
     */
    private static final String ENTITY_KEY_LOGIN = "aqap_bank_login";

    /**
     * 证书
     */
    private static final String ENTITY_KEY_CER = "aqap_bd_cert";
    /**
     * 银行号
     */
    private static final String FIELD_KEY_BANK_LOGIN="bank_login";

    /**
     * 银行版本
     */
    private static final String FIELD_KEY_BANK_VERSION="group";

    /**
     * 币别
     */
    private static final String FIELD_KEY_CURRENCY = "currency";

    /**
     * Key given to the flex panel that createDynamicPanel builds to hold every configured
     * attribute field.
     */
    private static final String CONTAINER_KEY_CONTAINER_FJSX="container_fjsx";

    /**
     * 票据专用前置机编号
     **/
    private static final String NOTE_BANKS_LOGING_ID = "note_banks_login_id";
    /**
     * 页面的固定容器Panel Key
     */
    private static final String CONTAINER_KEY_CONTAINER="conentpanel";

    /**
     * 字段属性
     */
    private PropertyConfigInfo myPropertyConfigInfo;

    /**
     * Supplies the per-bank-version attribute configuration, and the display names that operateLog
     * uses for stored and new values.
     */
    private InfoService infoService;

    /**
     * Used to find the bank version of a loaded account by its id, and to reload the account by
     * number after a save.
     */
    private EbcBankAcntRepository ebcBankAcntRepository;

    /**
     * 网银证书管理
     */
    private CertRepository certRepository;

    /**
     * 获取前置机信息
     */
    private EbcBankLoginRepository ebcBankLoginRepository;
    /**
     * 日志记录器
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BankAcntFormPlugin.class);

    /**
     * The four collaborators are fetched from the Spring context when the plugin is constructed;
     * no other code assigns these fields.
     */
    public BankAcntFormPlugin() {
        this.infoService = SpringContextUtil.getBean(InfoService.class);
        this.ebcBankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
        this.certRepository = SpringContextUtil.getBean(CertRepository.class);
        this.ebcBankLoginRepository = SpringContextUtil.getBean(EbcBankLoginRepository.class);
    }

    /**
     * 改变字段展示隐藏
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // The login and currency F7 lists are both filtered by the bank version (bankLoginFilter,
        // currencyFilter), so a version change clears both picks to stop stale values from another
        // version being saved.
        if (StringUtils.equals(FIELD_KEY_BANK_VERSION, fieldKey)) {
            IDataModel model = this.getModel();
            model.setValue(FIELD_KEY_BANK_LOGIN, null);
            model.setValue(FIELD_KEY_CURRENCY, null);
        }
        // Visibility is recomputed after every field change, since any field may be the show-by
        // field of some configured item.
        setFieldShowOrHide();
    }

    /**
     * 绑定动态生成控件事件
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both F7 listeners route to beforeF7Select. Only the login field gets quick-add, which
        // beforeQuickAddNew replaces with a modal login form.
        BasedataEdit fieldEdit1 = this.getView().getControl(FIELD_KEY_BANK_LOGIN);
        BasedataEdit fieldEdit2 = this.getView().getControl(FIELD_KEY_CURRENCY);

        if (fieldEdit1 != null) {
            fieldEdit1.addBeforeF7SelectListener(this);
            fieldEdit1.addBeforeQuickAddNewListener(this);
        }
        if (fieldEdit2 != null) {
            fieldEdit2.addBeforeF7SelectListener(this);
        }
        // Toolbar clicks reach itemClick, which only delegates to the base class.
        Toolbar toolbar = this.getView().getControl("tbmain");
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
        // Upload buttons are keyed "btn_" plus the config key. Their clicks are handled in
        // beforeClick, which opens the upload page.
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();
        attachmentPanelKeys.stream().forEach(t -> {
            Button btn = this.getView().getControl(t);
            if (btn != null) {
                btn.addClickListener(this);
            }
        });
    }

    /**
     * 执行过滤
     * @param e
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // Dispatches by field key. Any other F7 field keeps the list parameters the framework
        // supplied.
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equals(fieldKey, FIELD_KEY_BANK_LOGIN)) {
            bankLoginFilter(e);
        } else if (StringUtils.equals(fieldKey, FIELD_KEY_CURRENCY)) {
            currencyFilter(e);
        }
    }

    /**
     *银行号根据银行版本过滤
     * @param e
     */
    void bankLoginFilter(BeforeF7SelectEvent e) {
        // Both branches limit the list to config_type "0" rows of the current tenant's custom_id.
        // With a version set, group.number is added. For example, version "V1" gives
        // group.number=V1 and config_type=0 and custom_id=tenant.
        IDataModel model = this.getModel();
        String bankVersion = (String) model.getDataEntity().get("group.number");
        QFilter qFilter;
        if (StringUtils.isNotBlank(bankVersion)) {
            model.getDataEntityType().getName();
            qFilter = QFilter.of("group.number=? and config_type=?", new Object[]{bankVersion,"0"});//指定公有
            qFilter.and("custom_id", "=", RequestContext.get().getTenantId());
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setFilter(qFilter);
        } else {
            qFilter = QFilter.of("config_type=?", new Object[]{"0"});//指定公有
            qFilter.and("custom_id", "=", RequestContext.get().getTenantId());
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }

    /**
     * 根据银行版本过滤币别
     * @param e
     */
    void currencyFilter(BeforeF7SelectEvent e) {
        // The currency list is filtered by bank_version.number only when a version is chosen. With
        // no version, no filter is set here.
        IDataModel model = this.getModel();
        String bankVersion = (String) model.getDataEntity().get("group.number");

        if (StringUtils.isNotBlank(bankVersion)) {
            QFilter qFilter = new QFilter("bank_version.number", "=", bankVersion);
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
            showParameter.getListFilterParameter().setFilter(qFilter);
        } else {
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setShowApproved(false);
        }
    }

    /**
     * Only delegates. The dynamic fields are added in getEntityType and beforeBindData.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    /**
     * 获取实体信息
     * @param e
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // 往面板添加控件
        this.createDynamicPanel();
        // Set only after createDynamicPanel has run. The first call therefore adds the flex panel
        // to the container, and the later call from beforeBindData sees the flag and does not add
        // it again.
        this.getPageCache().put("hasAddToContainer", "true");
        // 注册动态字段并添加
        MainEntityType oldMainType = e.getOriginalEntityType();
        // The dynamic properties are registered on a clone handed back through setNewEntityType,
        // so the original entity type is left as it was. A CloneNotSupportedException is wrapped
        // in a KDException with the error code "BankAcntFormPlugin".
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("BankAcntFormPlugin", exp.getMessage()));
        }
        // Registers one text property per configured item, so every dynamic field value is a
        // String. Other methods rely on this when they cast getValue results.
        registDynamicProps(newMainType);
        e.setNewEntityType(newMainType);
    }

    /**
     * Only delegates. Defaults are applied in afterCreateNewData.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
    }

    /**
     * 设置默认值
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // For each configured item with a non-empty default list, the first default is written
        // straight into the data entity. Items without defaults keep their initial value. The
        // tenant id then goes into custom_id, and visibility is computed for the new values.
        String bankVersion = this.getBankVersion();
        PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(bankVersion);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = propertyConfigInfo.getConfigItems();
        propertyConfigItemInfos.stream().forEach(t -> {
            if (CollectionUtil.isNotEmpty(t.getDefaultValues())) {
                this.getModel().getDataEntity().set(t.getKey(),t.getDefaultValues().get(0));
            }
        });
        this.getModel().setValue("custom_id",  RequestContext.get().getTenantId());
        setFieldShowOrHide();
    }

    /**
     * 显示具体字段信息
     * @param e
     */
    @Override
    public void afterLoadData(EventObject e) {
        // Attribute values are stored as rows keyed by object_id = account number and object_name
        // = the configuration's property name. Each row's attr_key names a dynamic field. Nothing
        // is loaded for an empty number.
        String acnt = (String) this.getModel().getValue("number");
        if (StringUtils.isNotEmpty(acnt)) {
            PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(this.getBankVersion());
            QFilter[] filters = new QFilter[]{
                    new QFilter("object_id", "=", acnt),
                    new QFilter("object_name", "=", propertyConfigInfo.getPropertyName())
            };
            DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_OBJECT_PROPERTIES, "attr_key, attr_value", filters);
            if (datas.size() > 0) {
                // 查出的数据key
                Set<String> dbDataSet = new HashSet<String>(1);
                // A row whose key cannot be set on this form is skipped silently. Only keys set
                // without error are recorded in dbDataSet.
                datas.stream().forEach(data -> {
                    String configid = data.getString("attr_key");
                    String value = data.getString("attr_value");
                    try {
                        this.getModel().setValue(configid, value);
                        dbDataSet.add(configid);
                    } catch (Exception e1) {
                        //ignore
                    }
                });
                // Defaults fill only the items that have no stored row, and only when at least one
                // row exists. Example: items A and B both have defaults and only A is stored, so A
                // keeps its stored value and B gets its first default. With no rows at all, no
                // defaults are applied here.
                propertyConfigInfo.getConfigItems().stream().forEach(t -> {
                    // 设置默认值
                    if (!dbDataSet.contains(t.getKey()) && CollectionUtil.isNotEmpty(t.getDefaultValues())) {
                        this.getModel().getDataEntity().set(t.getKey(),t.getDefaultValues().get(0));
                    }
                });
            }
        }
        setFieldShowOrHide();
    }

    /**
     * 绑定数据前，动态面板加入控件
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        // 给面板加控件
        super.beforeBindData(e);
        // The panel is rebuilt on each bind, but the page-cache flag keeps it from being added to
        // the container twice. Its runtime items are appended to conentpanel, and the control
        // index is rebuilt so the new keys can be found.
        List<FlexPanelAp> flexPanelApList = createDynamicPanel();
        Container myFldPanel = this.getView().getControl(CONTAINER_KEY_CONTAINER);
        flexPanelApList.stream().forEach(fieldsetPanelAp -> {
            myFldPanel.getItems().addAll(((Container)fieldsetPanelAp.buildRuntimeControl()).getItems());
            this.getView().createControlIndex(myFldPanel.getItems());
        });
    }

    /**
     * Prefix for upload button keys. Config key "cert" gives the button "btn_cert", and
     * closedCallBack strips the prefix again.
     */
    private static String BTN_PREFIX = "btn_";
    /**
     * Page-cache key for the comma-joined upload button keys built by getAttachmentPanelKey.
     */
    private static final String ATTACHMENTPANELKEY = "attachmentPanelKey";

    /**
     * Page-cache key for the comma-joined "btn_key-name" pairs built by getUploadNameMap.
     */
    private static final String UPLOAD_FILED_NAME_MAP_KEY = "upload_filed_name_map_key";



    @Override
    public void onGetControl(OnGetControlArgs e) {
        // A requested key matches an item when it equals the item key in lower case, or "btn_"
        // plus that lower-case key. A prefixed request for an upload-type item gets a Button with
        // operation key "upload". Any other match, including the plain field of an upload item,
        // gets a TextEdit. Example: upload key "Cert" answers "btn_cert" with a Button keyed
        // "btn_Cert", and answers "cert" with a TextEdit keyed "Cert".
        super.onGetControl(e);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        if (CollectionUtil.isEmpty(propertyConfigItemInfos)) {
            return;
        }
        propertyConfigItemInfos.stream().forEach(t -> {
            if (StringUtils.equals(t.getKey().toLowerCase(Locale.ENGLISH), e.getKey())
                    || StringUtils.equals(BTN_PREFIX + t.getKey().toLowerCase(Locale.ENGLISH), e.getKey())) {
               if (BankPropertyConfigType.UPLOAD_PARAM.getName().equals(t.getType()) && e.getKey().startsWith(BTN_PREFIX)) {
                    Button button = new Button();
                    button.setKey(BTN_PREFIX + t.getKey());
                    button.setOperationKey("upload");
                    button.setView(this.getView());
                    e.setControl(button);
                } else {
                    TextEdit textEdit = new TextEdit();
                    textEdit.setKey(t.getKey());
                    textEdit.setView(this.getView());
                    e.setControl(textEdit);
                }
            }
        });
    }

    /**
     * 获取银行版本（弹窗的方式）
     * @return
     */
    public String getBankVersion() {
        // Resolution order: no view gives "". Otherwise a tree_parent_id custom param wins, and
        // its "value" is a bank id. Without it, the loaded account's pk id is looked up in the
        // repository. Failing that, the "bankVersion" custom param is returned, which may be null.
        if (this.getView() == null) {
            return "";
        }
        BaseShowParameter baseShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        JSONObject jsonObject = (JSONObject) this.getView().getFormShowParameter().getCustomParam("tree_parent_id");
        if (jsonObject == null) {
            Long bankAcntid = (Long) baseShowParameter.getPkId();
            if (bankAcntid != null) {
                return ebcBankAcntRepository.getBankVersionByAcntID(bankAcntid);
            }else {
                return (String) baseShowParameter.getCustomParam("bankVersion");
            }
        }
        return this.getBankVersion(jsonObject);
    }

    /**
     * 根据页面的值获取银行版本
     * @param jsonObject
     * @return
     */
    public String getBankVersion(JSONObject jsonObject) {
        // The "value" entry of the tree node holds the bank id as a string.
        String groupKey = jsonObject.getString("value");
        return this.getBankVersion(groupKey);
    }

    /**
     * 根据银行id获取银行版本
     * @param id
     * @return
     */
    public String getBankVersion(String id) {
        // The id must parse as a long, or parseLong throws. The bank number of the first matching
        // row is returned, and an id with no row makes get(0) throw.
        QFilter filter = QFilter.of("id = ?", new Object[]{Long.parseLong(id)});
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_KEY_BANK, "number", filter.toArray());
        return (String) datas.get(0).get("number");
    }


    /**
     * 生成动态面板
     * @return
     */
    private List<FlexPanelAp> createDynamicPanel() {
        // Returns an empty list when the version has no configured items, so callers add nothing
        // to the form.
        List<FlexPanelAp> result = new ArrayList<>(1);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        if (CollectionUtil.isEmpty(propertyConfigItemInfos)) {
            return result;
        }
        // Read before any change is made. It is null only on the first build within this page,
        // which is the call from getEntityType.
        String hasAddToContainer = this.getPageCache().get("hasAddToContainer");
        Container container = this.getView().getControl(CONTAINER_KEY_CONTAINER);

        if (CollectionUtil.isNotEmpty(propertyConfigItemInfos)) {
            FlexPanelAp flex = ControlUtil.createFlexPanelAp(CONTAINER_KEY_CONTAINER_FJSX);
            propertyConfigItemInfos.forEach(propertyConfigItemInfo -> {
                // The note-login item gets its choices from the tenant's enabled note logins
                // rather than from configuration. Each choice shows bank name plus login id and
                // stores the login id; for example, bank "B" with login "L1" shows "BL1" and
                // stores "L1". These setters change the item objects held in the cached
                // configuration.
                String key = propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH);
                if (key.equals(NOTE_BANKS_LOGING_ID)){
                    List<BankLogin> all = BankLoginRepository.getInstance().findNoteLoginByCustomerIDAndEnable(RequestContext.get().getTenantId(), "1");
                    List<String> bankLoginName = new ArrayList<>(all.size());
                    List<String>  bankLoginID=new ArrayList<>(all.size());
                    if (CollectionUtil.isNotEmpty(all)){
                        for (BankLogin info:all){
                            bankLoginName.add(info.getBankName()+info.getKey().getBankLoginId());
                            bankLoginID.add(info.getKey().getBankLoginId());
                        }
                    }
                    propertyConfigItemInfo.setSourceNames(bankLoginName);
                    propertyConfigItemInfo.setSourceValues(bankLoginID);
                }
            });
            ControlUtil.addFieldsetPanelApItems(flex, propertyConfigItemInfos);
            // The panel is added to the container only once per page, but it is always returned so
            // beforeBindData can copy its runtime items.
            if (hasAddToContainer == null) {
                container.addControls(Collections.singletonList(flex.createControl()));
            }
            result.add(flex);
        }

        return result;
    }

    /**
     * 通过银行版本获取字段信息
     * @param bankVersion
     * @return
     */
    public List<PropertyConfigItemInfo> getPropertyConfigItemInfoList(String bankVersion) {
        // Yields null when the service returns no configuration. Callers either test with
        // CollectionUtil or stream the result directly.
        PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(bankVersion);
        if (propertyConfigInfo != null) {
            return propertyConfigInfo.getConfigItems();
        }
        return null;
    }

    /**
     * 获取字段信息
     * @param bankVersion
     * @return
     */
    public PropertyConfigInfo getBankAcntConfig(String bankVersion) {
        // The first non-null configuration is cached for the plugin's lifetime, whatever
        // bankVersion later calls pass. A null result is not cached, so the service is asked again
        // next time.
        if (myPropertyConfigInfo != null) {
            return myPropertyConfigInfo;
        }
        myPropertyConfigInfo = infoService.getBankAcntConfig(bankVersion);
        return myPropertyConfigInfo;
    }

    /**
     * @param newMainType 给当前模型注册字段
     */
    private void registDynamicProps(MainEntityType newMainType) {
        // Each item becomes a simple text property named by its key, with the item name as its
        // caption.
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        if (CollectionUtil.isEmpty(propertyConfigItemInfos)) {
            return;
        }
        propertyConfigItemInfos.stream().forEach(propertyConfigItemInfo -> {
            TextProp textProp = ControlUtil.buildTextPorp(propertyConfigItemInfo.getKey(), propertyConfigItemInfo.getName());
            newMainType.registerSimpleProperty(textProp);
        });
    }

    /**
     * 操作前置控制保存账号
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the "save" operation is checked. Each failed check shows a tip and cancels the save
        // before the framework writes anything.
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            // The login is validated by its number. An empty string from getValidErrorMessage
            // means the login passed.
            String errorMessage = this.getValidErrorMessage(this.getModel().getDataEntity().getString(FIELD_KEY_BANK_LOGIN+".number"));
            if (StringUtil.isNotNil(errorMessage)) {
                this.getView().showTipNotification(errorMessage);
                args.setCancel(true);
                return;
            }
            String number = (String) this.getModel().getValue("number");
            // The lookup uses the number exactly as entered, while updateToEnable trims it before
            // storing.
            QFilter[] qFilters = new QFilter[]{new QFilter("number", "=", number)};

            if (StringUtil.isNil(number)) {
                this.getView().showTipNotification(ResManager.loadKDString("当前账号获取为空。", "BankAcntFormPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            DynamicObject dynamicObject
                    = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK_ACNT, "id, enable, name, group, bank_login, addr, currency,has_receipt", qFilters);

            if (dynamicObject != null) {
                // Status "ADDNEW" with an existing row never creates a second row. An enabled row
                // only gets a duplicate tip. A disabled row is re-enabled and overwritten with the
                // form values. Both paths cancel the framework save. In "EDIT" the save is
                // cancelled only when the number belongs to a different row. Other statuses, and
                // new numbers, pass unchecked.
                String statusName = ((BaseShowParameter) this.getView().getFormShowParameter()).getBillStatus().name();
                if ("ADDNEW".equalsIgnoreCase(statusName)) {
                    // 状态处于新增时，进入更新逻辑
                    if ("1".equalsIgnoreCase(dynamicObject.getString("enable"))) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前已经存在此账号记录，请勿重复新增。", "BankAcntFormPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                    } else {
                        this.updateToEnable(dynamicObject, number);
                        this.getView().showSuccessNotification(MultiLang.getSaveSuccessTip());
                    }
                    args.setCancel(true);
                } else if ("EDIT".equalsIgnoreCase(statusName)) {
                    //状态处于修改时,修改了账号，且账号重复
                    Long myId = (Long) this.getModel().getValue("id");
                    if (myId != dynamicObject.getLong("id")) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前已经存在此账号记录，请重新修改。", "BankAcntFormPlugin_3", "ebg-aqap-formplugin", new Object[0]));
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    /**
     * Copies the form's name, version, login, address, currency and trimmed number onto the
     * existing disabled row and re-enables it, saving it through the same path a normal save uses.
     */
    private void updateToEnable(DynamicObject dynamicObject, String number) {
        dynamicObject.set("enable", "1");
        dynamicObject.set("name", this.getModel().getValue("name"));
        dynamicObject.set(FIELD_KEY_BANK_VERSION, this.getModel().getValue(FIELD_KEY_BANK_VERSION));
        dynamicObject.set(FIELD_KEY_BANK_LOGIN, this.getModel().getValue(FIELD_KEY_BANK_LOGIN));
        dynamicObject.set("addr", this.getModel().getValue("addr"));
        dynamicObject.set(FIELD_KEY_CURRENCY, this.getModel().getValue(FIELD_KEY_CURRENCY));
        dynamicObject.set("number", number.trim());
        // The receipt flag is stored both as has_receipt (1/0) and as a bank_isReceipt attribute
        // row under object name "BANK_BUSINESS", replacing any earlier row for that account; the
        // other attributes and certificates of the form are saved with the account, as on a save.
        dynamicObject.set("has_receipt", Boolean.parseBoolean((String)this.getModel().getValue("bank_isReceipt"))?1:0);
        // The untrimmed number is passed as the old number, and the trimmed number as the new one.
        this.save(dynamicObject, number, number.trim());
        // 属性修改之后，更新回数据库中
        PropertyConfigItemInfo configItemInfo = new PropertyConfigItemInfo();
        // A bare item carrying only the key, enough for the single-row save below.
        configItemInfo.setKey("bank_isReceipt");
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES
                , new QFilter[]{QFilter.of("object_id=? and attr_key=?", new Object[]{number, "bank_isReceipt"})});
        this.save(configItemInfo, number, "BANK_BUSINESS"
                , (String)this.getModel().getValue("bank_isReceipt"), RequestContext.get().getTenantId());
    }

    /**
     * 保存成功后，更新账号及其附加属性
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs the account and attribute writes only after a successful framework save. A failed
        // save only shows a tip.
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            if (!args.getOperationResult().isSuccess()) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("账号保存失败", "BankAcntFormPlugin_4", "ebg-aqap-formplugin", new Object[0])).getLocaleValue());
                return;
            }

            IDataModel model = this.getModel();
            String acnt = (String) model.getValue("number");
            // 判断是否有票据
            String hasReceipt="";
            String hasNote="";
            // If either flag cannot be read, the empty default stays and the flag is stored as 0
            // below.
            try {
                hasReceipt=(String)model.getValue("bank_isReceipt");
            }catch (Exception e){

            }
            try {
                hasNote=(String)model.getValue("bank_isNote");
            }catch (Exception e){

            }
            // The row is found by the number as entered, but is stored with the trimmed number.
            String uAcnt = acnt.trim();

            DynamicObject dynamicObject = ebcBankAcntRepository.getAcntByAccno(acnt);
            if (dynamicObject == null) {
                this.getView().showTipNotification(new LocaleString(ResManager.loadKDString("检查到数据库不存在当前账号。", "BankAcntFormPlugin_5", "ebg-aqap-formplugin", new Object[0])).getLocaleValue());
                return;
            }
            // Only "true" in any case gives 1. Any other text, or an empty value, gives 0.
            // has_note is handled the same way.
            if (StringUtil.isNotNil(hasReceipt)){
                dynamicObject.set("has_receipt","true".equalsIgnoreCase(hasReceipt)?1:0);
            }else {
                dynamicObject.set("has_receipt",0);
            }
            if (StringUtil.isNotNil(hasNote)){
                dynamicObject.set("has_note","true".equalsIgnoreCase(hasNote)?1:0);
            }else {
                dynamicObject.set("has_note",0);
            }
            dynamicObject.set("number", uAcnt);
            // 根据地址更新国家。
            this.updateCountryByAddr(dynamicObject);

            // All writes in save run under this handle. Any exception marks it for rollback, logs
            // the cause and is rethrown as a service exception. The handle is closed in every
            // case.
            TXHandle h = TX.requiresNew();
            try {
                this.save(dynamicObject, acnt, uAcnt);
            } catch (Exception ex) {
                h.markRollback();
                logger.monitorInfo(String.format(ResManager.loadKDString("数据库保存账号属性异常:%s。", "BankAcntFormPlugin_11", "ebg-aqap-formplugin", new Object[0]), ex.getMessage()));
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "BankAcntFormPlugin_7", "ebg-aqap-formplugin", new Object[0]), ex);
            } finally {
                h.close();
            }
        }
    }

    /**
     * 保存数据到数据库
     * @param dynamicObject aqap_bank_acnt
     * @param acnt  当前账号
     * @param uAcnt  修改后的账号
     */
    void save(DynamicObject dynamicObject, String acnt, String uAcnt) {
        // 其他保存
        IDataModel model = this.getModel();

        // The version comes from the form's group field, and the login number is passed on to
        // certificate writes.
        String customId = RequestContext.get().getTenantId();
        String bankVersion = (String) model.getDataEntity().get("group.number");
        String bankLogin = (String) model.getDataEntity().get("bank_login.number");
        
        PropertyConfigInfo propertyConfigInfo = this.getBankAcntConfig(bankVersion);

        List<PropertyConfigItemInfo> configItems = propertyConfigInfo.getConfigItems();
        // Certificates already stored for the form's current number, keyed by config item key.
        Map<String, DynamicObject> cerMap = this.getCerDataMap();

        List<DynamicObject> dynamicObjectSaveList = new ArrayList<>(16);
        List<String> operateLogList = new ArrayList<>(16);
        configItems.stream().forEach(t -> {
            // Dynamic values are text, so the cast holds. Values are trimmed, and null stays null.
            String value = (String) model.getValue(t.getKey());
            value = (value!=null)?value.trim():value;
            // New attribute rows are built under the new number uAcnt, so a renamed account's
            // attributes move with it.
            dynamicObjectSaveList.add(this.getSaveDataEntity(t, uAcnt, propertyConfigInfo.getPropertyName(), value, customId));
            String name = t.getName();
            // Falls back to the multilingual description when the plain name is empty.
            if (kd.ebg.aqap.formplugin.util.StringUtils.isEmpty(name))
                name = t.getMlName().getDescription();

            // Computed before the old rows are deleted below, so the message compares against the
            // stored value. Run after the delete, every item would be reported as newly added.
            operateLogList.add(this.operateLog(name, t.getKey(), value, bankVersion, acnt));

            // 如果是上传字段
            if (BankPropertyConfigType.UPLOAD_PARAM.getName().equalsIgnoreCase(t.getType())) {
                String key = t.getKey();
                if (cerMap.get(key) != null) {
                    if (getPageCache().get(key+"content") != null) {
                        this.updateCer(cerMap.get(key), t, bankVersion, bankLogin, acnt, JSONObject.parseObject(getPageCache().get(key+"content"), CertInfo.class));
                    }
                } else {
                    if (getPageCache().get(key+"content") != null) {
                        this.addCer(t, bankVersion, bankLogin, uAcnt, customId, JSONObject.parseObject(getPageCache().get(key+"content"), CertInfo.class));
                    }
                }

            }

        });

        // Removes every attribute row of the old number for this property name before the new
        // batch is saved. Items no longer configured therefore lose their rows.
        DeleteServiceHelper.delete(ENTITY_KEY_OBJECT_PROPERTIES
                , new QFilter[]{QFilter.of("object_id=? and object_name=?", new Object[]{acnt, propertyConfigInfo.getPropertyName()})});

        // The account row is saved first, then the attribute batch.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        // Attribute batch failure returns false and is raised here so that the caller's
        // transaction is rolled back.
        boolean result = this.save(dynamicObjectSaveList.toArray(new DynamicObject[dynamicObjectSaveList.size()]));
        if (!result) {
            throw new KDException(new ErrorCode("BankAcntFormPlugin", ResManager.loadKDString("数据库保存异常。", "BankAcntFormPlugin_7", "ebg-aqap-formplugin", new Object[0])));
        }

        // Log messages are recorded only after the batch succeeded. Empty messages, meaning
        // unchanged values, are skipped.
        if (result) {
            for (String message : operateLogList) {
                if (kd.ebg.aqap.formplugin.util.StringUtils.isNotEmpty(message)) {
                    OperationLogUtil.recordInvoke(message, "aqap", this.getView().getEntityId(), ResManager.loadKDString("保存", "BusinessPropertyFormPlugin_12", "ebg-aqap-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * 保存成功后，记录日志信息
     * @param name           参数名称
     * @param key            参数KEY
     * @param newValue       修改后的参数值
     * @param bankVersionId  银行版本ID
     * @param accNo          银行账号
     * @return
     */
    private String operateLog(String name, String key, String newValue, String bankVersionId,String accNo) {
        // The stored value is looked up by account number and key only. Old and new values are
        // compared as display names from infoService, ignoring case. The result is "" when
        // unchanged, an update message when the value changed, and an add message when no row
        // exists. Example: stored "1" and new "1" give "".
        String message = "";
        QFilter filter = QFilter.of("object_id=?", new Object[]{accNo});
        filter.and(new QFilter("attr_key", "=", key));
        DynamicObject object = QueryCacheUtil.getSingleDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES, "attr_value", filter.toArray());

        newValue = infoService.getBankAcntConfigSourceName(bankVersionId, key, newValue);

        if (object != null) {
            String value = object.getString("attr_value");
            value = infoService.getBankAcntConfigSourceName(bankVersionId, key, value);

            if (!kd.ebg.aqap.formplugin.util.StringUtils.equalsIgnoreCase(newValue, value)) {
                message = String.format(ResManager.loadKDString("账号%1$s，更新附加属性，%2$s：[%3$s] -> [%4$s]。", "BankAcntFormPlugin_22", "ebg-aqap-formplugin", new Object[0]), accNo, name, value, newValue);
            }

        } else {
            message = String.format(ResManager.loadKDString("账号%1$s，新增附加属性，%2$s：[%3$s]。", "BankAcntFormPlugin_21", "ebg-aqap-formplugin", new Object[0]), accNo, name, newValue);
        }
        return message;
    }

    /**
     * 根据地址信息更新国家信息
     * @param dynamicObject
     */
    private void updateCountryByAddr(DynamicObject dynamicObject){
        // addr holds an id string and must parse as a long. If it names an administrative
        // division, that division's country supplies the name. Otherwise the same id is tried as a
        // country, and a miss stores a single space. A blank addr leaves country unchanged.
        String addr=(String) this.getModel().getDataEntity().get("addr");
        if (StringUtil.isNotNil(addr)){
            Long fcountryid=Long.parseLong(addr);
            QFilter filter=QFilter.of("id = ?",new Object[]{fcountryid});
            //根据查询出来的行政区域计算该地址id是否为国家还是
            DynamicObject inceDynamicObject = BusinessDataServiceHelper.loadSingle("bd_admindivision", "id,country.id", filter.toArray());
            if (inceDynamicObject!=null){
                String country=inceDynamicObject.getString("country.id");
                QFilter cfilter=QFilter.of("id = ?",new Object[]{Long.parseLong(country)});
                DynamicObject countryObject = BusinessDataServiceHelper.loadSingle("bd_country", "id,name", cfilter.toArray());
                dynamicObject.set("country",countryObject.getString("name"));
            }else{
                //查询数据库,判断查询出来的是否是国家
                DynamicObject countryObject = BusinessDataServiceHelper.loadSingle("bd_country", "id,name", filter.toArray());
                dynamicObject.set("country",countryObject!=null?countryObject.getString("name"):" ");
            }
        }
    }

    /**
     * 校验参数
     * @param bankLoginID
     * @return
     */
    public String getValidErrorMessage(String bankLoginID) {
        // Returns "" when the login is usable. Otherwise it returns a message: nothing selected,
        // the login no longer exists, or the login has config_type "1", which is rejected here.
        if (StringUtil.isNullOrEmpty(bankLoginID)) {
            return ResManager.loadKDString("未选择前置机编号。", "BankAcntFormPlugin_8", "ebg-aqap-formplugin", new Object[0]);
        }
        DynamicObject bankLogin = ebcBankLoginRepository.getBankLoginByBankLoginID(bankLoginID);
        if (bankLogin == null) {
            return ResManager.loadKDString("当前所选主前置机不存在，请查看是否已被删除。", "BankAcntFormPlugin_9", "ebg-aqap-formplugin", new Object[0]);
        } else if ("1".equals(bankLogin.getString("config_type"))) {
            return ResManager.loadKDString("当前所选前置机为专属前置机，请选择其他前置机。", "BankAcntFormPlugin_10", "ebg-aqap-formplugin", new Object[0]);
        } else {
            return "";
        }
    }

    /**
     * Only delegates. The upload buttons are handled in beforeClick.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }


    /**
     * 获取证书数据
     * @return
     */
    DynamicObject[] getCerDatas() {
        // Loads certificates by the number currently in the form.
        String acnt = (String)this.getModel().getValue("number");
        return certRepository.loadCertByAcnt(acnt);
    }

    /**
     * 获取证书MAP
     * @return
     */
    Map<String, DynamicObject> getCerDataMap() {
        // Keys certificates by bank_config_id, which save matches against config item keys. If two
        // share an id, the later one in the array wins.
        DynamicObject[] cerDatas = this.getCerDatas();
        Map<String, DynamicObject> map = new HashMap<>(16);
        if (cerDatas != null && cerDatas.length > 0) {
            for (DynamicObject cerData: cerDatas) {
                map.put((String)cerData.get("bank_config_id"), cerData);
            }
        }

        return map;
    }

    /**
     * 添加证书
     * @param configItemInfo
     * @param bankVersion
     * @param bankLogin
     * @param acnt
     * @param customID
     * @param certInfo
     */
    void addCer(PropertyConfigItemInfo configItemInfo,String bankVersion,String bankLogin,String acnt,String customID,CertInfo certInfo){
        // Overwrites the uploaded type and source: the type comes from the bank version and the
        // source is SYSTEM. The certificate is stored as an account certificate under the item key
        // and name.
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        certRepository.addCert(configItemInfo.getKey(), configItemInfo.getName(),bankVersion,bankLogin,acnt,certInfo, CertType.ACNT_CER.getType());
    }

    /**
     * 更新证书
     * @param cerData
     * @param configItemInfo
     * @param bankVersion
     * @param bankLogin
     * @param acnt
     * @param certInfo
     */
    void updateCer(DynamicObject cerData,PropertyConfigItemInfo configItemInfo,String bankVersion,String bankLogin,String acnt, CertInfo certInfo){
        // Keeps the stored alert flag and alert day, replacing whatever the uploaded CertInfo
        // carried.
        certInfo.setCertType(CertTypeUtil.getCertType(bankVersion) + "");
        certInfo.setCertSource(CertSource.SYSTEM.getSource() + "");
        certInfo.setAlert(cerData.getBoolean("is_alert"));
        certInfo.setAlertDay(cerData.getString("alert_day"));
        //更新
        certRepository.saveCert(cerData, configItemInfo.getKey(), configItemInfo.getName(), bankVersion, bankLogin, acnt, certInfo, CertType.ACNT_CER.getType());
    }

    /**
     * {@code configItemInfo} 保存到数据库
     * @param configItemInfo
     * @param objectId
     * @param objectName
     * @param value
     * @param customID
     * @return
     */
    OperationResult save(PropertyConfigItemInfo configItemInfo,String objectId, String objectName, String value, String customID) {
        // Writes one attribute row through saveOperate and returns the operation result.
        // updateToEnable uses it for the receipt row.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_KEY_OBJECT_PROPERTIES, new DynamicObject[]{dataEntity}, OperateOption.create());
        return result;
    }

    /**
     * 获取参数属性持久化bean
     * @param configItemInfo
     * @param objectId
     * @param objectName
     * @param value
     * @param customID
     * @return
     */
    public DynamicObject getSaveDataEntity(PropertyConfigItemInfo configItemInfo, String objectId, String objectName, String value, String customID) {
        // Builds the same row as the single save but does not persist it, so save can write all
        // rows in one batch.
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", configItemInfo.getKey());
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", objectId);
        dataEntity.set("object_name", objectName);
        dataEntity.set("custom_id", customID);
        return dataEntity;
    }

    /**
     * 批量保存，失败时返回false
     * @param dataEntities
     * @return
     */
    public boolean save(DynamicObject[] dataEntities) {
        // Any Throwable becomes false, and save turns that into a KDException.
        try {
            SaveServiceHelper.save(dataEntities);
            return true;
        } catch (Throwable t) {
            return false;
        }


    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent beforeQuickAddNewEvent) {
        // Replaces quick-add with a full-size modal login form in ADDNEW status, passing the
        // current bank version as the "bankVersion" custom param.
        String bankVersion = (String) this.getModel().getDataEntity().get("group.number");
        //加载控件元数据，点击弹出窗口将数据带过去
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId(ENTITY_KEY_LOGIN);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //设置弹出页大小
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("100%");
        styleCss.setHeight("100%");
        baseShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        //强制前端新增，改为新增状态
        baseShowParameter.setStatus(OperationStatus.ADDNEW);

        baseShowParameter.setCustomParam("bankVersion", bankVersion);

        // 弹出前置机新增窗口
        this.getView().showForm(baseShowParameter);
        // Cancelling stops the built-in quick-add once the modal has been requested.
        beforeQuickAddNewEvent.setCancel(true);
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // Only a click on a known upload button key opens the upload page. The page is given the
        // field's display name, this plugin for the callback, and the current version.
        Control source = (Control)evt.getSource();
        List<String> attachmentPanelKeys = this.getAttachmentPanelKey();

        String bankVersion = (String) this.getModel().getDataEntity().get("group.number");

        if (CollectionUtil.isNotEmpty(attachmentPanelKeys)) {
            for (String uploadKey : attachmentPanelKeys) {
                if (StringUtils.equals(source.getKey(), uploadKey)) {
                    ControlUtil.showUploadPage(this.getUploadNameMap(uploadKey),uploadKey, true, this, this.getView(), bankVersion);
                }
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Any callback with return data is read as CertInfo JSON. The action id, with its first
        // "btn_" removed, names the field. Example: action "btn_cert" caches the JSON under
        // "certcontent", which save reads, and shows the file name in field "cert".
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getReturnData() != null) {
            CertInfo certInfo = JSONObject.parseObject((String)closedCallBackEvent.getReturnData(), CertInfo.class);
            String fieldKey = closedCallBackEvent.getActionId();
            fieldKey = fieldKey.replaceFirst(BTN_PREFIX,"");
            getPageCache().put(fieldKey + "content", JSONObject.toJSONString(certInfo));
            this.getModel().setValue(fieldKey, certInfo.getFileName());

        }
    }

    /**
     * 获取附件面板key(btn_xx)
     * @return
     */
    List<String> getAttachmentPanelKey() {

        // A cached empty string yields an empty list; otherwise the cached string is split on
        // commas. The list from Arrays.asList is fixed-size.
        if (this.getPageCache().get(ATTACHMENTPANELKEY) != null) {
            String keys = this.getPageCache().get(ATTACHMENTPANELKEY);
            return StringUtil.isNil(keys) ? new ArrayList<>(1) : Arrays.asList(keys.split(","));
        }
        List<String> result = new ArrayList<>(1);
        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        String str = "";
        if (CollectionUtil.isNotEmpty(propertyConfigItemInfos)) {
            // Only upload-type items get buttons. Example: upload keys "a" and "b" give
            // "btn_a,btn_b".
            List<PropertyConfigItemInfo> fileUploadConfigItemInfoList = propertyConfigItemInfos.stream().filter(p -> BankPropertyConfigType.UPLOAD_PARAM.getName().equals(p.getType())).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                for (PropertyConfigItemInfo p : fileUploadConfigItemInfoList) {
                    str += (BTN_PREFIX + p.getKey() + ",");
                    result.add(BTN_PREFIX + p.getKey());
                }
                // Drops the trailing comma. This runs only when at least one key was appended, so
                // the string is never empty here.
                str = str.substring(0, str.length() - 1);
            }
        }
        // The string is cached even when empty, so later calls take the cache branch instead of
        // rebuilding.
        this.getPageCache().put(ATTACHMENTPANELKEY, str);
        return result;
    }

    /**
     * 根据key获取上传字段名称
     * @param key
     * @return
     */
    String getUploadNameMap(String key) {
        // Same caching scheme as getAttachmentPanelKey, but each entry is "btn_key-name". Example:
        // "btn_a-NameA,btn_b-NameB".
        if (this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY) != null) {
            String keys = this.getPageCache().get(UPLOAD_FILED_NAME_MAP_KEY);
            return ControlUtil.getUploadName(keys,key);
        }

        List<PropertyConfigItemInfo> propertyConfigItemInfos = this.getPropertyConfigItemInfoList(this.getBankVersion());
        String str = "";
        if (CollectionUtil.isNotEmpty(propertyConfigItemInfos)) {
            List<PropertyConfigItemInfo> fileUploadConfigItemInfoList = propertyConfigItemInfos.stream().filter(p -> BankPropertyConfigType.UPLOAD_PARAM.getName().equals(p.getType())).collect(Collectors.toList());
            if (CollectionUtil.isNotEmpty(fileUploadConfigItemInfoList)) {
                StringBuilder sb = new StringBuilder();
                for (PropertyConfigItemInfo p : fileUploadConfigItemInfoList) {
                    String name = FieldUtil.getName(p.getMlName(), p.getName());
                    sb.append(BTN_PREFIX).append(p.getKey()).append('-').append(name).append(',');
                }
                str = sb.toString();
                str = str.substring(0, str.length() - 1);

            }
        }

        this.getPageCache().put(UPLOAD_FILED_NAME_MAP_KEY, str);
        return ControlUtil.getUploadName(str, key);

    }

    /**
     * 关闭页面
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Turns off the unsaved-change check and marks the model unchanged, so closing never
        // prompts.
        e.setCheckDataChange(false);
        this.getModel().setDataChanged(false);
    }

    /**
     * 根据指定字段，设置字段的展示与隐藏
     */
    private void setFieldShowOrHide(){
        List<PropertyConfigItemInfo> propertyConfigItemInfoList  = this.getPropertyConfigItemInfoList(this.getBankVersion());
        // Only items with a show-by rule are touched; all other items keep their visibility.
        List<PropertyConfigItemInfo> newPropertyConfigItemInfos  = propertyConfigItemInfoList.stream().filter(b -> b.getShowByFieldAndVal() != null).collect(Collectors.toList());

        for (PropertyConfigItemInfo propertyConfigItemInfo : newPropertyConfigItemInfos) {
            String val = "";
            try {
                ShowByFieldAndVal showByFieldAndVal = propertyConfigItemInfo.getShowByFieldAndVal();
                //必须转成String
                val = (String) this.getModel().getValue(showByFieldAndVal.getFieldName());
                String showVal = showByFieldAndVal.getFieldVal();
                boolean showResult = false;
                // Rule forms: "!x" shows when the value is not x; "a'||'b" shows when the value
                // equals any part; "a'&&'b" shows only when it equals every part; any other text
                // needs an exact match. The "!" form is tested first, so "!a'||'b" compares the
                // value with the whole "a'||'b".
                if (showVal.startsWith("!")) {
                    showVal = showVal.replaceFirst("!", "");
                    showResult = !val.equals(showVal);
                } else if(showVal.contains("'||'")){
                    String[] filters = showVal.split("'\\|\\|'");
                    // Example: rule "1'||'2" splits into ["1","2"], and value "2" matches the
                    // second part, so the item is shown.
                    showResult = getOrValue(filters,val);
                }else if(showVal.contains("'&&'")){
                    String[] filters = showVal.split("'&&'");
                    showResult = getAndValue(filters,val);
                }
                else {
                    showResult = val.equals(showVal);
                }
                //是否可见
                this.getView().setVisible(showResult, new String[]{propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH)});
                // Upload-type items also show or hide their "btn_" button together with the field.
                if (propertyConfigItemInfo.getType().contains("upload")){
                    this.getView().setVisible(showResult,new String[]{("btn_" + propertyConfigItemInfo.getKey().toLowerCase(Locale.ENGLISH))});
                }
            }catch (Exception e){
                //ignore
            }
        }
    }


    /**
     * Returns true on the first exact match. An empty array gives false.
     */
    boolean getOrValue(String[] filters,String val){
        for (int i = 0; i <filters.length ; i++) {
            boolean result = val.equals(filters[i]);
            if (result){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false on the first mismatch. An empty array gives true.
     */
    boolean getAndValue(String[] filters,String val){
        for (int i = 0; i <filters.length ; i++) {
            boolean result = val.equals(filters[i]);
            if (!result){
                return false;
            }
        }
        return true;
    }

}
