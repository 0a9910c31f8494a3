/*
 * Serves a paged list of payment records for the current tenant, with its own data provider in
 * place of the platform's default query. The filter panel handlers store the search state in the
 * page cache: batch sequence ids, status and a date range. beforeCreateListDataProvider reads that
 * cache into a parameter map and installs a provider whose getData calls getCollection.
 * getCollection counts the matching rows, loads one page and rewrites each row for display.
 * packageData colours the status cells by row index, and beforeDoOperation handles the query
 * button and opens the log and route-log views for a selected row.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.report.CellStyle;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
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
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.formplugin.plugin.baseplugin.EBGBasePlugin;
import kd.ebg.aqap.formplugin.plugin.log.PayRouteLogPlugin;
import kd.ebg.aqap.formplugin.repository.EbcBankAcntRepository;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;

import org.springframework.util.CollectionUtils;

public class QueryPayPlugin extends EBGBasePlugin {
    /**
     * Looked up from the Spring context; used only to turn the cached selectedAcntId into an
     * account number.
     */
    private EbcBankAcntRepository bankAcntRepository = (EbcBankAcntRepository) SpringContextUtil.getBean(EbcBankAcntRepository.class);
    private static final String ENTITY_KEY_PAYMENTINFO = "aqap_bd_paymentinfo";
    /**
     * Row count from the last getCollection call; getData reads it right afterwards to report the
     * data count and to cache it for getRealCount.
     */
    private int totalNum = 0;
    /**
     * Pattern used both to write dates into the page cache and to parse them back, so both sides
     * must stay on this pattern.
     */
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Platform filters that this plugin does not rebuild itself; getCollection puts its own
     * tenant, date and status filter at the head of this list before querying.
     */
    private LinkedList<QFilter> rowQFilter = new LinkedList<>();

    /**
     * Keeps every platform filter except those on bank version, account number, status and
     * transaction date, because getCollection builds those from page-cache values. Clearing first
     * drops the filters kept from the previous search.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        rowQFilter.clear();
        if (CollectionUtil.isNotEmpty(qFilters)) {
            for (QFilter qFilter : qFilters) {
                if (!"bank_version.name".equalsIgnoreCase(qFilter.getProperty())
                        && !"bank_version.id".equalsIgnoreCase(qFilter.getProperty())
                        && !"bank_acnt.number".equalsIgnoreCase(qFilter.getProperty())
                        && !"status_msg".equalsIgnoreCase(qFilter.getProperty())
                        && !"trans_date".equalsIgnoreCase(qFilter.getProperty())
                ) {
                    rowQFilter.add(qFilter);
                }
            }
        }
    }

    /**
     * When the page is opened with custom params, such as from the search-log action below,
     * pre-fills the date-range and status filters from them. With no params, the filter defaults
     * are left as they are.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> paramMap = formShowParameter.getCustomParams();
        if (CollectionUtils.isEmpty(paramMap)) {
            return;
        }
        FilterColumn filterColumn;
        for (Iterator filterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator()
             ; filterColumns.hasNext(); ) {
            filterColumn = (FilterColumn) filterColumns.next();
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if (fieldName.equalsIgnoreCase("trans_date")
                    && paramMap.get("trans_date_start") != null) {
                // The range filter takes its default as a list of start then end; the end is added
                // even when it is null.
                List<Object> l = new ArrayList<>(1);
                l.add(paramMap.get("trans_date_start"));
                l.add(paramMap.get("trans_date_end"));
                commonFilterColumn.setDefaultValues(l);
            } else if (fieldName.equalsIgnoreCase("status_msg")
                    && paramMap.get("status_msg") != null) {
                commonFilterColumn.setDefaultValue((String) paramMap.get("status_msg"));
            }
        }
    }


    /**
     * Collects every value of every fast-filter entry into one flat list of batch sequence ids and
     * caches it as a JSON array string. With no fast-filter input the cached value is "[]", which
     * beforeCreateListDataProvider treats the same as no search.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        String SearchCondition = "";
        List<Map<String, List<Object>>> fastFilters = (args.getFastFilterValues());
        List<String> batchSeqIDList = new ArrayList<>(16);
        if (fastFilters.size() > 0) {
            for (int i = 0; i < fastFilters.size(); i++) {
                List<Object> batchSeqIDs = fastFilters.get(i).get("Value");
                for (int j = 0; j < batchSeqIDs.size(); j++) {
                    batchSeqIDList.add(String.valueOf(batchSeqIDs.get(j)));
                }
            }
        }

        SearchCondition = JSON.toJSONString(batchSeqIDList);
        this.getPageCache().put("SearchCondition", SearchCondition);
        // String.valueOf turns a missing status value into the text "null", so that case is cached
        // as an empty status.
        String payStatus = String.valueOf(args.getFilterValue("status_msg"));
        if ("null".equalsIgnoreCase(payStatus)) {
            payStatus = "";
        }
        this.getPageCache().put("status_msg", payStatus);
    }

    /**
     * Colours the status cells green, orange or red for success, unknown or fail. The row passed
     * to the style is the row's "id", which getCollection has already replaced with the row index
     * (page * pageSize + i), so the style lands on the displayed row.
     */
    public void packageData(PackageDataEvent evt) {
        Object obj = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        int status = rowData.getInt("status_id");
        String back_status = rowData.getString("back_status");
        int seq = rowData.getInt("id");

        if (obj instanceof ComboColumnDesc) {
            if ("status_msg".equalsIgnoreCase(((ComboColumnDesc) obj).getKey())) {
                if (PaymentState.SUCCESS == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#1BA854");
                } else if (PaymentState.UNKNOWN == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#FF991C");
                } else if (PaymentState.FAIL == PaymentState.getEnumById(status)) {
                    setListUnitStyle(seq, "status_msg", "#FB2323");
                }

            }
        } else if (obj instanceof TextColumnDesc) {
            // back_status already holds a display name here, since getCollection replaced the
            // stored id with the name, so it is matched by name instead of by id.
            if ("back_status".equalsIgnoreCase(((TextColumnDesc) obj).getKey())) {
                if (PaymentState.SUCCESS == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#1BA854");
                } else if (PaymentState.UNKNOWN == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#FF991C");
                } else if (PaymentState.FAIL == PaymentState.getEnumByCnName(back_status)) {
                    setListUnitStyle(seq, "back_status", "#FB2323");
                }
            }
        }
    }

    /**
     * Builds a single style for one cell and applies it to the list control "billlistap"; each
     * call sends a list that holds one style.
     */
    private void setListUnitStyle(int row, String key, String color) {
        List<CellStyle> cellStyles = new ArrayList<>(16);
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(key);
        cellStyle.setRow(row);
        cellStyle.setForeColor(color);
        cellStyles.add(cellStyle);
        BillList billList = (BillList) this.getView().getControl("billlistap");
        billList.setCellStyle(cellStyles);
    }


    /**
     * Builds the query parameters once, when the provider is created; the provider's getData
     * reuses this same map for every page it fetches.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        String SearchCondition = this.getPageCache().get("SearchCondition");
        String acntNo = "";
        String payStatus = "";
        String bankVersion = "";
        LocalDate startDate = LocalDate.now();
        LocalDate endDate = LocalDate.now();
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        final Map<String, Object> paramMap = formShowParameter.getCustomParams();

        // Date, account and bank-version parameters are only filled when no batch-id search is
        // active. For a batch search the dates stay at today and the account and version stay
        // blank.
        if (StringUtil.isNil(SearchCondition) || "[]".equalsIgnoreCase(SearchCondition)) {
            // First load with opener params: copy their dates and status into the cache and set
            // isFirstInit, so later refreshes do not overwrite the user's choices. Otherwise the
            // range defaults to now–now only when no start date is cached yet.
            if (this.getPageCache().get("isFirstInit") == null && !CollectionUtils.isEmpty(paramMap) && paramMap.get("trans_date_start") != null) {
                this.getPageCache().put("startDateTime", (String) paramMap.get("trans_date_start"));
                this.getPageCache().put("endDateTime", (String) paramMap.get("trans_date_end"));
                this.getPageCache().put("status_msg", (String) paramMap.get("status_msg"));
                this.getPageCache().put("isFirstInit", "false");
            } else {
                if (StringUtil.isNil(this.getPageCache().get("startDateTime"))) {
                    this.getPageCache().put("startDateTime", DateUtil.formatDate(new Date(), dateFormat));
                    this.getPageCache().put("endDateTime", DateUtil.formatDate(new Date(), dateFormat));
                }
            }


            if (StringUtil.isNotNil(this.getPageCache().get("selectedAcntId"))) {
                DynamicObject acnt = bankAcntRepository.getAcntByID(Long.valueOf(this.getPageCache().get("selectedAcntId")));
                acntNo = acnt.getString("number");
            }
            if (StringUtil.isNotNil(this.getPageCache().get("bank_version"))) {
                bankVersion = this.getPageCache().get("bank_version");
            }

            // Only the calendar day is kept from the cached timestamp, so a cached value of
            // 23:59:59 still yields that same day.
            startDate = LocalDate.parse(this.getPageCache().get("startDateTime"), DateTimeFormatter.ofPattern(dateFormat));
            endDate = LocalDate.parse(this.getPageCache().get("endDateTime"), DateTimeFormatter.ofPattern(dateFormat));
        }

        // Read outside the branch above, so a status filter also narrows a batch-id search.
        if (StringUtil.isNotNil(this.getPageCache().get("status_msg"))) {
            payStatus = this.getPageCache().get("status_msg");
        }

        Map<String, Object> params = new HashMap(5);
        params.put("accNo", acntNo);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("SearchCondition", SearchCondition);
        params.put("status_msg", payStatus);
        params.put("bank_version", bankVersion);
        IPageCache iPageCache = this.getPageCache();
        String dataCountCacheKey = "page_data_data_count";
        // getRealCount reads the count that getData stored in the cache, so it relies on getData
        // having run first.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public int getRealCount() {
                return Integer.parseInt(iPageCache.get(dataCountCacheKey));
            }

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Turns the row offset into a page index for load; for example start 40 and limit
                // 20 give page 2.
                int currentPage = start / limit;
                int pageSize = limit;
                DynamicObjectCollection dataCollection = getCollection(currentPage, pageSize, params);
                // A null result means getCollection rejected the date range, so the count is
                // cached as 0.
                if (dataCollection != null) {
                    getQueryResult().setCollection(dataCollection);
                    getQueryResult().setDataCount(totalNum);
                    iPageCache.put(dataCountCacheKey, totalNum + "");
                } else {
                    iPageCache.put(dataCountCacheKey, "0");
                }
                return dataCollection;
            }
        });
    }

    /**
     * Every query is scoped to the current tenant id. The method also writes totalNum and can add
     * to rowQFilter as side effects.
     */
    private DynamicObjectCollection getCollection(int page, int pageSize, Map<String, Object> params) {
        String customID = RequestContext.get().getTenantId();
        String accNo = (String) params.get("accNo");
        LocalDate startDate = (LocalDate) params.get("startDate");
        LocalDate endDate = (LocalDate) params.get("endDate");
        String SearchCondition = (String) params.get("SearchCondition");
        String payStatus = (String) params.get("status_msg");
        String bankVersion = (String) params.get("bank_version");

        // An end date before the start date shows an error and returns null without querying.
        if (endDate.isBefore(startDate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("查询截止日期超前于起始日期。", "QueryPayPlugin_1",
                    "ebg-aqap-formplugin", new Object[0]));
            return null;
        }

        // The end date moves one day forward because insert_time is compared with <=. An end day D
        // becomes midnight at the start of D+1, so rows inserted at any time on D are included.
        endDate = endDate.plusDays(1);
        String selectFields = "id,custom_id,bank_version_id,amount,iso_currency_code,acc_no,acc_name,income_acc_no,income_acc_name,status_id,status_msg,batch_seq_id,insert_time,update_operation," +
                "reason,operator,back_status,last_submit_time,update_time,detail_seq_id,bank_batch_seq_id,bank_detail_seq_id,detail_biz_no,version,back_bank_status,sync_count,reversed1,reversed_biz_field";
        QFilter[] qFilters = new QFilter[1];
        boolean flag;
        // A batch search filters by the listed ids plus any status. If the cached list is empty,
        // flag becomes true and the code falls through to the date-range filter instead.
        if (StringUtil.isNotNil(SearchCondition)) {

            List<String> batchSeqIDList = JSONArray.parseArray(SearchCondition, String.class);
            flag = batchSeqIDList.size() == 0;
            QFilter filter = new QFilter("batch_seq_id", "in", batchSeqIDList);
            if (StringUtil.isNotNil(payStatus) && !"[]".equalsIgnoreCase(payStatus)) {
                filter.and(getStatusFilter(payStatus));
            }
            qFilters = QFilter.of("custom_id = ?", customID).and(filter).toArray();
        } else {
            flag = true;
        }
        // Builds the date-range filter and adds account, status and bank version only when they
        // are set. This filter goes at the head of the kept platform filters, and the whole list
        // becomes the query.
        if (flag) {
            QFilter filter = QFilter.of("custom_id = ? and insert_time >= ? and insert_time <= ?", customID, startDate, endDate);
            if (StringUtil.isNotNil(accNo)) {
                filter.and(QFilter.of("acc_no = ?", accNo));
            }

            if (StringUtil.isNotNil(payStatus) && !"[]".equalsIgnoreCase(payStatus)) {
                filter.and(getStatusFilter(payStatus));
            }
            if (StringUtil.isNotNil(bankVersion)) {
                filter.and(QFilter.of("bank_version_id = ?", bankVersion));
            }
            rowQFilter.addFirst(filter);
            qFilters = rowQFilter.toArray(new QFilter[16]);
        }

        // The count runs with the same filters as the page load, so totalNum matches what paging
        // can reach.
        DynamicObjectCollection dCollection = QueryServiceHelper.query(ENTITY_KEY_PAYMENTINFO,"count(1) as count_num",  qFilters);
        totalNum = dCollection.get(0).getInt("count_num");
        // This query is expected to match no row; its empty result, which has the selected
        // columns, is returned when the page holds no rows.
        QFilter nFilter = QFilter.of("id = 0");

        dCollection = QueryServiceHelper.query(ENTITY_KEY_PAYMENTINFO,
                selectFields, nFilter.toArray());

        // Loads one page, newest batch sequence id first, with the page index and size worked out
        // in getData.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_KEY_PAYMENTINFO,
                selectFields, qFilters, "batch_seq_id desc", page, pageSize);
        if (dynamicObjects.length <= 0) {
            return dCollection;
        }
        dCollection = new DynamicObjectCollection();
        for (int i = 0; i < dynamicObjects.length; i++) {
            // the real id moves to "number"; "id" becomes the row index used for cell styling
            dynamicObjects[i].set("number", dynamicObjects[i].get("id"));
            dynamicObjects[i].set("id", page * pageSize + i);
            // status_msg and back_status are replaced with display names from their numeric ids,
            // and packageData later matches on those names.
            dynamicObjects[i].set("status_msg",getStatusName(dynamicObjects[i].getString("status_id")));
            dynamicObjects[i].set("back_status",getStatusName(dynamicObjects[i].getString("back_status")));
            // Reads bookPayFlag from the JSON text in reversed_biz_field. A blank field gives " "
            // and a missing key gives null, so parseBoolean returns false; reversed1 is "true"
            // only for a true value, in any case.
            String bookPayFlagStr = getBiz("bookPayFlag",dynamicObjects[i].getString("reversed_biz_field"));
            boolean bookPayFlag = Boolean.parseBoolean(bookPayFlagStr);
            dynamicObjects[i].set("reversed1", String.valueOf(bookPayFlag));

            dCollection.add(i, dynamicObjects[i]);
        }

        return dCollection;
    }

    /**
     * Blank content gives a single space instead of parsing, so callers never parse an empty JSON
     * string.
     */
    private String getBiz(String key, String content) {
        if (StringUtils.isEmpty(content)) return " ";
        JSONObject obj = JSONObject.parseObject(content);
        return obj.getString(key);
    }
    /**
     * Turns a numeric status id into its display name. Blank or non-numeric input gives an empty
     * string.
     */
    private String getStatusName(String value){
        if(StringUtils.isNotEmpty(value)){
            try {
                int status= Integer.parseInt(value);
                return PaymentState.getEnumById(status).getCnName();
            } catch (NumberFormatException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * Handles three operation keys and leaves every other operation untouched.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Acts as the query button: it refreshes only once an account and a start date are cached,
        // and otherwise shows a tip.
        if (StringUtils.equals("donothing", formOperate.getOperateKey())) {
            if (this.getPageCache().get("selectedAcntId") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择账号。", "QueryPayPlugin_2",
                        "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            if (this.getPageCache().get("startDateTime") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择交易日期范围。", "QueryPayPlugin_3", "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            this.getView().invokeOperation("refresh");

        } else if (StringUtils.equals("searchlog", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // With no selection the method returns without cancelling, so the operation's default
            // handling still runs.
            if (listSelectedData == null || listSelectedData.isEmpty()) {
                return;
            }
            args.setCancel(true);  //阻止本身跳转新界面。

            if (listSelectedData.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("不支持多笔交易记录日志查询,请选择一笔交易记录进行查询。", "QueryPayPlugin_4",
                        "ebg-aqap-formplugin", new Object[0]));
                return;
            }
            String selField = "id,custom_id,bank_version_id,bank_batch_seq_id,insert_time";

            // getNumber returns the real payment id here, because getCollection moved each row's
            // id into "number".
            String selNumber = listSelectedData.get(0).getNumber();
            QFilter qFilter = QFilter.of("id = ?", Long.valueOf(selNumber));

            DynamicObject payment = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_KEY_PAYMENTINFO, selField, qFilter.toArray());
            String bank_batch_seq_id = payment.getString("bank_batch_seq_id");
            Date insertTime = payment.getDate("insert_time");

            // The log page opens with a range from the payment's insert time up to now; its
            // filterContainerInit reads these same trans_date keys.
            String startDate = DateUtil.formatDate(insertTime, dateFormat);
            String endDate = DateUtil.formatDate(new Date(), dateFormat);
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId("aqap_new_log");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            Map<String, Object> params = Maps.newHashMapWithExpectedSize(1);
            params.put("bank_batch_seq_id", bank_batch_seq_id);
            params.put("trans_date_start", startDate);
            params.put("trans_date_end", endDate);
            if (StringUtil.isNotNil(this.getPageCache().get("selectedBankId"))) {
                params.put("bank_id", this.getPageCache().get("selectedBankId"));
            }

            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);

        } else if (StringUtils.equals("routelog", formOperate.getOperateKey())) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // Opens a modal route log for the first selected row only, even when more rows are
            // selected. The default operation is cancelled only when a row exists.
            if (listSelectedData != null && listSelectedData.size() > 0) {
                String selNumber = String.valueOf(listSelectedData.get(0).getNumber());
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setFormId(PayRouteLogPlugin.ENTITY_NAME);
                Map<String, Object> params = new HashMap(16);
                params.put("id",selNumber);
                params.put("entityName",ENTITY_KEY_PAYMENTINFO);
                showParameter.setCustomParams(params);
                this.getView().showForm(showParameter);
                args.setCancel(true);
            }
        }
    }

    /**
     * A JSON array such as ["1","3"] becomes status_id in (1, 3), and an empty array returns null.
     * Any other value becomes an equality test, and Long.valueOf throws on text that is not
     * numeric.
     */
    private QFilter getStatusFilter(String payStatus) {
        QFilter filter = null;
        if (payStatus.startsWith("[") && payStatus.endsWith("]")) {
            List<String> statusList = JSONArray.parseArray(payStatus, String.class);
            List<Long> payStatusList = new ArrayList<>(16);
            for (String status : statusList) {
                payStatusList.add(Long.valueOf(status));
            }
            if (payStatusList.size() > 0) {
                filter = new QFilter("status_id", "in", payStatusList);
            }
        } else {
            filter = new QFilter("status_id", "=", Long.valueOf(payStatus));
        }
        return filter;
    }
}
