/*
 * Drives a list page of bank account transaction details by collecting query conditions from the
 * filter panel, the page cache and the launching form's custom parameters, then feeding the list
 * through a custom ListDataProvider instead of the default entity query. Account, bank version,
 * currency, date range and the is_key_repeat value travel between handlers through the page cache
 * under fixed keys, while setFilter keeps the remaining user filters in rowQFilter. When the page
 * is opened from receipt_stats_by_ac_day, filterContainerInit, setFilter and
 * beforeCreateListDataProvider each seed those conditions once, guarded by the isInitFilter and
 * isInitQuery cache flags. Each page is read from the local detail store, or from the biz service
 * after the donothing or download_from_bank operation sets a one-shot source flag and refreshes.
 * The confirm_by_hand operation clears the suspected-duplicate mark on selected records and saves
 * them.
 */
package kd.ebg.aqap.formplugin.plugin.detail;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.detail.utils.DetailConvert;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponseBody;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.service.biz.BizService;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

import org.springframework.util.CollectionUtils;

public class BankAcntDetailListPlugin extends EBGBasePlugin {
    /**
     * Entity that supplies the empty DynamicObjects filled in getCollection, and that the fallback
     * query reads when a page has no details.
     */
    private final static String ENTITY_KEY_BANK_ACNT_DETAIL = "aqap_bank_acnt_detail";

    /**
     * Collaborators are looked up from the Spring context when the plugin instance is created, so
     * that context must be available at construction time.
     */
    private BizService bizService = SpringContextUtil.getBean(BizService.class);
    private EbcBankAcntRepository bankAcntRepository = SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private BankCurrencyRepository currencyRepository = SpringContextUtil.getBean(BankCurrencyRepository.class);
    private ObjectPropertiesRepository objectPropertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);
    private DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);

    private DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
    private BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
    /**
     * Serves the local, paged detail query that getData uses when no source flag is set.
     */
    private DetailInfoService detailInfoService = DetailInfoService.getInstance();

    //rowQFilter is just the filter added by user, bankId , acntId, currencyId, are other filter
    private List<QFilter> rowQFilter = new ArrayList(16);

    /**
     * Caches bd_currency objects by currency number across pages for this plugin instance. Only
     * lookups that find a record are stored, so an unknown number is queried again for every
     * detail that carries it.
     */
    private Map<String, DynamicObject> currencyMap = new ConcurrentHashMap<>(5);

    @Override
    public void setFilter(SetFilterEvent e) {
        // rowQFilter is cleared and rebuilt on every call, so it holds only the filters of the
        // current search.
        List<QFilter> qFilters = e.getQFilters();
        rowQFilter.clear();

        if (CollectionUtil.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                // Bank version, account and currency conditions are left out because the data
                // provider passes them to the query separately, taken from the page cache, rather
                // than as row filters.
                if (!"bank_version.id".equalsIgnoreCase(qFilter.getProperty()) &&
                        !"bank_acnt.id".equalsIgnoreCase(qFilter.getProperty()) &&
                        !"bank_currency.id".equalsIgnoreCase(qFilter.getProperty())) {
                    this.rowQFilter.add(qFilter);
                }
            }
        }


        // When the list was opened from receipt_stats_by_ac_day, the launching form's custom
        // parameters add account, date and currency conditions to the event's filter list.
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String fromId = (String) listShowParameter.getCustomParam("fromId");
        if (Objects.equals(fromId, "receipt_stats_by_ac_day")) {
            String transDateStr = (String) listShowParameter.getCustomParam("transDateStr");
            Long accNoId = (Long) listShowParameter.getCustomParam("accNoId");
            Long currencyId = (Long) listShowParameter.getCustomParam("currencyId");

            // isInitFilter makes this seeding happen once per page. After it is stored, later
            // setFilter calls and filterContainerInit skip the launching parameters, and the
            // user's own choices take over.
            String isInitFilter = (String) this.getPageCache().get("isInitFilter");
            if (StringUtils.isEmpty(isInitFilter)) {

                // These conditions are appended after rowQFilter was built, so they reach the
                // event's filter list but never enter rowQFilter.
                if (accNoId != null) {
                    e.getQFilters().add(new QFilter("bank_acnt.id", "=", accNoId));
                }
                if (StringUtils.isNotEmpty(transDateStr)) {
                    // The date string is parsed with pattern yyyy-MM-dd and gives trans_date a
                    // lower bound only.
                    e.getQFilters().add(new QFilter("trans_date", ">=", DateUtil.string2Date(transDateStr, "yyyy-MM-dd")));
                }
                if (currencyId != null) {
                    e.getQFilters().add(new QFilter("bank_currency.id", ">=", currencyId));
                }

                this.getPageCache().put("isInitFilter", "true");
            }
        }
    }


    /**
     * 转发【收款统计（按账户日）】表单的参数填充查询过滤条件
     *
     * @param args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Skipped once setFilter has stored isInitFilter, so the launching parameters become
        // filter defaults only on the first pass.
        String isInitFilter = (String) this.getPageCache().get("isInitFilter");
        if (StringUtils.isEmpty(isInitFilter)) {
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> paramMap = formShowParameter.getCustomParams();
            if (!CollectionUtils.isEmpty(paramMap)) {
                String fromId = (String) formShowParameter.getCustomParam("fromId");
                if (Objects.equals(fromId, "receipt_stats_by_ac_day")) {
                    String transDateStr = (String) formShowParameter.getCustomParam("transDateStr");
                    Long accNoId = (Long) formShowParameter.getCustomParam("accNoId");
                    Long currencyId = (Long) formShowParameter.getCustomParam("currencyId");
                    String bankVersionName = "";
                    if (accNoId != null) {
                        // The account record's group.id becomes the selectedBankId value, which
                        // beforeCreateListDataProvider later parses as a bank version id.
                        DynamicObject dynamicObject = bankAcntRepository.findById(accNoId);
                        if (dynamicObject != null) {
                            bankVersionName = dynamicObject.getString("group.id");
                        }
                    }

                    // 存储参数信息为后续查询过滤条件
                    this.getView().getPageCache().put("selectedBankId", bankVersionName);
                    if (accNoId != null) {
                        this.getView().getPageCache().put("selectedAcntId", accNoId.toString());
                    }
                    if (currencyId != null) {
                        this.getView().getPageCache().put("bankCurrency", currencyId.toString());
                    }
                    // 设置常用过滤条件的默认值
                    Iterator iterator = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();
                    // Each common filter column whose field matches a launching parameter gets
                    // that value as its default. trans_date receives the same date twice, as the
                    // start and end of its range, so the panel shows a one-day span.
                    while (iterator.hasNext()) {
                        FilterColumn filterColumn = (FilterColumn) iterator.next();
                        CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                        String fieldName = commonFilterColumn.getFieldName();
                        if (fieldName.equals("trans_date") && paramMap.get("transDateStr") != null) {
                            List<Object> l = new ArrayList<>(16);
                            l.add(transDateStr);
                            l.add(transDateStr);
                            commonFilterColumn.setDefaultValues(l);
                        }
                        if (fieldName.equals("bank_version.name") && StringUtils.isNotEmpty(bankVersionName)) {
                            commonFilterColumn.setDefaultValue(bankVersionName);
                        }
                        if (fieldName.equals("bank_acnt.number") && accNoId != null) {
                            commonFilterColumn.setDefaultValue(accNoId.toString());
                        }
                        if (fieldName.equals("bank_currency.name") && currencyId != null) {
                            commonFilterColumn.setDefaultValue(currencyId.toString());
                        }
                    }
                }
            }
        }
        // The base class runs after the defaults are set, so it receives the adjusted columns.
        super.filterContainerInit(args);
    }

    /**
     * 获取当前过滤器值 is_key_repeat 并缓存
     *
     * @param args
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // String.valueOf turns a missing filter value into the text null. That text is mapped to
        // an empty string so beforeCreateListDataProvider treats it as no condition instead of
        // passing it to Integer.parseInt.
        String isKeyRepeat = String.valueOf(args.getFilterValue("is_key_repeat"));
        if ("null".equalsIgnoreCase(isKeyRepeat)) {
            isKeyRepeat = "";
        }
        // Stored under isKeyRepeat, the key that beforeCreateListDataProvider reads when it builds
        // the data provider.
        this.getPageCache().put("isKeyRepeat", isKeyRepeat);
    }


    /**
     * Supplies a list data provider that loads the details page by page using the cached query conditions.
     *
     * @param args
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // On the first call from receipt_stats_by_ac_day, the launching parameters are copied into
        // the same cache keys that the filter handling uses. isInitQuery limits this to once per
        // page.
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String fromId = (String) listShowParameter.getCustomParam("fromId");
        String isInitQuery = (String) this.getPageCache().get("isInitQuery");
        if (StringUtils.isEmpty(isInitQuery) && Objects.equals(fromId, "receipt_stats_by_ac_day")) {
            BankAcntRepository bankAcntRepository = BankAcntRepository.getInstance();
            Long accNoId = (Long) listShowParameter.getCustomParam("accNoId");
            Long currencyId = (Long) listShowParameter.getCustomParam("currencyId");
            String bankVersionName = "";
            if (accNoId != null) {
                DynamicObject dynamicObject = bankAcntRepository.findById(accNoId);
                if (dynamicObject != null) {
                    bankVersionName = dynamicObject.getString("group.id");
                }
            }


            // 存储参数信息为后续查询使用
            this.getPageCache().put("selectedBankId", bankVersionName);
            if (accNoId != null) {
                this.getPageCache().put("selectedAcntId", accNoId.toString());
            }
            if (currencyId != null) {
                this.getPageCache().put("bankCurrency", currencyId.toString());
            }
            //交易日期
            String transDateStrCache = (String) listShowParameter.getCustomParam("transDateStr");
            // Start and end are both set to the day's midnight in the yyyy-MM-dd HH:mm:ss layout
            // that the parsing below and beforeDoOperation expect. For example, a transDateStr of
            // the form yyyy-MM-dd becomes yyyy-MM-dd 00:00:00 for both bounds.
            if (StringUtil.isNotNil(transDateStrCache)) {
                this.getPageCache().put("startDateTime", transDateStrCache + " 00:00:00");
                this.getPageCache().put("endDateTime", transDateStrCache + " 00:00:00");
            }
            this.getPageCache().put("isInitQuery", "true");
        }

        // From here on every condition comes from the page cache, whether it was seeded above or
        // stored by other handlers.
        String bankVersionId = this.getPageCache().get("selectedBankId");
        String selectedAcntIdStr = this.getPageCache().get("selectedAcntId");
        String isKeyRepeatStr = this.getPageCache().get("isKeyRepeat");
        String bankCurrencyStr = this.getPageCache().get("bankCurrency");
        String startDateStr = this.getPageCache().get("startDateTime");
        String endDateStr = this.getPageCache().get("endDateTime");


        String acntNo = "";
        String currency = "";
        String bankVersionID = "";
        String bankName = "";
        // Cached ids are resolved to business numbers, because the detail queries take account,
        // bank version and currency numbers; a blank id leaves that number empty.
        if (StringUtils.isNotBlank(selectedAcntIdStr)) {
            DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf(selectedAcntIdStr));
            acntNo = acnt.getString("number");
            // When bankName is found here, it later overrides the bank name carried by each detail
            // row.
            bankName = acnt.getString("group.bank_name");
        }

        if (StringUtils.isNotBlank(bankVersionId)) {
            DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByID(Long.valueOf(bankVersionId));
            bankVersionID = bankVersion.getString("number");
        }


        if (!StringUtil.isNullOrEmpty(bankCurrencyStr)) {
            DynamicObject dynamicObject = currencyRepository.findByID(Long.parseLong(bankCurrencyStr));
            if (dynamicObject != null) {
                currency = dynamicObject.getString("number");
            }
        }
        final String currencyNumber = currency;

        // A null isKeyRepeat or a null date means that condition is not applied. Only the date
        // part of the cached date-time text is kept.
        Integer isKeyRepeat = StringUtil.isNullOrEmpty(isKeyRepeatStr) ? null : Integer.parseInt(isKeyRepeatStr);
        LocalDate startDate = StringUtil.isNullOrEmpty(startDateStr) ? null : LocalDate.parse(startDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        LocalDate endDate = StringUtil.isNullOrEmpty(endDateStr) ? null : LocalDate.parse(endDateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Sort order comes from the billlistap control's current entry state and is passed only to
        // the local query.
        String sortInfo = ((BillList) this.getView().getControl("billlistap")).getEntryState().getSortInfo();

        // These final copies let the anonymous provider below capture the values. They are fixed
        // when the provider is created, so this provider instance does not see later cache
        // changes.
        final String finalAcntNo = acntNo;
        final String finalBankVersionID = bankVersionID;
        final String finalBankName = bankName;
        final String customID = RequestContext.get().getTenantId();
        final IPageCache iPageCache = this.getPageCache();
        // Key under which getData stores the total row count so that getRealCount can return it.
        final String dataCountCacheKey = "page_data_data_count";

        args.setListDataProvider(new ListDataProvider() {
            // 返回 getData 缓存的总条数
            public int getRealCount() {
                // Returns the count stored by the most recent getData, so it relies on getData
                // having run first for this page cache.
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                //页码从 1 开始
                int currentPage = (start / limit) + 1;
                // The page number is derived from the offset and assumes a positive limit. For
                // example, start 40 with limit 20 gives currentPage 3.
                int pageSize = limit;

                // The source flag is consumed: it is read and then cleared. Only the first getData
                // after an operation sets the flag goes to the biz service; later paging and
                // refreshes fall back to the local store.
                String source = (String) iPageCache.get("source");
                boolean downloadFromBank = "downloadFromBank".equals(source);
                iPageCache.put("source", "");

                List<QFilter> rowFilters = rowQFilter;
                List<Detail> details;
                int dataCount;

                // An empty or missing source queries the local store with every cached condition
                // plus the user row filters. Any other value goes through getDetails, with
                // downloadFromBank true only for the value downloadFromBank.
                if (StringUtil.isNullOrEmpty(source)) {
                    details = new ArrayList<>(16);
                    Page<DetailInfo> detailInfoPage = detailInfoService.selectForPageAllowNull(customID, finalBankVersionID, finalAcntNo, currencyNumber, startDate, endDate, isKeyRepeat, rowFilters, currentPage, pageSize, sortInfo);
                    List<DetailInfo> detailInfos = detailInfoPage.getContent();
                    if (!detailInfos.isEmpty()) {
                        for (DetailInfo info : detailInfos) {
                            details.add(DetailConvert.convert(info));
                        }
                    }
                    // The total comes from the page object rather than the size of this page, so
                    // paging reflects the full result.
                    dataCount = (int) detailInfoPage.getTotalElements();
                } else {
                    DetailResponseBody responseBody = getDetails(customID, finalAcntNo, startDate, endDate, currencyNumber, isKeyRepeat, currentPage, pageSize, downloadFromBank);
                    details = responseBody.getDetails();
                    dataCount = responseBody.getTotalCount();
                }


                // The collection and count are stored in the provider's query result, and the
                // count is also stored in the page cache for getRealCount.
                DynamicObjectCollection dObjectCollection = this.getCollection(details, finalBankName);
                this.getQueryResult().setCollection(dObjectCollection);
                this.getQueryResult().setDataCount(dataCount);
                iPageCache.put(dataCountCacheKey, dataCount + "");
                return dObjectCollection;
            }

            private DynamicObjectCollection getCollection(List<Detail> details, String bankName) {
                final String selectFields = "id, acc_no, acc_name, number, bank_name, trans_date, trans_time,detail_no, currencyfield,currency, debit_amount, credit_amount, sort_field, opp_acc_no, opp_acc_name, opp_bank_name, balance, explanation, unique_seq, bank_detail_no, is_key_repeat, match_node, receipt_no, createtime, modifytime";
                DynamicObjectCollection dCollection = new DynamicObjectCollection();
                // With no details, the returned collection is the result of
                // QueryServiceHelper.query on the entity with a null filter, not the empty
                // dCollection.
                if (CollectionUtil.isEmpty(details)) {
                    return QueryServiceHelper.query(ENTITY_KEY_BANK_ACNT_DETAIL, selectFields, null);
                } else {
                    details.stream().forEach((Detail detail) -> {
                        DynamicObject data = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_BANK_ACNT_DETAIL);
                        // The row id joins the account number and the detail id; for example,
                        // account 6222 with detail 15 gives 6222_15. The number field keeps the
                        // bare detail id, which confirm_by_hand reads back and parses as a Long.
                        data.set("id", detail.getAccNo() + "_" + detail.getId());
                        data.set("number", detail.getId());
                        data.set("acc_no", detail.getAccNo());
                        data.set("acc_name", detail.getAccName());
                        // An empty bankName keeps each detail's own bank name.
                        if (StringUtil.isNullOrEmpty(bankName)) {
                            data.set("bank_name", detail.getBankName());
                        } else {
                            data.set("bank_name", bankName);
                        }

                        // The currency object comes from currencyMap when present; otherwise
                        // bd_currency is loaded by number. If no record is found, currencyfield
                        // stays unset for this row.
                        if (currencyMap.get(detail.getCurrency()) == null) {
                            QFilter usd = QFilter.of("number = ?", detail.getCurrency());
                            DynamicObject dynamicObject1 = BusinessDataServiceHelper.loadSingle("bd_currency", usd.toArray());
                            if (dynamicObject1 != null) {
                                currencyMap.put(detail.getCurrency(), dynamicObject1);
                                data.set("currencyfield", dynamicObject1);
                            }
                        } else {
                            data.set("currencyfield", currencyMap.get(detail.getCurrency()));
                        }

                        // Detail dates arrive as text in three layouts: the trans date as
                        // yyyyMMdd, the detail time as yyyyMMddHHmmss, and the insert and update
                        // times as yyyy-MM-dd HH:mm:ss.
                        data.set("trans_date", DateUtil.string2Date(detail.getTransDate(), "yyyyMMdd"));
                        data.set("trans_time", DateUtil.string2Date(detail.getDetailDateTime(), "yyyyMMddHHmmss"));
                        data.set("detail_no", detail.getId());
                        data.set("unique_seq", detail.getUniqueSeq());
                        data.set("bank_detail_no", detail.getBankDetailNo());
                        data.set("is_key_repeat", detail.getIsKeyRepeat());
                        data.set("match_node", detail.getMatchNode());
                        data.set("currency", detail.getCurrency());
                        data.set("debit_amount", detail.getDebitAmount());
                        data.set("credit_amount", detail.getCreditAmount());
                        data.set("opp_acc_no", detail.getOppAccNo());
                        data.set("opp_acc_name", detail.getOppAccName());
                        data.set("opp_bank_name", detail.getOppBankName());
                        data.set("balance", detail.getBalance());
                        data.set("receipt_no", detail.getReceiptNo());
                        data.set("explanation", detail.getExplanation());
                        data.set("sort_field", detail.getSortField());
                        data.set("createtime", DateUtil.string2Date(detail.getInsertTime(), "yyyy-MM-dd HH:mm:ss"));
                        data.set("modifytime", DateUtil.string2Date(detail.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
                        dCollection.add(data);
                    });
                }

                return dCollection;
            }

        });
    }

    /**
     * Queries details through the biz service; on failure shows the error and returns an empty body.
     */
    public DetailResponseBody getDetails(String customerID, String accNo, LocalDate startDate, LocalDate endDate, String currencyNumber, Integer isKeyRepeat, int currentPage, int pageSize, boolean downloadFromBank) {
        // Any exception from the biz call becomes an error notification plus an empty body with
        // total 0, so getData renders an empty page rather than failing.
        try {
            DetailResponse data = bizService.detail(customerID, accNo, startDate, endDate, currencyNumber, isKeyRepeat, currentPage, pageSize, downloadFromBank);
            return data.getBody();
        } catch (Exception ex) {
            this.getView().showErrorNotification(ex.getMessage());
            DetailResponseBody result = new DetailResponseBody();
            result.setDetails(new ArrayList<Detail>(1));
            result.setTotalCount(0);
            return result;
        }
    }

    boolean validDate(Date date) {
        // Returns false, after a tip, when the date falls before the point that DateUtil.preMonth
        // derives from the current time and 3. Callers stop on false.
        Date monthLater = DateUtil.preMonth(new Date(), 3);
        if (DateUtil.isBefore(date, monthLater)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前不允许查询3个月之前的交易明细记录。", "BankAcntDetailListPlugin_0", "ebg-aqap-formplugin", new Object[0]));
            return false;
        }
        return true;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Both query operations share the same checks: account, currency and start date must be in
        // the page cache, the start date must pass validDate, and the span must not exceed 30
        // days. Each failure shows a tip and returns.
        if (StringUtils.equals("donothing", formOperate.getOperateKey()) || StringUtils.equals("download_from_bank", formOperate.getOperateKey())) {
            if (this.getPageCache().get("selectedAcntId") == null || "".equalsIgnoreCase((String) this.getPageCache().get("selectedAcntId"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择账号。", "BankAcntDetailListPlugin_1", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            if (this.getPageCache().get("bankCurrency") == null || "".equalsIgnoreCase((String) this.getPageCache().get("bankCurrency"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择币种。", "BankAcntDetailListPlugin_2", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            if (this.getPageCache().get("startDateTime") == null || "".equalsIgnoreCase((String) this.getPageCache().get("startDateTime"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择交易日期范围。", "BankAcntDetailListPlugin_3", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            // Both bounds are parsed with the same layout in which the cache values are written.
            Date startDate = DateUtil.string2Date((String) this.getPageCache().get("startDateTime"), "yyyy-MM-dd HH:mm:ss");
            Date endDate = DateUtil.string2Date((String) this.getPageCache().get("endDateTime"), "yyyy-MM-dd HH:mm:ss");
            if (!validDate(startDate))
                return;


            // A getDayDiff result above 30 is refused; exactly 30 passes.
            if (DateUtil.getDayDiff(startDate, endDate) > 30) {
                this.getView().showTipNotification(ResManager.loadKDString("查询的时间跨度不能超过30天。", "BankAcntDetailListPlugin_4", "ebg-aqap-formplugin", new Object[0]));
                return;
            }

            // donothing sets source to search and refreshes, so the next getData goes through the
            // biz service without the bank download flag.
            if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
                this.getPageCache().put("source", "search");
                this.getView().invokeOperation("refresh");
            } else {
                DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf((String) this.getPageCache().get("selectedAcntId")));
                String acntNo = acnt.getString("number");
                DynamicObject dynamicObject = currencyRepository.findByID(Long.parseLong((String) this.getPageCache().get("bankCurrency")));
                String currency = dynamicObject.getString("number");

                String customID = RequestContext.get().getTenantId();
                LocalDate startLocalDate = LocalDateUtil.date2LocalDate(startDate);
                LocalDate endLocalDate = LocalDateUtil.date2LocalDate(endDate);
                // Both ends of the range are counted, so a range from the 1st to the 5th gives 5
                // days.
                int days = (int) (endLocalDate.toEpochDay() - startLocalDate.toEpochDay()) + 1;
                int maxNum = getSearchFromBankMaxNum();
                // The online download is refused only when the sync-record count for the tenant,
                // account, currency and range equals the number of days and the count of those
                // below maxNum is zero. In every other case source is set to downloadFromBank and
                // the list refreshes.
                if (days == detailSyncRecordRepository.countByCustomIDAndAccNoAndSyncDateBetween(customID, acntNo, currency, startLocalDate, endLocalDate)) {
                    if (0 == detailSyncRecordRepository.countByCustomIDAndAccNoAndSyncDateBetweenAndSyncCountLessThan(customID, acntNo, currency, startLocalDate, endLocalDate, maxNum)) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("账号【%1$s】在【%2$s】至【%3$s】的联机查询次数已达到最大次数%4$s，请到【银企全局参数配置】页面->【交易明细允许联机查询的最大次数】配置项调大或者使用普通查询操作。", "BankAcntDetailListPlugin_13", "ebg-aqap-formplugin", new Object[0]), acntNo, startLocalDate.toString(), endLocalDate.toString(), maxNum));
                        return;
                    }
                }
                this.getPageCache().put("source", "downloadFromBank");
                this.getView().invokeOperation("refresh");
            }
        } else if (StringUtils.equals("confirm_by_hand", formOperate.getOperateKey())) {
            // An empty selection returns before any cancel, so the operation proceeds unchanged.
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            if (listSelectedRowCollection == null || listSelectedRowCollection.size() <= 0) {
                return;
            }

            // The standard operation is cancelled once any row is processed. Each row then gets
            // its own checks; a missing record and a saved record each trigger their own refresh.
            listSelectedRowCollection.forEach(selectedRow -> {
                //取消当前操作，由插件自行处理
                args.setCancel(true);

                // The row number holds the detail id that getCollection stored, and it is parsed
                // to look the record up.
                String detailId = (String) selectedRow.getNumber();

                DynamicObject dynamicObject = detailInfoRepository.findById(Long.valueOf(detailId));
                if (dynamicObject == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前交易明细记录不存在。", "BankAcntDetailListPlugin_10", "ebg-aqap-formplugin", new Object[0]));
                    this.getView().invokeOperation("refresh");
                    return;
                } else {
                    int isKeyRepeat = dynamicObject.getInt("is_key_repeat");
                    // A record already marked DETAIL_IS_KEY_REPEAT_N is not a suspected duplicate,
                    // so it gets a tip and is left unsaved.
                    if (CosmicConstants.DETAIL_IS_KEY_REPEAT_N.intValue() == isKeyRepeat) {
                        this.getView().showTipNotification(ResManager.loadKDString("当前交易明细记录非疑似重复。", "BankAcntDetailListPlugin_11", "ebg-aqap-formplugin", new Object[0]));
                        return;
                    }
                }


                // Confirming marks the record as not repeated and sets is_confirm to 1 before
                // saving it.
                dynamicObject.set("is_key_repeat", CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
                dynamicObject.set("is_confirm", "1");
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "BankAcntDetailListPlugin_12", "ebg-aqap-formplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            });
        }
    }


    int getSearchFromBankMaxNum() {
        // The maximum online query count is read from the search_from_bank_max_num property of the
        // ebg common_business object. Without that property the configured default is used;
        // otherwise the stored text must parse as an integer.
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("search_from_bank_max_num", "ebg", "common_business");
        if (objectProperties == null) {
            return BusinessPropertyConfig.getSearchFromBankMaxNumDefualtValue();
        } else {
            return Integer.parseInt(objectProperties.getAttrValue());
        }
    }
}
