/*
 * Shows the tenant's license details for two license groups: the bank interface and the electronic
 * commercial bill (note) interface. When new data is created, it fills the header fields and one
 * grid row per module from the cached tenant license info, unless a license file is stored for the
 * current tenant id, in which case nothing is loaded. Header counts add the two groups together,
 * and notifications warn of expiry within 30 days and of negative unused counts. The refresh
 * control clears cached entity types and re-invokes refresh; clicking a row's used count opens a
 * modal detail page for that module; an operation opens a separate license list page from a button
 * that is hidden when the license mode type exceeds 3.
 */
package kd.ebg.aqap.formplugin.plugin.license;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.license.EbgLicenseModuleEnum;
import kd.ebg.egf.common.license.LicenseCache;
import kd.ebg.egf.common.license.TenantInfo;
import kd.ebg.egf.common.model.license.LicenseDetail;
import kd.ebg.egf.common.model.license.LicenseFile;
import kd.ebg.egf.common.repository.license.LicenseFileRepository;

import org.springframework.util.CollectionUtils;

/**
 * Description: 显示当前银企云授权的详细信息
 */
public class LicenseInfoPlugin extends AbstractFormPlugin implements HyperLinkClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The grid hyperlink listener routes used-count clicks to hyperLinkClick, and the click
        // listener on refresh routes that control to click.
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        this.addClickListeners(new String[]{"refresh"});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        //打开银企4.0授权文件列表页面按钮
        if (StringUtils.equals("open_old_license", formOperate.getOperateKey())) {
            // Passes no custom params, so showListPage leaves the show parameter's own params as
            // they are.
            this.showListPage("aqap_old_license_page", null);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        int modeType = service.getModeType();
        // For example, mode type 4 hides the button and mode type 3 keeps it.
        if (modeType > 3) {
            this.getView().setVisible(false, new String[]{"open_old_license"});
        }
    }

    /**
     * Opens the form in a new main tab; custom params are applied only when the map is non-null
     * and non-empty.
     */
    public void showListPage(String formId, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        if (!CollectionUtils.isEmpty(customParams)) {
            showParameter.setCustomParams(customParams);
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    @Override
    public void click(EventObject evt) {
        // The license file lookup runs on every click, whatever the key; for refresh, a found file
        // shows an error and returns before any cache is cleared.
        String key = ((Control) evt.getSource()).getKey();
        LicenseFile licenseFile = this.findLinceseByCustom();
        if ("refresh".equals(key)) {
            if (licenseFile != null) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前环境已导入银企云4.0的许可文件，请到银企云4.0许可信息菜单查看许可。",
                        "LicenseInfoPlugin_0", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            // A new object is created only to obtain its type, whose cache is removed for both the
            // detail and file entities, so the refresh invoked below reads fresh data.
            DynamicObjectType dynamicObjectType = BusinessDataServiceHelper.newDynamicObject("aqap_license_detail").getDynamicObjectType();
            BusinessDataServiceHelper.removeCache(dynamicObjectType);
            DynamicObjectType licenseFileDynamicObjectType = BusinessDataServiceHelper.newDynamicObject("aqap_license_file").getDynamicObjectType();
            BusinessDataServiceHelper.removeCache(licenseFileDynamicObjectType);
            // 清除缓存后重新执行刷新操作
            this.getView().invokeOperation("refresh");
        }
    }
    /**
     * Looks up a stored license file by the tenant id of the current request; a non-null result
     * makes both click and showLicenseList stop early.
     */
    private LicenseFile findLinceseByCustom() {
        LicenseFileRepository licenseFileRepository = SpringContextUtil.getBean(LicenseFileRepository.class);
        return licenseFileRepository.findByCustomId(RequestContext.get().getTenantId());
    }

    /**
     * 创建窗口后，初始化数据事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Grid rows and header fields are filled only here, when new data is created.
        this.showLicenseList();
    }

    /**
     * 显示授权详情到分录
     */
    private void showLicenseList() {
        LicenseFile licenseFile = this.findLinceseByCustom();
        if (licenseFile != null) {
            return;
        }
        // Clears existing rows first, so repeated loads do not add duplicate module rows.
        this.getModel().deleteEntryData("entryentity");
        // 获取银企云租户授权信息
        DynamicObjectCollection entries = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        TenantInfo tenantLicenseInfo = LicenseCache.getTenant();
        TenantInfo tenantForNote = LicenseCache.getTenantForNote();
        // 显示授权基本信息
        showBaseInfo(tenantLicenseInfo, tenantForNote);

        // Both tenants' detail lists are copied into a new list before grouping, so the lists held
        // by the tenant info are not changed; modules with no details get no map key.
        List<LicenseDetail> tempLists = Lists.newArrayList();
        List<LicenseDetail> licenseDetails = tenantLicenseInfo.getInfos();
        tempLists.addAll(licenseDetails);
        tempLists.addAll(tenantForNote.getInfos());
        Map<String, List<LicenseDetail>> map = tempLists.stream().collect(Collectors.groupingBy(LicenseDetail::getModuleCode));

        List<EbgLicenseModuleEnum> ebgLicenseModuleEnums = Arrays.asList(EbgLicenseModuleEnum.values());
        // Rows follow the enum's sort value, with one row for each enum constant even when map.get
        // returns null for it.
        List<EbgLicenseModuleEnum> sortList = ebgLicenseModuleEnums.stream().sorted(Comparator.comparing(EbgLicenseModuleEnum::getSort)).collect(Collectors.toList());
        sortList.forEach((ebgLicenseModuleEnum) -> {
            String moduleCode = ebgLicenseModuleEnum.getModuleCode();
            List<LicenseDetail> lists = map.get(moduleCode);
            // 新增分录数据
            DynamicObject row = entries.addNew();
            setEntryValues(ebgLicenseModuleEnum, row, lists);

            if (EbgLicenseModuleEnum.NOTE.getModuleCode().equalsIgnoreCase(moduleCode)) {
                // Only the first ten characters are kept, so a value shaped like yyyy-MM-dd
                // HH:mm:ss shows as yyyy-MM-dd; a non-empty value must be at least ten characters
                // long, while null or empty values are stored as they are.
                row.set("module_expired_date", StringUtils.isNotEmpty(tenantForNote.getExpiredDate()) ? tenantForNote.getExpiredDate().substring(0, 10) : tenantForNote.getExpiredDate());
            } else {
                row.set("module_expired_date", StringUtils.isNotEmpty(tenantLicenseInfo.getExpiredDate()) ? tenantLicenseInfo.getExpiredDate().substring(0, 10) : tenantLicenseInfo.getExpiredDate());
            }

            // Runs once per module but always colours only row index 0.
            EntryGrid grid = this.getView().getControl("entryentity");
            grid.setRowBackcolor("#eff3fd", new int[]{0});
        });

        // Count warnings are shown after all rows are built.
        this.judgeLicenseCount(tenantLicenseInfo, tenantForNote);
    }

    /**
     * Used count is the number of details for the module, or 0 when none exist; pay rows take
     * their totals from the main tenant and note rows from the note tenant, both read again from
     * LicenseCache, while other modules get empty group fields and no counts.
     */
    private void setEntryValues(EbgLicenseModuleEnum licenseModuleEnum,
                                DynamicObject row, List<LicenseDetail> licenseDetailList) {
        String moduleCode = licenseModuleEnum.getModuleCode();
        String moduleName = licenseModuleEnum.getModuleName();

        row.set("license_module_name", moduleName);
        row.set("license_module_code", moduleCode);
        row.set("used_license_count", licenseDetailList != null ? licenseDetailList.size() : 0);

        String businessScope = EbgLicenseModuleEnum.getBusinessScopeWithModuleCode(moduleCode);
        row.set("business_scope", businessScope);
        if (EbgLicenseModuleEnum.PAY.getModuleCode().equalsIgnoreCase(moduleCode)) {
            row.set("module_group_code", "PRO_AQAP");
            row.set("module_group_name", ResManager.loadKDString("银企接口", "LicenseInfoPlugin_12", "ebg-aqap-formplugin", new Object[0]));
            //总的分组数量
            row.set("license_count", LicenseCache.getTenant().getTotalLicenseCount());
            //当前可分配的
            row.set("module_unused_count", LicenseCache.getTenant().getUnusedLicenseCount());
        } else if (EbgLicenseModuleEnum.NOTE.getModuleCode().equalsIgnoreCase(moduleCode)) {
            row.set("module_group_code", "PRO_NOTE");
            row.set("module_group_name", ResManager.loadKDString("电子商业汇票接口", "LicenseInfoPlugin_13", "ebg-aqap-formplugin", new Object[0]));
            //总的分组数量
            row.set("license_count", LicenseCache.getTenantForNote().getTotalLicenseCount());
            //当前可分配的
            row.set("module_unused_count", LicenseCache.getTenantForNote().getUnusedLicenseCount());
        } else {
            row.set("module_group_code", "");
            row.set("module_group_name", "");
        }

    }


    /**
     * 显示授权基本信息
     *
     * @param tenantInfo         银企授权信息
     * @param tenantInfoForNote  银企授权信息（电子商业汇票接口）
     */
    private void showBaseInfo(TenantInfo tenantInfo, TenantInfo tenantInfoForNote) {
        this.getModel().setValue("group_number", tenantInfo.getGroupNumber());
        this.getModel().setValue("group_name", tenantInfo.getGroupName());
        this.getModel().setValue("price_mode", tenantInfo.getCalcType());
        this.getModel().setValue("file_type", tenantInfo.getFileType());
        this.getModel().setValue("domain", tenantInfo.getRegion());
        // Header totals add the two groups, for example 10 main plus 5 note gives 15.
        this.getModel().setValue("total_count", tenantInfo.getTotalLicenseCount() + tenantInfoForNote.getTotalLicenseCount());
        this.getModel().setValue("used_count", tenantInfo.getUsedLicenseCount() + tenantInfoForNote.getUsedLicenseCount());
        this.getModel().setValue("unused_count", tenantInfo.getUnusedLicenseCount() + tenantInfoForNote.getUnusedLicenseCount());
        this.getModel().setValue("license_version", tenantInfo.getLicenseVersion());
        // Expiry warnings use only the main tenant's deadline.
        this.judgeLicense(tenantInfo.getDeadline());
    }

    /**
     * If both unused counts are negative, one combined message is shown; otherwise at most one
     * message appears, with the bank interface checked first. A count of zero raises no warning.
     */
    public void judgeLicenseCount(TenantInfo tenantLicenseInfo, TenantInfo tenantForNote) {
        int unusedLicenseCount = tenantLicenseInfo.getUnusedLicenseCount();
        int unusedLicenseCountNote = tenantForNote.getUnusedLicenseCount();

        StringBuilder stringBuilder = new StringBuilder();
        if (unusedLicenseCount < 0 && unusedLicenseCountNote < 0) {
            stringBuilder.append(ResManager.loadKDString("银企接口和银企电子商业汇票接口的许可分组数量小于已占用许可数量，已无法进行当前模块相关业务，请及时购买足够许可数量。",
                    "LicenseInfoPlugin_3", "ebg-aqap-formplugin", new Object[0]));
        } else {
            if (unusedLicenseCount < 0) {
                stringBuilder.append(ResManager.loadKDString("银企接口的许可分组数量小于已占用许可数量，已无法进行当前模块相关业务，请及时购买足够许可数量。",
                        "LicenseInfoPlugin_4", "ebg-aqap-formplugin", new Object[0]));
            } else if (unusedLicenseCountNote < 0) {
                stringBuilder.append(ResManager.loadKDString("银企电子商业汇票接口的许可分组数量小于已占用许可数量，已无法进行当前模块相关业务，请及时购买足够许可数量。",
                        "LicenseInfoPlugin_5", "ebg-aqap-formplugin", new Object[0]));
            }
        }

        if (StringUtils.isNotEmpty(stringBuilder.toString())) {
            this.getView().showErrorNotification(stringBuilder.toString());
        }
    }


    /**
     * Days are counted between calendar dates, ignoring time of day: an expiry 30 days away shows
     * a tip with 30, 31 days shows nothing, and a past date such as -1 shows an error.
     */
    public void judgeLicense(LocalDateTime expiredDate) {
        LocalDate now = LocalDate.now();
        LocalDate localDate = expiredDate.toLocalDate();
        long expiredDays = localDate.toEpochDay()-now.toEpochDay();
        if(expiredDays <=30){
            if(expiredDays>=0){
                this.getView().showTipNotification(String.format(ResManager.loadKDString("您的许可还有%s天到期，请尽快续费。", "LicenseInfoPlugin_11", "ebg-aqap-formplugin", new Object[0]),expiredDays));
            }else{
                this.getView().showErrorNotification(ResManager.loadKDString("您的许可已到期，已不能使用银企云，请及时购买。",
                        "LicenseInfoPlugin_9", "ebg-aqap-formplugin", new Object[0]));
            }
        }

    }

    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if ("used_license_count".equals(evt.getFieldName())) {
            // A negative row index is ignored, so only clicks on real rows open the detail page.
            if (evt.getRowIndex() >= 0) {
                DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                // The clicked row's module code is passed to the detail page as the
                // licenseModuleCode custom param.
                String licenseModuleCode = collection.get(evt.getRowIndex()).getString("license_module_code");
                Map<String, Object> params = new HashMap<>(16);
                params.put("licenseModuleCode", licenseModuleCode);
                FormShowParameter showParameter = getFormShowParameter(this, "aqap_license_detail_page",
                        ResManager.loadKDString("许可使用详情", "LicenseInfoPlugin_10", "ebg-aqap-formplugin", new Object[0]), params,
                        null);
                // The detail page opens as an 800 by 600 modal.
                StyleCss style = new StyleCss();
                style.setWidth("800");
                style.setHeight("600");
                showParameter.getOpenStyle().setInlineStyleCss(style);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * A close callback is set only when a callback name is given; hyperLinkClick passes null, so
     * none is set.
     */
    private static FormShowParameter getFormShowParameter(AbstractFormPlugin form, String entity, String caption,
                                                          Map<String, Object> params, String callback) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(entity);
        p.setCustomParams(params);
        p.setCaption(caption);
        if (callback != null) {
            p.setCloseCallBack(new CloseCallBack(form, callback));
        }
        return p;
    }
}
