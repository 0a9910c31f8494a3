/*
 * Shows the log entries of one new-log record across eight tabs, loading each tab only when it is
 * selected. afterCreateNewData reads the log_id custom parameter and loads that aqap_new_log row.
 * It copies the row's batch, detail and bank numbers and its business name into the page cache
 * under the EB prefix, fills the header fields and activates the first tab. tabSelected reads
 * those cached keys, queries aqap_biz_log through getBizLog with a filter set chosen per tab,
 * formats the messages into text and caches that text. Later selections of the same tab reuse the
 * cached text instead of querying again. tabSelected only runs because registerListener attaches
 * this plugin to the tab control.
 */
package kd.ebg.aqap.formplugin.plugin.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.logorm.LogORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.formplugin.esclient.LogInfo;
import kd.ebg.aqap.formplugin.lang.MultiLang;
import kd.ebg.aqap.formplugin.plugin.common.EbcAddBankListPlugin;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.formplugin.util.StringUtils;
import kd.ebg.egf.common.framework.biz.BizTypeEnum;
import kd.ebg.egf.common.framework.frame.BusinessTypeUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

public class ShowNewLogDetailPlugin extends EbcAddBankListPlugin implements IBillPlugin, TabSelectListener {

    // 页面缓存键前缀
    static final String EB = "eb_bankNewLogDetailPlugin_";

    /**
     * Only timeTranslate uses this. It produces 19-character text: the year, month and day, then
     * the time on a 24-hour clock.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String ENTITY_NAME_LIST = "aqap_new_log";
    /**
     * The dotted bd_bank_version.name reads the name of the referenced bank-version record, which
     * afterCreateNewData shows as bank_version.
     */
    private String SELECT_ALL_PROPERTIES_LIST = "id,biz_name,account,bank_version,bank_login,logger_batch_no,logger_detail_no,dt_query," +
            "logger_bank_no,logger_type,biz_seq,bd_bank_version.name";
    /**
     * getBizLog reads column 0 of each row, so log_content_tag must stay first in this list. The
     * other two fields are its sort keys.
     */
    private String SELECT_ALL_PROPERTIES_DETAIL = "log_content_tag,dt_query,biz_seq";

    @Override
    public void afterCreateNewData(EventObject evt) {
        String logger_id = "";
        DynamicObject dynamicObject = null;
        String bankVersion = null;
        final Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        if (params != null) {
            Object log_id = params.get("log_id");
            // Without log_id the method returns before the business-type lookup and before
            // activating the tab, so the header stays empty.
            if (log_id == null)
                return;
            logger_id = params.get("log_id").toString();
            // log_id must be numeric text, because Long.parseLong throws otherwise.
            QFilter filter = QFilter.of("id=?", Long.parseLong(logger_id));
            dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME_LIST, SELECT_ALL_PROPERTIES_LIST, filter.toArray());
            bankVersion = dynamicObject.getString("bd_bank_version.name");
        }
        //交易类型
        final DynamicObjectCollection dType = QueryServiceHelper.query("aqap_business_type", "id,number,name", null);
        // The capacity of 1 is only a starting size, and the map grows as rows are added. If two
        // rows share a number, the later row's name wins.
        final Map<String, String> businessType = new HashMap<>(1);
        for (int i = 0; i < dType.size(); i++) {
            final DynamicObject object = (DynamicObject) dType.get(i);
            businessType.put(object.getString("number"), object.getString("name"));
        }
        if (dynamicObject != null) {
            // These strings are what tabSelected reads later, because the page cache keeps values
            // between requests of this form.
            this.getPageCache().put(EB + "logger_bank_no", dynamicObject.getString("logger_bank_no"));
            this.getPageCache().put(EB + "logger_batch_no", dynamicObject.getString("logger_batch_no"));
            this.getPageCache().put(EB + "logger_detail_no", dynamicObject.getString("logger_detail_no"));
            this.getPageCache().put(EB + "biz_name", dynamicObject.getString("biz_name"));
            this.getPageCache().put(EB + "account", dynamicObject.getString("account"));
            this.getPageCache().put(EB + "bank_version", bankVersion);
            this.getPageCache().put(EB + "traceid", dynamicObject.getString("biz_seq"));
            this.getPageCache().put(EB + "log_time", dynamicObject.getString("dt_query"));
            this.getModel().setValue("traceid", dynamicObject.getString("biz_seq"));
            this.getModel().setValue("account", dynamicObject.getString("account"));
            this.getModel().setValue("logger_batch_no", dynamicObject.getString("logger_batch_no"));
            this.getModel().setValue("logger_detail_no", dynamicObject.getString("logger_detail_no"));
            // The model gets a Date here, while the cache keeps its string form.
            this.getModel().setValue("log_time", dynamicObject.getDate("dt_query"));
            this.getModel().setValue("bank_version", bankVersion);
            // Shows the mapped display name. A number with no matching business type gives null.
            this.getModel().setValue("biz_name", businessType.get(dynamicObject.getString("biz_name")));
        }
        final Tab tab = this.getView().getControl("tabap");
        // Opens the view on the first tab, the request log.
        tab.activeTab("tabpageap1");
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // Bank-version and business-type filters carry a record id, which is turned into that
        // record's number. Any other filter is treated as a date range whose upper bound is the
        // value of its first nested filter.
        FilterParameter filters = args.getFilterParameter();
        List<QFilter> qList = filters.getQFilters();
        String bankVersionId = "";
        String bizType = "";
        String startDateTime = "", endDateTime = "";
        for (QFilter filter : qList) {
            if (filter.getProperty().startsWith("bd_bank_version")) {
                bankVersionId = getBankVersionID(String.valueOf(filter.getValue()));
            } else if (filter.getProperty().startsWith("bd_biz_name")) {
                //交易类型
                bizType = getBizType(String.valueOf(filter.getValue()));
            } else {
                startDateTime = timeTranslate(filter.getValue());
                endDateTime = timeTranslate(filter.getNests(true).get(0).getFilter().getValue());
            }
        }
    }

    /**
     * The cast requires the filter value to be a java.util.Date; any other type throws
     * ClassCastException.
     */
    private String timeTranslate(Object dateStr) {
        Date time = (Date) dateStr;
        String timeFormat = sdf.format(time);

        return timeFormat;
    }

    /**
     * Looks up aqap_bank by primary key and returns its number. The result is "" unless exactly
     * one row matches, and seqId must be numeric text.
     */
    private String getBankVersionID(String seqId) {
        String bankVersionId = "";
        String entityName = "aqap_bank";
        String selectFields = "number";
        QFilter filter = QFilter.of("ID=?", Long.parseLong(seqId));
        DynamicObjectCollection collections = QueryServiceHelper.query(entityName, selectFields, filter.toArray());
        if (collections.size() == 1) {
            bankVersionId = collections.get(0).getString(0);
        }
        return bankVersionId;
    }

    /**
     * Looks up aqap_business_type by primary key and returns its number. The result is "" unless
     * exactly one row matches, and seqId must be numeric text.
     */
    private String getBizType(String seqId) {
        String bizType = "";
        String entityName = "aqap_business_type";
        String selectFields = "number";
        QFilter filter = QFilter.of("ID=?", Long.parseLong(seqId));
        DynamicObjectCollection collections = QueryServiceHelper.query(entityName, selectFields, filter.toArray());
        if (collections.size() == 1) {
            bizType = collections.get(0).getString(0);
        }
        return bizType;
    }

    /**
     * When no entries were found and the business type named by bizName does not need business
     * logs, the bank and response log types get a localized tip instead of the generic empty-data
     * tip. All other cases go to the single-argument formatter.
     */
    private String formatView(List<LogInfo> logInfos, String bizName, String logType) {

        String tips_business_bank = ResManager.loadKDString("不记录银行业务日志，如有需要请在银行前置机进行查看，或前往银企交易明细查询页面，点击联机查询后可查看。",
                "ShowNewLogDetailPlugin_1", "ebg-aqap-formplugin");

        String tips_business_response = ResManager.loadKDString("不记录银企响应业务日志，如有需要请在银企互联日志进行查看，或前往银企交易明细查询页面，" +
                        "点击联机查询后可查看。",
                "ShowNewLogDetailPlugin_2", "ebg-aqap-formplugin");


        BizTypeEnum bizTypeEnum = BizTypeEnum.getBizTypeEnumByName(bizName);
        // The empty check comes first. Because of short-circuit evaluation, bizTypeEnum is only
        // consulted when the list is empty.
        if (CollectionUtil.isEmpty(logInfos) && !bizTypeEnum.isNeedBizLog()) {

            if ("bussiness_bank".equalsIgnoreCase(logType)) {
                return tips_business_bank;
            } else if ("bussiness_response".equalsIgnoreCase(logType)) {
                return tips_business_response;
            }
            // Any other logType, such as "bussiness_request", falls through to the plain
            // formatter, which returns the empty-data tip for an empty list.
            return formatView(logInfos);
        }
        return formatView(logInfos);
    }

    /**
     * Joins the messages one per line with CRLF, turning a nil message into "-". For example,
     * entries "a" and null give "a\r\n-\r\n". A null list returns the empty-data tip.
     */
    private String formatView(List<LogInfo> logInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        if (logInfos != null) {
            for (LogInfo info : logInfos) {
                stringBuilder.append(transFormat(info.getMessage()));
                stringBuilder.append("\r\n");
            }
            // Each entry appends at least "-\r\n", so the builder is only empty when the list has
            // no entries.
            if (StringUtils.isEmpty(stringBuilder.toString())) {
                return MultiLang.getDataEmptyTip();
            }
            return stringBuilder.toString();
        }
        return MultiLang.getDataEmptyTip();
    }


    /**
     * Picks between a tip and formatted text by the same rules as the three-argument formatView.
     * tabSelected uses this method for the non-payment response tab.
     */
    private String formatViewSimple(List<LogInfo> logInfos, String bizName, String logType) {

        String tips_business_bank = ResManager.loadKDString("不记录银行业务日志，如有需要请在银行前置机进行查看，或前往银企交易明细查询页面，点击联机查询后可查看。",
                "ShowNewLogDetailPlugin_1", "ebg-aqap-formplugin");

        String tips_business_response = ResManager.loadKDString("不记录银企响应业务日志，如有需要请在银企互联日志进行查看，或前往银企交易明细查询页面，" +
                        "点击联机查询后可查看。",
                "ShowNewLogDetailPlugin_2", "ebg-aqap-formplugin");


        BizTypeEnum bizTypeEnum = BizTypeEnum.getBizTypeEnumByName(bizName);
        if (CollectionUtil.isEmpty(logInfos) && !bizTypeEnum.isNeedBizLog()) {

            if ("bussiness_bank".equalsIgnoreCase(logType)) {
                return tips_business_bank;
            } else if ("bussiness_response".equalsIgnoreCase(logType)) {
                return tips_business_response;
            }
            return formatViewSimple(logInfos);
        }
        return formatViewSimple(logInfos);
    }

    /**
     * Builds the text the same way as formatView(List). tabSelected uses it for the non-payment
     * request tab.
     */
    private String formatViewSimple(List<LogInfo> logInfos) {
        StringBuilder stringBuilder = new StringBuilder();
        if (logInfos != null) {
            for (LogInfo info : logInfos) {
                stringBuilder.append(transFormat(info.getMessage()));
                stringBuilder.append("\r\n");
            }
            if (StringUtils.isEmpty(stringBuilder.toString())) {
                return MultiLang.getDataEmptyTip();
            }
            return stringBuilder.toString();
        }
        return MultiLang.getDataEmptyTip();
    }


    /**
     * A nil message becomes "-" so that every log entry still takes up one line.
     */
    private String transFormat(String str) {
        if (StringUtil.isNil(str)) {
            return "-";
        }
        return str;
    }


    /**
     * The batch number is always filtered on. Each other argument adds an equality filter only
     * when it is non-empty, so passing null widens the match. Results are sorted by biz_seq and
     * then dt_query, and each row's first column becomes one LogInfo message.
     */
    public List<LogInfo> getBizLog(String logger_batch_no, String logger_detail_no, String logger_bank_no, String bussiness_type, String bizName) {
        LogORM logORM = LogORM.create();
        List<QFilter> list = new ArrayList<>(1);
        QFilter filter;
        filter = QFilter.of("logger_batch_no = ?", logger_batch_no);
        list.add(filter);
        if (StringUtils.isNotEmpty(logger_detail_no)) {
            filter = QFilter.of("logger_detail_no = ?", logger_detail_no);
            list.add(filter);
        }
        if (StringUtils.isNotEmpty(logger_bank_no)) {
            filter = QFilter.of("logger_bank_no = ?", logger_bank_no);
            list.add(filter);
        }
        if (StringUtils.isNotEmpty(bussiness_type)) {
            filter = QFilter.of("logger_type = ?", bussiness_type);
            list.add(filter);
        }
        if (StringUtils.isNotEmpty(bizName)) {
            filter = QFilter.of("biz_name = ?", bizName);
            list.add(filter);
        }
        list.toArray(new QFilter[list.size()]);
        List<LogInfo> logInfoList = new ArrayList<>(1);
        // try-with-resources closes the DataSet even if reading a row throws. The orderBy is
        // applied to the DataSet the query returns.
        try (DataSet ds = logORM.queryDataSet("aqap_biz_log", SELECT_ALL_PROPERTIES_DETAIL, list.toArray(new QFilter[list.size()]), 10000, 0)
                .orderBy(new String[]{"biz_seq asc", "dt_query asc"})) {
            while (ds.hasNext()) {
                final Row row = ds.next();
                final LogInfo info = new LogInfo();
                // Column 0 is log_content_tag, the first field in SELECT_ALL_PROPERTIES_DETAIL.
                info.setMessage(row.get(0).toString());
                logInfoList.add(info);
            }
        }
        return logInfoList;
    }


    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String subTabKey = tabSelectEvent.getTabKey();
        final String logger_bank_no = this.getPageCache().get(EB + "logger_bank_no");
        final String logger_batch_no = this.getPageCache().get(EB + "logger_batch_no");
        final String logger_detail_no = this.getPageCache().get(EB + "logger_detail_no");
        final String biz_name = this.getPageCache().get(EB + "biz_name");
        List<LogInfo> logInfos = null;
        if (StringUtils.equals(subTabKey, "tabpageap1")) {
            String bussiness_request = this.getPageCache().get(EB + "bussiness_request");
            if (StringUtils.isEmpty(bussiness_request)) {
                // When isSynBusiness holds for biz_name, request logs are matched by business name
                // instead of detail number.
                if (BusinessTypeUtil.INSTANCE.isSynBusiness(biz_name)) {
                    logInfos = getBizLog(logger_batch_no, null, logger_bank_no, "bussiness_request", biz_name);
                } else {
                    logInfos = getBizLog(logger_batch_no, logger_detail_no, logger_bank_no, "bussiness_request", null);
                }
                bussiness_request = formatViewSimple(logInfos);
                this.getPageCache().put(EB + "bussiness_request", bussiness_request);
            }
            this.getModel().setValue("bussiness_request", bussiness_request);
        } else if (StringUtils.equals(subTabKey, "tabpageap2")) {
            String bussiness_response = this.getPageCache().get(EB + "bussiness_response");
            if (StringUtils.isEmpty(bussiness_response)) {
                if (BusinessTypeUtil.INSTANCE.isSynBusiness(biz_name)) {
                    logInfos = getBizLog(logger_batch_no, null, logger_bank_no, "bussiness_response", biz_name);
                } else {
                    // Both branches leave out the detail number. They differ only in whether the
                    // business name is added as a filter.
                    logInfos = getBizLog(logger_batch_no, null, logger_bank_no, "bussiness_response", null);
                }
                bussiness_response = formatViewSimple(logInfos, biz_name, "bussiness_response");
                this.getPageCache().put(EB + "bussiness_response", bussiness_response);
            }
            this.getModel().setValue("bussiness_response", bussiness_response);
        } else if (StringUtils.equals(subTabKey, "tabpageap3")) {
            String bank_log = this.getPageCache().get(EB + "bank_log");
            if (StringUtils.isEmpty(bank_log)) {
                // The bank tab always filters by detail number and bank number, whatever the
                // business type.
                logInfos = getBizLog(logger_batch_no, logger_detail_no, logger_bank_no, "bussiness_bank", null);
                bank_log = formatView(logInfos, biz_name, "bussiness_bank");
                this.getPageCache().put(EB + "bank_log", bank_log);
            }
            this.getModel().setValue("bank_log", bank_log);
        } else if (StringUtils.equals(subTabKey, "tabpageap4")) {
            String other_log = this.getPageCache().get(EB + "other_log");
            if (StringUtils.isEmpty(other_log)) {
                // Process logs are matched by batch and bank number only.
                logInfos = getBizLog(logger_batch_no, null, logger_bank_no, "bussiness_process", null);
                other_log = formatView(logInfos);
                this.getPageCache().put(EB + "other_log", other_log);
            }
            this.getModel().setValue("other_log", other_log);
        } else if (StringUtils.equals(subTabKey, "tabpageap5")) {
            String bussiness_request_pay = this.getPageCache().get(EB + "bussiness_request_pay");
            if (StringUtils.isEmpty(bussiness_request_pay)) {

                // getBussiness turns the business name into a business type, which is passed in
                // the bizName filter slot.
                logInfos = getBizLog(logger_batch_no, null, null, "bussiness_request", getBussiness(biz_name));
                bussiness_request_pay = formatView(logInfos);
                this.getPageCache().put(EB + "bussiness_request_pay", bussiness_request_pay);
            }
            this.getModel().setValue("bussiness_request_pay", bussiness_request_pay);
        } else if (StringUtils.equals(subTabKey, "tabpageap6")) {
            String bussiness_response_pay = this.getPageCache().get(EB + "bussiness_response_pay");
            if (StringUtils.isEmpty(bussiness_response_pay)) {

                logInfos = getBizLog(logger_batch_no, null, null, "bussiness_response", getBussiness(biz_name));
                bussiness_response_pay = formatView(logInfos, biz_name, "bussiness_response");
                this.getPageCache().put(EB + "bussiness_response_pay", bussiness_response_pay);
            }
            this.getModel().setValue("bussiness_response_pay", bussiness_response_pay);
        } else if (StringUtils.equals(subTabKey, "tabpageap7")) {
            String bank_log_pay = this.getPageCache().get(EB + "bank_log_pay");
            if (StringUtils.isEmpty(bank_log_pay)) {

                // Keeps the detail number but drops the bank number, unlike tab 3.
                logInfos = getBizLog(logger_batch_no, logger_detail_no, null, "bussiness_bank", getBussiness(biz_name));
                bank_log_pay = formatView(logInfos, biz_name, "bussiness_bank");

                this.getPageCache().put(EB + "bank_log_pay", bank_log_pay);
            }
            this.getModel().setValue("bank_log_pay", bank_log_pay);
        } else if (StringUtils.equals(subTabKey, "tabpageap8")) {
            String other_log_pay = this.getPageCache().get(EB + "other_log_pay");
            if (StringUtils.isEmpty(other_log_pay)) {

                logInfos = getBizLog(logger_batch_no, null, null, "bussiness_process", getBussiness(biz_name));
                other_log_pay = formatView(logInfos);
                this.getPageCache().put(EB + "other_log_pay", other_log_pay);
            }
            this.getModel().setValue("other_log_pay", other_log_pay);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        // Without this registration, tabSelected receives no events from the tabap control.
        final Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }


    /**
     * Delegates to the BusinessTypeUtil singleton. It is public and static, so it needs no plugin
     * instance.
     */
    public static String getBussiness(String bizName) {
        return BusinessTypeUtil.INSTANCE.getBusinessType(bizName);
    }


}
