/*
 * Reconciles transaction details returned by a bank against the rows already stored for the same
 * account and writes the result back, and also offers paged queries, per-day sync records and
 * archiving of old rows. The first public insertOrUpdate prepares the bank details: it fills extra
 * fields, builds the explanation from configured source fields and assigns sort keys. It then
 * calls the per-day insertOrUpdate once for each date. Each day is reconciled in up to three
 * stages: key matching (uniqueMatch) when the bank version has a detail unique-key version,
 * otherwise whole-field matching (fieldMatch), and then score-based deep matching (deepMatch) for
 * whatever is still unmatched. Each stage either updates a stored row, inserts a new one or passes
 * the detail on. The stages share one list of stored rows for the day and coordinate through the
 * "firstMatch", "deal" and "isRealKeyRepeat" sys markers set on the DetailInfo objects.
 */
package kd.ebg.aqap.common.framework.services;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.constant.DetailMatchNodeEnum;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.MatchDetailInfo;
import kd.ebg.aqap.common.framework.utils.DetailUniqueUtils;
import kd.ebg.aqap.common.framework.utils.MatchDetailUtils;
import kd.ebg.aqap.common.model.DetailExtraField;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.DetailInfoArchive;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.aqap.common.model.repository.DetailExtraFieldRepository;
import kd.ebg.aqap.common.model.repository.DetailInfoArchiveRepository;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.BankUniqueSeqUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.data.PageRequest;
import kd.ebg.egf.common.model.data.Sort;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DetailInfoService {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailInfoService.class);

    /**
     * Appended to a yyyyMMdd date so that parsing with yyyyMMddHHmmss gives 00:00:01 of that day,
     * the base value for generated sort keys.
     */
    private static final String ORDER_TIME_STR = "000001";

    /**
     * Unique-key version written by clearRepeatRecordKey onto bank details whose key was rebuilt
     * from extra attributes. buildDetailMatchFlag and uniqueMatch treat this value separately from
     * the bank version's own key version.
     */
    private static final String UPD_BY_SYS_UNIQUE_VERSION="999";

    /**
     * The two repositories below are set through the constructor; the archive repository is
     * field-injected.
     */
    private DetailInfoRepository detailInfoRepository;
    private DetailSyncRecordRepository detailSyncRecordRepository;

    @Autowired
    private DetailInfoArchiveRepository detailInfoArchiveRepository;

    public DetailInfoService(DetailInfoRepository detailInfoRepository, DetailSyncRecordRepository detailSyncRecordRepository) {
        this.detailInfoRepository = detailInfoRepository;
        this.detailSyncRecordRepository = detailSyncRecordRepository;
    }

    /**
     * Static access point that returns the Spring-managed bean, so callers outside Spring
     * injection share the same repositories.
     */
    public static DetailInfoService getInstance() {
        return SpringContextUtil.getBean(DetailInfoService.class);
    }

    public long countDetail() {
        return 0;
    }

    /**
     * Required arguments are checked with Guava Preconditions, which throw
     * IllegalArgumentException with the localized message when a check fails. The page argument is
     * 1-based.
     */
    public Page<DetailInfo> selectForPage(String customID, String bankVersionID, String accNo, String currency, LocalDate startDate, LocalDate endDate, int page, int pageSize, boolean isFromEbgPage, Integer isKeyRepeat) {
        Preconditions.checkArgument(StrUtil.isNotBlank(customID), ResManager.loadKDString("customID 不能为空。", "DetailInfoService_0", "ebg-aqap-common", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(bankVersionID), ResManager.loadKDString("bankVersionID 不能为空。", "DetailInfoService_1", "ebg-aqap-common", new Object[0]));
        Preconditions.checkArgument(StrUtil.isNotBlank(accNo), ResManager.loadKDString("accNo 不能为空。", "DetailInfoService_2", "ebg-aqap-common", new Object[0]));
        Preconditions.checkArgument(!currency.isEmpty(), ResManager.loadKDString("currency 不能为空。", "DetailInfoService_3", "ebg-aqap-common", new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(startDate), ResManager.loadKDString("startDate 不能为空。", "DetailInfoService_4", "ebg-aqap-common", new Object[0]));
        Preconditions.checkArgument(Objects.nonNull(endDate), ResManager.loadKDString("endDate 不能为空。", "DetailInfoService_5", "ebg-aqap-common", new Object[0]));
        // Rows are ordered by the generated sort_field and then by detail_id, so rows with equal
        // sort keys still come back in a stable order.
        Sort sort = Sort.by(new Sort.Order[]{new Sort.Order(Sort.Direction.ASC, "sort_field"), new Sort.Order(Sort.Direction.ASC, "detail_id")});
        // Converts the caller's 1-based page number to the 0-based index PageRequest expects, so
        // page 1 returns the first pageSize rows.
        PageRequest pageRequest = PageRequest.of(page - 1, pageSize, sort);
        Page<DetailInfo> detailInfoPage = this.detailInfoRepository.findByCustomIDAndBankVersionIDAndAccNoAndCurrencyAndTransDateBetween(customID, bankVersionID, accNo, currency, startDate, endDate, pageRequest, isFromEbgPage, isKeyRepeat);
        return detailInfoPage;
    }

    /**
     * Unlike selectForPage, this method checks no arguments and passes everything, including the
     * extra row filters, to the AllowNull repository query. Handling of null criteria is left to
     * that query.
     */
    public Page<DetailInfo> selectForPageAllowNull(String customID, String bankVersionID, String accNo, String currency, LocalDate startDate, LocalDate endDate, Integer isKeyRepeat, List<QFilter> rowQFilters, int page, int pageSize, String sortInfo) {
        Sort sort;
        // A caller sort ending in ",id desc" has that tail swapped for the sort_field/detail_id
        // ordering. For example, "trans_date desc,id desc" becomes "trans_date desc,sort_field
        // asc, detail_id asc". Text without that tail passes through unchanged.
        if (StringUtils.isNotEmpty(sortInfo)) {
            sort = Sort.by(new String[]{sortInfo.replace(",id desc", ",sort_field asc, detail_id asc")});
        } else {
            sort = Sort.by(new String[]{"sort_field asc, detail_id asc"});
        }
        PageRequest pageRequest = PageRequest.of(page - 1, pageSize, sort);
        Page<DetailInfo> detailInfoPage = this.detailInfoRepository.findByCustomIDAndBankVersionIDAndAccNoAndCurrencyAndTransDateBetweenAllowNull(customID, bankVersionID, accNo, currency, startDate, endDate, isKeyRepeat, rowQFilters, pageRequest);
        return detailInfoPage;
    }

    /**
     * Returns all stored details of one account and bank version whose transaction date lies
     * between the two dates, using the repository's four-argument overload.
     */
    public List<DetailInfo> select(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        List<DetailInfo> detailInfos = this.detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID, startDate, endDate);
        return detailInfos;
    }

    /**
     * Uses the five-argument repository overload with null as the last argument. The per-day
     * reconciliation loads its stored rows for a single date through this method.
     */
    public List<DetailInfo> selectAllStatus(String accNo, String bankVersionID, LocalDate startDate, LocalDate endDate) {
        List<DetailInfo> detailInfos = this.detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetween(accNo, bankVersionID, startDate, endDate, null);
        return detailInfos;
    }

    /**
     * For each detail, builds a JSON object holding exactly the extra field names configured for
     * the account's bank version and stores it as text in reversed4. Values are taken from the
     * detail's jsonMap.
     */
    public void setExtraFields(List<DetailInfo> detailInfos, BankAcnt acnt) {
        // 获取该银行版本的自定义字段配置
        DetailExtraFieldRepository detailExtraFieldRepository = SpringContextUtil.getBean(DetailExtraFieldRepository.class);
        String bankVersionID = acnt.getBankVersionId();
        List<DetailExtraField> detailExtraFields = detailExtraFieldRepository.findByBankVersionID(bankVersionID);

        // The extra-field configuration is loaded once before this loop and reused for every
        // detail in the batch.
        for (int i = 0; i < detailInfos.size(); i++) {
            String jsonStr = detailInfos.get(i).getJsonMap();
            Map<String, Object> jsonMap = JsonUtil.fromJson(jsonStr, Map.class);
            JSONObject extraFields = new JSONObject();
            for (DetailExtraField d : detailExtraFields) {
                // A configured field missing from the bank data is still written, with an empty
                // string. For example, with config [a, b] and jsonMap {a:1}, reversed4 becomes
                // {"a":1,"b":""}.
                if (jsonMap.containsKey(d.getExtra_field())) {
                    extraFields.put(d.getExtra_field(), jsonMap.get(d.getExtra_field()));
                } else {
                    extraFields.put(d.getExtra_field(), "");
                }
            }

            //将格式化后的json放到REVERSED_4字段保存
            detailInfos.get(i).setReversed4(extraFields.toJSONString());
        }
    }

    /**
     * Returns the epoch milliseconds of 00:00:01 on the transaction's date; the time of day in
     * transTime is ignored. A parse failure is logged and rethrown as a service exception.
     */
    private static long getOrderStartTimeMillis(LocalDateTime transTime) {
        String transDateStr = LocalDateUtil.formatDate(transTime);
        String tempDateStr = transDateStr + ORDER_TIME_STR;
        try {
            Date tempDate = DateTimeUtils.parseDate(tempDateStr, "yyyyMMddHHmmss");
            return tempDate.getTime();
        } catch (ParseException e) {
            logger.info("日期格式转换错误", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * fromBank转换的结果明细数据
     *
     * @param detailInfos
     */
    public void insertOrUpdate(List<DetailInfo> detailInfos, final BankAcnt acnt, final String customID, final LocalDate startDate, final LocalDate endDate) {
        // An empty or null batch returns before any lookup or database access.
        if (CollectionUtils.isEmpty(detailInfos)) return;

        // 添加银行自定义字段
        setExtraFields(detailInfos, acnt);

        // 按自定义摘要字段配置设置摘要
        setCustomNote(detailInfos);

        // 存在多个交易日期的排序问题，构造sortField
        boolean notExitsSortField = StringUtils.isEmpty(detailInfos.get(0).getSortField());
        // Sort keys are counted from the first detail's date. The sort-key flag is read from the
        // first detail only, so sort keys are built for the whole batch or for none of it.
        LocalDateTime headDate = detailInfos.get(0).getTransTime();
        long timeMillis = getOrderStartTimeMillis(headDate);

        // Each detail with a positive credit amount has its payBankDetailSeqID and kdFlag cleared
        // before it is stored. Details with a null, zero or negative credit keep both values.
        for (DetailInfo info : detailInfos) {
            BigDecimal crebitAmount = info.getCreditAmount();
            if (crebitAmount != null && crebitAmount.compareTo(new BigDecimal("0.00")) > 0) {
                info.setPayBankDetailSeqID("");
                info.setKdFlag("");
            }
            // Sort keys are consecutive milliseconds starting after 00:00:01 of the current base
            // date. Example: two details on day D and one on D+1 get base(D)+1, base(D)+2, then
            // base(D+1)+1.
            if (notExitsSortField) {
                LocalDateTime tempDate = info.getTransTime();
                // The base moves only forward. A detail on an earlier date than the current base
                // keeps counting from the later base, which keeps the keys increasing in list
                // order.
                if (!tempDate.toLocalDate().equals(headDate.toLocalDate())) {
                    //新增的如果是不同日期的数据
                    if (tempDate.isAfter(headDate)) {
                        headDate = tempDate;
                        timeMillis = getOrderStartTimeMillis(headDate);
                    }
                }
                // The increment happens before the assignment, so the first detail's key is the
                // base plus one.
                timeMillis += 1;
                info.setSortField(String.valueOf(timeMillis));
            }
        }

        long startTime = System.currentTimeMillis();

        // 银行版本未配置明细主键版本时，采用旧的属性匹配方式处理。
        String detailUniqueVersion = BankBundleManager.getInstance().getBankVersionInfo(acnt.getBankVersionId()).getDetailUniqueVersion();
        // Drops the nanoseconds so one whole-second timestamp is shared as insert and update time
        // by every row written in this call. The same value is passed to each per-day
        // reconciliation.
        LocalDateTime insertTime = LocalDateTime.now();
        insertTime = insertTime.minusNanos(insertTime.getNano());

        // 按日期逐日进行明细匹配
        for (LocalDate temp = LocalDate.from(startDate); temp.isBefore(endDate) || temp.isEqual(endDate); temp = temp.plusDays(1)) {
            // The per-day pass runs once for every date from startDate to endDate inclusive, and
            // only receives details whose transDate equals that date. Details dated outside the
            // range are not stored.
            final LocalDate finalTemp = temp;
            insertOrUpdate(detailInfos.stream().filter(d -> finalTemp.equals(d.getTransDate())).collect(Collectors.toList()), acnt, customID, temp, insertTime, detailUniqueVersion);
        }
        long endTime = System.currentTimeMillis();
        logger.info("账号{}从日期{}到{}的交易明细记录更新完毕，耗时{}毫秒", acnt.getAccNo(), startDate, endDate, endTime - startTime);
    }


    /**
     * Chooses which bank fields form a detail's explanation. A note configuration bound to the
     * running detail interface or the bank version is used first; otherwise the bank version's
     * default note field is used. It then rewrites the explanation of each detail that has a value
     * in those fields.
     */
    private void setCustomNote(List<DetailInfo> detailInfos) {
        String customNoteField = "";
        // The detail interface is identified by the running class name in the context parameters.
        // When it is found, its id widens the configuration query and enables the
        // reconciliation-flag lookup further down.
        String detail_impl = (String) EBContext.getContext().getRunningParams().get("detail_impl");
        String bankVersionID = EBContext.getContext().getBankVersionID();
        Long interfaceId = null;
        if (StringUtils.isNotEmpty(detail_impl)) {
            QFilter filter = QFilter.of("group.number = ? and class_name = ?", new Object[]{bankVersionID, detail_impl});
            DynamicObject loadData = BusinessDataServiceHelper.loadSingleFromCache("aqap_pay_interface", "id", filter.toArray());
            if (loadData != null) {
                interfaceId = loadData.getLong("id");
            }
        }
        StringBuilder sb = new StringBuilder();
        // Only configuration records with status "C" and enable "1" are considered. With a known
        // interface, a record bound to either the interface or the bank version qualifies.
        if (interfaceId != null) {
            sb.append("(detail_interface = ? or bank_version = ?) and status = ? and enable = ?");
        } else {
            sb.append("bank_version = ? and status = ? and enable = ?");
        }
        QFilter filter;
        if (interfaceId != null) {
            filter = QFilter.of(sb.toString(), new Object[]{interfaceId, bankVersionID, "C", "1"});
        } else {
            filter = QFilter.of(sb.toString(), new Object[]{bankVersionID, "C", "1"});
        }

        // 摘要配置可绑定在明细接口或银行版本上，未配置时取银行版本的默认摘要字段
        DynamicObject detailNoteConfig = BusinessDataServiceHelper.loadSingle("aqap_detail_note_config", "field_name", filter.toArray());
        if (detailNoteConfig != null) {
            customNoteField = detailNoteConfig.getString("field_name");
        } else {
            // Fallback when no enabled note configuration exists for the interface or the bank
            // version.
            ObjectPropertyOpService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyOpService.class);
            customNoteField = objectPropertyService.getCustomNoteField(bankVersionID);
        }
        // With no configured field at all, every detail keeps its explanation as received.
        if (StringUtils.isNotEmpty(customNoteField)) {
            String finalCustomNoteField = customNoteField;
            String kdFlag = "";
            if (interfaceId != null) {
                // The reconciliation flag comes from the rule bound to the same bank version and
                // interface. Without an interface it stays empty and values are used whole.
                QFilter queryKDRuleFilter = QFilter.of("group.number = ? and interface_code = ?", new Object[]{bankVersionID, interfaceId});
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("aqap_reconciliation_rule", "kd_flag", queryKDRuleFilter.toArray());
                if (dynamicObject != null) {
                    kdFlag = dynamicObject.getString("kd_flag");
                }
            }
            String finalKdFlag = kdFlag;
            detailInfos.stream().forEach(detailInfo -> {
                // 摘要覆盖，自定义配置存在，需要覆盖摘要。如果摘要为空，兼容使用报文摘要。

                String jsonStr = detailInfo.getJsonMap();
                // Details without a jsonMap are left untouched, because the field values are read
                // from it.
                if (StringUtils.isEmpty(jsonStr)) {
                    return;
                }
                Map<String, Object> jsonMap = JsonUtil.fromJson(jsonStr, Map.class);
                StringBuilder explaintion = new StringBuilder();
                List<String> fields = new ArrayList<>(5);
                boolean and = true;
                // A comma-separated spec joins every non-empty field value; a slash-separated spec
                // takes only the first non-empty one; anything else is one field name. Commas are
                // checked first, so "a,b/c" is split on commas.
                if (finalCustomNoteField.contains(",")) {
                    fields = Arrays.asList(finalCustomNoteField.split(","));
                } else if (finalCustomNoteField.contains("/")) {
                    and = false;
                    fields = Arrays.asList(finalCustomNoteField.split("/"));
                } else {
                    fields.add(finalCustomNoteField);
                }

                // Example: spec "a/b" with a="" and b="X" gives "X". Spec "a,b" with a="P" and
                // b="Q" gives "P,Q".
                if (!and) {
                    // 取第一个有值的字段
                    for (int i = 0; i < fields.size(); i++) {
                        String value = (String) jsonMap.get(fields.get(i));
                        if (StringUtils.isNotEmpty(value)) {
                            // 自定义的标识符后面的才展示到摘要。
                            if (StringUtils.isNotEmpty(finalKdFlag) && value.contains(finalKdFlag)) {
                                // When the flag occurs in the value, only the text after its first
                                // occurrence is kept. For example, value "REF#123" with flag
                                // "REF#" becomes "123".
                                try {
                                    value = value.substring(value.indexOf(finalKdFlag) + finalKdFlag.length());
                                } catch (Exception e) {
                                    logger.error("摘要截取对账码异常,返回原始摘要", e);
                                }
                            }
                            // Each value is followed by a comma; the trailing comma is removed
                            // once all fields are read.
                            explaintion.append(value).append(",");
                            break;
                        }
                    }
                } else {
                    // Comma mode: every non-empty field contributes, in the order the fields are
                    // listed in the spec.
                    for (int i = 0; i < fields.size(); i++) {
                        String value = (String) jsonMap.get(fields.get(i));
                        if (StringUtils.isNotEmpty(value)) {
                            // 自定义的标识符后面的才展示到摘要。
                            if (StringUtils.isNotEmpty(finalKdFlag) && value.contains(finalKdFlag)) {
                                try {
                                    value = value.substring(value.indexOf(finalKdFlag) + finalKdFlag.length());
                                } catch (Exception e) {
                                    logger.error("摘要截取对账码异常,返回原始摘要", e);
                                }
                            }
                            explaintion.append(value).append(",");
                        }
                    }
                }
                // If no field had a value, the explanation received from the bank is kept.
                if (StringUtils.isNotEmpty(explaintion.toString())) {
                    String explain = explaintion.substring(0, explaintion.length() - 1);
                    detailInfo.setExplanation(explain);
                }

            });
        }
    }

    /**
     * 明细核对更新
     *
     * @param fromBankList
     * @param acnt
     * @param customID
     * @param date
     * @param insertTime
     */
    public void insertOrUpdate(List<DetailInfo> fromBankList, final BankAcnt acnt, final String customID, final LocalDate date, LocalDateTime insertTime, String detailUniqueVersion) {
        // Reconciles one day: it loads every stored row of the account for that date, clears the
        // firstMatch marker on each row, then runs key or field matching and passes the leftovers
        // to deep matching. All three stages work on the same fromDBList objects, and the markers
        // they set decide which rows later stages may still use.
        if (CollectionUtils.isEmpty(fromBankList)) return;
        long startTime = System.currentTimeMillis();
        // 每次查询该日期数据库中的全部明细
        List<DetailInfo> fromDBList = selectAllStatus(acnt.getAccNo(), acnt.getBankVersionId(), date, date);
        long endTime = System.currentTimeMillis();
        logger.info("账号{}在日期{}从数据库查询到{}条记录，耗时{}毫秒", acnt.getAccNo(), date, fromDBList.size(), endTime - startTime);
        // firstMatch marks a stored row already claimed by a bank detail; resetting it here
        // ensures markers from an earlier call cannot hide rows from this day's matching.
        fromDBList.stream().forEach(detailInfo -> detailInfo.setSys("firstMatch",""));
        // 拿本次的明细，挨个同数据库的明细进行一次核对，
        boolean exitsUnique = !StringUtils.isEmpty(detailUniqueVersion);
        List<DetailInfo> notMatch = new ArrayList<>(16);
        // An empty unique-key version means the bank version has no key configuration, so only
        // attribute matching is possible.
        if (exitsUnique) {
            notMatch = uniqueMatch(fromBankList, fromDBList, insertTime, detailUniqueVersion);
        } else {
            // 兼容处理
            fromBankList.forEach(b -> {
                // In the attribute-only path, keys are blanked and every detail is marked not
                // repeated. With an empty uniqueSeq, select returns the first stored row that
                // matches, without the isKeyRepeat preference.
                b.setUniqueSeq("");
                b.setIsKeyRepeat(CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
            });
            notMatch = fieldMatch(fromBankList, fromDBList, insertTime);
        }

        // 深度匹配
        deepMatch(notMatch, fromDBList, insertTime);
        long endTime5 = System.currentTimeMillis();
    }

    /**
     * Builds keys for the bank details and resolves duplicate keys within the batch. It then picks
     * one strategy for the whole day from the stored rows' key versions. Key hits are updated and
     * key misses are inserted in bulk. Details routed to attribute matching go through fieldMatch,
     * and its leftovers are returned for deep matching.
     */
    private List<DetailInfo> uniqueMatch(List<DetailInfo> fromBankList, List<DetailInfo> fromDBList,
                                         LocalDateTime insertTime, String detailUniqueVersion) {
        List<DetailInfo> notMatchDetailList = new ArrayList<>(fromBankList.size());
        List<DetailInfo> firstAddList = new ArrayList<>(fromBankList.size());
        List<DetailInfo> fieldDetailList = new ArrayList<>(fromBankList.size());
        List<DetailInfo> updateList = new ArrayList<>(fromBankList.size());
        // Keys must be built before clearRepeatRecordKey, which groups details by the key produced
        // here.
        buildUniqueInfos(fromBankList);

        // 清理不必编码的重复主键
        clearRepeatRecordKey(fromBankList);

        // 数据库中该日期无明细时，直接插入银行返回的全部明细
        if (CollectionUtils.isEmpty(fromDBList) && !CollectionUtils.isEmpty(fromBankList)) {
            // With no stored rows for the day, every bank detail is inserted with the
            // key-not-matched node, and an empty list is returned so deep matching has nothing to
            // do.
            insertAll(fromBankList, insertTime, DetailMatchNodeEnum.KEY_NOT_MATCH.getId());
            logger.info("银行主键匹配：账号{}在日期{}于数据库中无数据，直接插入银行返回的明细{}条", fromBankList.get(0).getAccNo(), fromBankList.get(0).getTransDate(), fromBankList.size());
            return notMatchDetailList;
        }

        // 构建明细匹配标识
        int matchFlag = buildDetailMatchFlag(fromBankList, fromDBList, detailUniqueVersion);

        // 过滤掉已匹配的数据库明细
        List<DetailInfo> filterList = fromDBList.stream().filter(d -> !StringUtils.equals(d.getSys("firstMatch"), "true")).collect(Collectors.toList());
        // 按照主键建立数据库明细索引
        Map<String, DetailInfo> fromDbMap = filterList.stream().collect(Collectors.toMap(DetailInfo::getUniqueSeq, detailInfo3 -> detailInfo3, (oldValue, newValue) -> newValue, TreeMap::new));
        // The stored rows are indexed by uniqueSeq in a TreeMap; when two rows share a key, the
        // later one in the list wins. Lookups in the cases below use that index.
        for (int i = 0; i < fromBankList.size(); i++) {
            DetailInfo bankDetail = fromBankList.get(i);

            // matchFlag is the same for every detail of the day, so all details follow one case;
            // only case 3 decides per detail.
            switch (matchFlag) {
                case 1:
                    // 满足主键匹配的条件，走方法1的逻辑，主键匹配并替换
                    DetailInfo detailInfo = method1(bankDetail, fromDbMap, firstAddList, insertTime);
                    // A hit returns the stored row, now overwritten with bank data; a miss has
                    // already been queued in firstAddList by method1.
                    if (detailInfo != null) {
                        updateList.add(detailInfo);
                    }
                    break;
                case 2:
                    //存在老版本的明细数据，走属性匹配
                    method2(bankDetail, fieldDetailList);
                    break;
                case 3:
                    //新旧版本过渡，走主键匹配或属性匹配
                    if (!UPD_BY_SYS_UNIQUE_VERSION.equalsIgnoreCase(bankDetail.getUniqueVersion())) {
                        // Case 3: details keeping the bank version's own key are tried by key
                        // first and sent to attribute matching on a miss.
                        DetailInfo detailInfo1 = method3(bankDetail, fromDbMap, fieldDetailList, insertTime);
                        if (detailInfo1 != null) {
                            updateList.add(detailInfo1);
                        }
                    } else {
                        // Details with the system-assigned key version that are still truly
                        // repeated after extra attributes were appended go straight to attribute
                        // matching. Those that became unique get a key lookup first.
                        if("true".equalsIgnoreCase(bankDetail.getSys("isRealKeyRepeat"))){
                            // 去属性匹配数据库。
                            method2(bankDetail, fieldDetailList);
                        }else{
                            // 追加属性后已不再重复的明细，重新进行一次主键匹配
                            DetailInfo detailInfo2 = method3(bankDetail, fromDbMap, fieldDetailList, insertTime);
                            if (detailInfo2 != null) {
                                updateList.add(detailInfo2);
                            }
                        }
                    }
                    break;
                case 4:
                    //走方法4返回，不更新数据库
                    method4(fromBankList.get(0).getAccNo(), fromBankList.get(0).getTransDate());
                    // Because the flag is constant, flag 4 returns while handling the first
                    // detail, so nothing is written for this day and deep matching gets an empty
                    // list.
                    return notMatchDetailList;
            }
        }
        // 更新部分
        long start = System.currentTimeMillis();
        if (updateList != null && updateList.size() > 0) {
            // Updates are sent in slices of at most 1000 rows. For example, 2500 updates become
            // three calls covering 0–1000, 1000–2000 and 2000–2500.
            int pageSize = 1000;
            if (updateList.size() <= pageSize) {
                detailInfoRepository.updateAll(updateList);
            } else {
                for (int startIndex = 0; startIndex < updateList.size(); startIndex += pageSize) {
                    int endIndex = startIndex + pageSize;
                    if (endIndex > updateList.size()) {
                        endIndex = updateList.size();
                    }
                    List<DetailInfo> temp = updateList.subList(startIndex, endIndex);
                    detailInfoRepository.updateAll(temp);
                }
            }
            long end = System.currentTimeMillis();
            logger.info("银行主键匹配更新{}条明细耗时:{}毫秒", updateList.size(), end - start);
        }
        // 主键未匹配上的数据插入部分
        long start1 = System.currentTimeMillis();
        // Key misses collected by method1 are saved in one batch; they already carry new ids and
        // timestamps.
        if (firstAddList != null && firstAddList.size() > 0) {
            detailInfoRepository.saveAll(firstAddList);
            long end1 = System.currentTimeMillis();
            logger.info("银行主键匹配插入{}条明细耗时:{}毫秒", firstAddList.size(), end1 - start1);
        }

        // 未单独插入数据 或者 未保存的数据全量匹配。
        logger.info("银行主键匹配更新：{} 条明细, 插入: {} 条明细", updateList.size(), firstAddList.size());
        // Attribute matching receives the full stored list. Rows claimed by key matching carry
        // firstMatch "true", and select skips them.
        if (fieldDetailList.size() > 0) {
            logger.info("银行主键匹配方法，进入全量属性匹配：{}条明细", fieldDetailList.size());
            return fieldMatch(fieldDetailList, fromDBList, insertTime);
        }
        return notMatchDetailList;
    }

    /**
     * Matches each bank detail to an unclaimed stored row by comparing all business fields,
     * including a per-batch serial number. Matches are updated in bulk and both sides are marked
     * firstMatch. The details that found no row are returned for deep matching.
     */
    private List<DetailInfo> fieldMatch(List<DetailInfo> fromBankList, List<DetailInfo> fromDBList,
                                        LocalDateTime insertTime) {
        // With no stored rows, all details are inserted with the not-matched node and an empty
        // list is returned, so deep matching does nothing.
        if (CollectionUtils.isEmpty(fromDBList) && !CollectionUtils.isEmpty(fromBankList)) {
            insertAll(fromBankList, insertTime, DetailMatchNodeEnum.NOT_MATCH.getId());
            logger.info("全量属性匹配：账号{}在日期{}于数据库中无数据，直接插入银行返回的明细{}条", fromBankList.get(0).getAccNo(), fromBankList.get(0).getTransDate(), fromBankList.size());
            return new ArrayList<>(16);
        }

        List<DetailInfo> notMatchDetail = Lists.newArrayList();
        List<DetailInfo> fieldMatchUpdateList = Lists.newArrayList();

        for (int i = 0; i < fromBankList.size(); i++) {
            DetailInfo detail = fromBankList.get(i);
            // The serial number is one plus the count of earlier details in this batch that are
            // identical by equalsInBatch. Three identical details get 1, 2 and 3, so each can only
            // pair with the stored row of the same ordinal.
            int serialNo = 1;
            if (StrUtil.isBlank(detail.getOppAccNo())) {
                detail.setOppAccNo("");
            }
            // 考虑主键重复的情况，特对银行的明细的流水号进行重置操作
            for (int j = 0; j < i; j++) {
                if (equalsInBatch(detail, fromBankList.get(j))) {
                    serialNo++;
                }
            }
            detail.setSerialNo(serialNo);

            DetailInfo oldDetail = null;
            // A detail with no counterparty account is never attribute-matched; it always goes on
            // to deep matching.
            if (!"".equals(detail.getOppAccNo())) {
                // 因为银行返回空的对手账号，所以值为""或者null
                oldDetail = select(fromDBList, detail);
                if (Objects.nonNull(oldDetail)) {
                    // 属性匹配成功则进行更新操作 需要先把数据库已确认的isConfirm及isKeyRepeat属性同步给银行明细
                    doIsConfirmData(detail, oldDetail);
                    // When both sides are truly repeated keys, the stored key is kept on the bank
                    // detail, so the update does not write a key that another stored row may
                    // already hold.
                    if ("true".equalsIgnoreCase(detail.getSys("isRealKeyRepeat")) && "true".equalsIgnoreCase(oldDetail.getSys("isRealKeyRepeat"))) {
                        // 避免出现唯一约束错误 因为本次匹配得到的是真正的主键重复的数据，数据库的也是，所以以数据库的主键为准
                        String oldUniqueSeq = oldDetail.getUniqueSeq();
                        String localUniqueSeq = detail.getUniqueSeq();
                        if (!oldUniqueSeq.equalsIgnoreCase(localUniqueSeq)) {
                            logger.info("因为银行记录及数据库记录的均为疑似重复，所以本次更新的银行主键以数据库({})的为准，不用银行的的最新主键({})，避免违反唯一约束", oldUniqueSeq, localUniqueSeq);
                        }
                        detail.setUniqueSeq(oldDetail.getUniqueSeq());
                    }

                    // 属性匹配更新成功的数据，进行合并处理
                    FieldUtils.mergeField(detail, oldDetail);

                    // The update time is the shared whole-second insertTime. Marking both objects
                    // firstMatch stops later select calls and deep matching from using either of
                    // them again.
                    detail.setUpdateTime(insertTime);
                    detail.setSys("firstMatch",  "true");
                    oldDetail.setSys("firstMatch",  "true");
                    detail.setMatchNode(DetailMatchNodeEnum.FULL_MATCH.getId());
                    fieldMatchUpdateList.add(detail);
                } else {
                    notMatchDetail.add(detail);
                }
            } else {
                // 对方账号为空，无法查找oldDetail，也加入到未匹配明细中
                notMatchDetail.add(detail);
            }
        }
        // Every match of the batch is written in a single updateAll call, without the 1000-row
        // slicing used in uniqueMatch.
        if (fieldMatchUpdateList != null && fieldMatchUpdateList.size() > 0) {
            detailInfoRepository.updateAll(fieldMatchUpdateList);
            logger.info("全量属性匹配更新 : {} 条明细 ", fieldMatchUpdateList.size());
        }

        if (notMatchDetail.size() > 0) {
            logger.info("全量属性未匹配，进入深度匹配 : {} 条明细 ", notMatchDetail.size());
        }
        return notMatchDetail;
    }

    /**
     * 深度匹配;kd公式,拆分算法
     *
     * @param fromBankList
     * @param detailFromDB
     * @param insertTime
     */
    private void deepMatch(List<DetailInfo> fromBankList, List<DetailInfo> detailFromDB, LocalDateTime insertTime) {
        // A null or empty list means every bank detail was already settled by an earlier stage.
        if (Objects.isNull(fromBankList) || fromBankList.isEmpty()) {
            return;
        }

        int updateCount = 0;
        int insertCount = 0;

        // 步骤1: 过滤已匹配的明细
        for (Iterator<DetailInfo> infoIterator = detailFromDB.listIterator(); infoIterator.hasNext(); ) {
            // Removes claimed rows from the shared stored list in place, so only unclaimed rows
            // are scored. The final log count therefore covers only those rows.
            DetailInfo detailInfo = infoIterator.next();
            String firstMatch = detailInfo.getSys("firstMatch");
            if (StringUtils.equals(firstMatch, "true")) {
                infoIterator.remove();
            }
        }

        // 步骤2: 准备更新和插入列表
        List<DetailInfo> updateDetails = new ArrayList<>(1);
        List<DetailInfo> insertDetails = new ArrayList<>(1);

        // If no stored row is left unclaimed, every remaining bank detail is inserted directly as
        // not matched.
        if (detailFromDB.size() == 0 && fromBankList.size() > 0) {
            logger.info("数据库中无数据(或者无未匹配数据)，直接插入银行返回明细{}条", fromBankList.size());
            insertAll(fromBankList, insertTime, DetailMatchNodeEnum.NOT_MATCH.getId());
            logger.info("数据库中无数据(或者无未匹配数据)，成功插入银行返回明细{}条", fromBankList.size());
            return;
        }
        // 步骤3: 进行深度匹配
        List<MatchDetailInfo> matchDetails = new ArrayList<>(1);
        List<MatchDetailInfo> tempMatchDetails = new ArrayList<>(1);
        // Scores every bank detail against every remaining stored row and keeps pairs with a
        // positive score. A bank detail with no such pair is inserted at once and marked "deal".
        for (DetailInfo bankDetail : fromBankList) {
            for (DetailInfo detailInfo : detailFromDB) {
                MatchDetailInfo matchDetailInfo = MatchDetailUtils.createMatchDetail(detailInfo, bankDetail);
                // Scoring compares a bank detail with a stored row through
                // MatchDetailUtils.createMatchDetail; a score of zero or less means the pair is
                // never considered.
                if (matchDetailInfo.getScore() > 0) {
                    tempMatchDetails.add(matchDetailInfo);
                }
            }
            if (tempMatchDetails.size() > 0) {
                matchDetails.addAll(tempMatchDetails);
                tempMatchDetails.clear();
            } else {
                // 银行匹配不上的直接进行插入处理
                bankDetail.setId(Sequence.gen18Sequence());
                bankDetail.setInsertTime(insertTime);
                bankDetail.setUpdateTime(insertTime);
                bankDetail.setMatchNode(DetailMatchNodeEnum.NOT_MATCH.getId());
                bankDetail.setSerialNo(1);
                if (StringUtils.isEmpty(bankDetail.getUniqueSeq())) {
                    bankDetail.setUniqueSeq(bankDetail.getId());
                }
                insertDetails.add(bankDetail);
                bankDetail.setSys("deal", "true");
                insertCount++;
            }
        }
        // Pairs are then visited in MatchDetailInfo's natural order, and in the first pass below a
        // pair whose two sides are both still free is accepted.
        Collections.sort(matchDetails);

        // 步骤4: 处理匹配结果
        // 先进行更新处理
        for (Iterator<MatchDetailInfo> iterator = matchDetails.iterator(); iterator.hasNext(); ) {
            MatchDetailInfo matchDetailInfo = iterator.next();
            DetailInfo bankDetail = matchDetailInfo.getDetailInfoBank();
            DetailInfo dbDetail = matchDetailInfo.getDetailInfoDb();

            String bankDeal = bankDetail.getSys("deal");
            String dbDeal = dbDetail.getSys("deal");
            // Accepting a pair merges the bank detail into the stored row, marks both sides "deal"
            // and removes the pair. Pairs whose bank detail is already settled are dropped too.
            // Pairs whose stored row is taken but whose bank detail is still free stay for the
            // second pass.
            if (StringUtils.isEmpty(bankDeal) && StringUtils.isEmpty(dbDeal)) {
                // 同步数据库已确认的重复标识到银行明细
                doIsConfirmData(bankDetail, dbDetail);
                // 会出现银行问题导致主键一样的情况，所以此处也需要进行主键相同的更新操作处理
                if ("true".equalsIgnoreCase(bankDetail.getSys("isRealKeyRepeat")) && "true".equalsIgnoreCase(dbDetail.getSys("isRealKeyRepeat"))) {
                    // 避免出现唯一约束错误 因为本次匹配得到的是真正的主键重复的数据，数据库的也是，所以以数据库的主键为准
                    bankDetail.setUniqueSeq(dbDetail.getUniqueSeq());
                }
                // Same handling as an attribute-match update: confirmed repeat flags and, for
                // truly repeated keys, the stored key are kept before the fields are merged.
                FieldUtils.mergeField(bankDetail, dbDetail);

                bankDetail.setUpdateTime(insertTime);
                bankDetail.setMatchNode(DetailMatchNodeEnum.DEEP_MATCH.getId());
                updateDetails.add(bankDetail);
                bankDetail.setSys("deal", "true");
                dbDetail.setSys("deal", "true");
                iterator.remove();
                updateCount++;
            } else if (StringUtils.isNotEmpty(bankDeal)) {
                iterator.remove();
            }
        }
        // 匹配不上的更新直接走插入逻辑
        for (Iterator<MatchDetailInfo> iterator = matchDetails.iterator(); iterator.hasNext(); ) {
            // Bank details that still have a pair left lost every candidate row to a competing
            // pair and are inserted as new rows. After the two passes, each bank detail has been
            // either updated or inserted.
            MatchDetailInfo matchDetailInfo = iterator.next();
            DetailInfo bankDetail = matchDetailInfo.getDetailInfoBank();
            DetailInfo dbDetail = matchDetailInfo.getDetailInfoDb();
            String bankDeal = bankDetail.getSys("deal");
            String dbDeal = dbDetail.getSys("deal");
            // Setting "deal" on insert keeps a bank detail with several leftover pairs from being
            // inserted more than once.
            if (StringUtils.isEmpty(bankDeal) && StringUtils.isNotEmpty(dbDeal)) {
                // 匹配不上的详情数据
                bankDetail.setId(Sequence.gen18Sequence());
                bankDetail.setInsertTime(insertTime);
                bankDetail.setUpdateTime(insertTime);
                bankDetail.setSerialNo(1);
                bankDetail.setMatchNode(DetailMatchNodeEnum.NOT_MATCH.getId());
                if (StringUtils.isEmpty(bankDetail.getUniqueSeq())) {
                    bankDetail.setUniqueSeq(bankDetail.getId());
                }
                insertDetails.add(bankDetail);
                bankDetail.setSys("deal", "true");
                insertCount++;
            }
        }

        // The "deal" marker is only needed during this method, so it is cleared on every written
        // detail before saving.
        updateDetails.stream().forEach(detailInfo1 -> detailInfo1.setSys("deal",""));
        insertDetails.stream().forEach(detailInfo1 -> detailInfo1.setSys("deal",""));

        // 步骤5: 批量更新和插入数据
        logger.info("未匹配到的明细，经过深度匹配后 需要更新：{} 条, 插入: {} 条", updateCount, insertCount);
        // Updates and inserts are each written in one call, updates first.
        detailInfoRepository.updateAll(updateDetails);
        detailInfoRepository.saveAll(insertDetails);
        logger.info("数据库查出未更新的数据(或者未匹配数据){}条，经过深度匹配后 完成更新：{} 条, 完成插入: {} 条", detailFromDB.size(), updateCount, insertCount);
    }

    /**
     * 构建明细数据匹配的标识
     *
     * @param uniqueVersion
     * @return
     */
    int buildDetailMatchFlag(List<DetailInfo> fromBankList, List<DetailInfo> fromDBList, String uniqueVersion) {
        // 1:新版本，主键匹配和替换逻辑     2:旧版本，全量属性匹配和替换逻辑     3:过渡期新旧版本 4:不更新数据库

        // 存在不是本版本的数据
        boolean dbExitsOld = fromDBList.stream().filter(d -> !UPD_BY_SYS_UNIQUE_VERSION.equals(d.getUniqueVersion()) && !uniqueVersion.equals(d.getUniqueVersion())).count() > 0;
        // Return values: 1 key matching only, 2 attribute matching, 3 mixed, 4 leave the day
        // untouched. A stored row counts as old when its key version is neither the current
        // version nor the system-assigned one; a null version also counts as old.
        if (dbExitsOld) {
            // The sync record is looked up with the first bank detail's custom ID, account and
            // date; the batch belongs to a single day here.
            List<DetailSyncRecord> detailSyncRecords = this.detailSyncRecordRepository.findByCustomIDAndAccNoAndSyncDate(fromBankList.get(0).getCustomID(), fromBankList.get(0).getAccNo(), fromBankList.get(0).getTransDate());

            // Only the first sync record is checked. If it exists and is not in the not-completed
            // state, the day is frozen and flag 4 is returned. Otherwise old rows force attribute
            // matching.
            if (!CollectionUtils.isEmpty(detailSyncRecords) && !detailSyncRecords.get(0).getIsCompleted().equals(CosmicConstants.DETAIL_RECORD_NOT_COMPLETED)) {
                // 如果已经核对完成了，不再更新数据库
                return 4;
            }
            return 2;
        } else {
            // 存在999版本的明细
            boolean bankExits999 = fromBankList.stream().filter(d -> UPD_BY_SYS_UNIQUE_VERSION.equals(d.getUniqueVersion())).count() > 0;
            // With no old rows, flag 3 is chosen when the bank batch holds a system-assigned key,
            // or no stored row has the current version, or a stored row has the system-assigned
            // version.
            boolean dbExitsNew = fromDBList.stream().filter(d -> uniqueVersion.equals(d.getUniqueVersion())).count() > 0;
            boolean dbExits999 = fromDBList.stream().filter(d -> UPD_BY_SYS_UNIQUE_VERSION.equals(d.getUniqueVersion())).count() > 0;

            // Example: stored rows all of the current version and no system-assigned key on either
            // side give flag 1. A single system-assigned key on the bank side gives flag 3.
            if (bankExits999 || !dbExitsNew || dbExits999) {
                return 3;
            } else {
                // 银行和数据库均无999版本，且数据库存在当前版本的明细，直接使用新版本的主键匹配
                return 1;
            }
        }
    }

    /**
     * Looks up the stored row by the bank detail's key. On a hit the stored row is overwritten and
     * returned. On a miss the bank detail gets a new id, the shared timestamps and serial number
     * 1, and is queued for insertion; null is returned.
     */
    DetailInfo method1(DetailInfo bankDetail, Map<String, DetailInfo> fromDBMap, List<DetailInfo> firstAddList,
                       LocalDateTime insertTime) {
        DetailInfo detailInfo = select(fromDBMap, bankDetail.getUniqueSeq());
        if (detailInfo != null) {
            return update(detailInfo, bankDetail, insertTime);
        } else {
            bankDetail.setId(Sequence.gen18Sequence());
            bankDetail.setInsertTime(insertTime);
            bankDetail.setUpdateTime(insertTime);
            bankDetail.setSerialNo(1);
            bankDetail.setMatchNode(DetailMatchNodeEnum.KEY_NOT_MATCH.getId());
            firstAddList.add(bankDetail);
            return null;
        }
    }

    /**
     * Defers the detail to attribute matching by adding it to the shared list; nothing is written
     * here.
     */
    void method2(DetailInfo bankDetail, List<DetailInfo> fieldDetailList) {
        // 加入待全量属性匹配的明细
        fieldDetailList.add(bankDetail);
    }

    /**
     * Same key lookup as method1, but a miss sends the detail to attribute matching instead of
     * insertion, because a stored row under another key version may still correspond to it.
     */
    DetailInfo method3(DetailInfo bankDetail, Map<String, DetailInfo> fromDBMap, List<DetailInfo> fieldDetailList,
                       LocalDateTime insertTime) {
        // 主键匹配不上的转入全量属性匹配
        DetailInfo detailInfo = select(fromDBMap, bankDetail.getUniqueSeq());
        if (detailInfo != null) {
            return update(detailInfo, bankDetail, insertTime);
        } else {
            method2(bankDetail, fieldDetailList);
        }
        return null;
    }

    /**
     * Writes only a log line; uniqueMatch itself returns without storing anything.
     */
    void method4(String accno, LocalDate transDate) {
        // 不进行数据库数据的更新，直接返回之前的数据库记录
        logger.info("银行主键匹配：账号{}在日期{}存在历史银行主键，不作数据库更新，直接返回之前的数据库记录", accno, transDate);
    }

    /**
     * Overwrites a stored row with the bank data while keeping the stored id, insert time and
     * serial number. It then copies the result back into the bank detail so both objects hold the
     * same values. The stored row is returned for the batch update.
     */
    DetailInfo update(DetailInfo dbDetail, DetailInfo bankDetail, LocalDateTime insertTime) {
        LocalDateTime oldInsertTime = dbDetail.getInsertTime();
        String oldID = dbDetail.getId();
        // 更新后的数据，流水号需要保存原有的数据库原始的
        int oldSerialNo = dbDetail.getSerialNo();
        // 更新的情况，明细id、创建时间等存在数据库的维护信息要继承
        bankDetail.setId(oldID);

        // 同步数据库已确认的重复标识到银行明细
        doIsConfirmData(bankDetail, dbDetail);

        // The id is copied first, so the bulk copy from the bank detail does not replace the
        // stored row's id.
        BeanUtils.copyProperties(bankDetail, dbDetail);


        //更新时，数据库维护的字段需要保持和原来的数据库一致
        dbDetail.setInsertTime(oldInsertTime);
        dbDetail.setSerialNo(oldSerialNo);
        dbDetail.setUpdateTime(insertTime);
        dbDetail.setSys("firstMatch","true");
        dbDetail.setMatchNode(DetailMatchNodeEnum.KEY_MATCH.getId());
        // Because dbDetail is the object held in the shared stored list, its firstMatch marker
        // stops attribute and deep matching from claiming the row again.
        BeanUtils.copyProperties(dbDetail, bankDetail);
        return dbDetail;

    }

    /**
     * Prepares each detail as a new row and saves the whole list in one call. An empty uniqueSeq
     * falls back to the new id, so no inserted row is left without a key.
     */
    void insertAll(List<DetailInfo> fromBankList, LocalDateTime insertTime, Integer matchNode) {
        if (CollectionUtils.isEmpty(fromBankList)) return;
        for (DetailInfo detailInfo : fromBankList) {
            detailInfo.setId(Sequence.gen18Sequence());
            detailInfo.setInsertTime(insertTime);
            detailInfo.setUpdateTime(insertTime);
            // A serial number set earlier, for example by fieldMatch or clearRepeatRecordKey, is
            // kept; only a missing one becomes 1.
            if (detailInfo.getSerialNo() == null) {
                // 未设置流水号时默认为1
                detailInfo.setSerialNo(1);
            }
            detailInfo.setMatchNode(matchNode);
            if (StringUtils.isEmpty(detailInfo.getUniqueSeq())) {
                detailInfo.setUniqueSeq(detailInfo.getId());
            }
        }
        // Clears the deal marker before saving; deepMatch uses this method for its bulk insert
        // path.
        fromBankList.stream().forEach(detailInfo1 -> detailInfo1.setSys("deal", ""));
        detailInfoRepository.saveAll(fromBankList);
    }

    /**
     * A repeat decision already confirmed on the stored row (isConfirm "1") is carried onto the
     * bank detail. This stops the reset done in clearRepeatRecordKey from overwriting it.
     * Unconfirmed rows take the bank detail's values.
     */
    public void doIsConfirmData(DetailInfo fromBank, DetailInfo fromDB) {
        if ("1".equals(fromDB.getIsConfirm())) {
            fromBank.setIsKeyRepeat(fromDB.getIsKeyRepeat());
            fromBank.setIsConfirm(fromDB.getIsConfirm());
        }
    }

    /**
     * 查询指定日期明细信息，过滤掉与updateTime相同的明细
     *
     * @param updateTime
     * @param bankVersionID
     * @param accNo
     * @param startDate
     * @param endDate
     * @return
     */
    private List<DetailInfo> selectByNotUpdateTimeAndCommon(LocalDateTime updateTime, String bankVersionID, String accNo, LocalDate startDate, LocalDate endDate) {
        // Returns the account's stored details in the date range whose update time differs from
        // the given value.
        return detailInfoRepository.findByAccNoAndBankVersionIDAndTransDateBetweenAndUpdateTimeNot(accNo, bankVersionID, startDate, endDate, updateTime);
    }

    //构建唯一标识判断
    private void buildUniqueInfo(List<DetailInfo> fromBank) {
        // Builds keys one detail at a time through DetailUniqueUtils, whereas buildUniqueInfos
        // passes the whole list in a single call.
        if (CollectionUtils.isEmpty(fromBank)) return;
        DetailUniqueUtils utils = DetailUniqueUtils.getInstance();

        for (DetailInfo detailInfo : fromBank) {
            utils.buildDetailUniqueSeq(detailInfo);
        }
    }

    //构建全部
    private void buildUniqueInfos(List<DetailInfo> fromBank) {
        // uniqueMatch uses this list form; keys are built in place on the given details.
        if (CollectionUtils.isEmpty(fromBank)) return;
        DetailUniqueUtils utils = DetailUniqueUtils.getInstance();
        utils.buildDetailUniqueSeq(fromBank);
    }

    /**
     * 处理银行返回明细中的重复主键
     * <p>
     * 重复主键追加对方账号、借贷金额及币种重新构造，仍然重复的再追加流水号，并根据余额判断是否疑似重复
     */
    private void clearRepeatRecordKey(List<DetailInfo> fromBank) {
        // Resolves duplicate keys in a bank batch in two steps. Repeated keys are first extended
        // with counterparty, debit, credit and currency. Keys still equal after that get a running
        // number and are marked truly repeated. Whether such a detail is flagged as a suspected
        // repeat then depends on its balance.
        if (CollectionUtils.isEmpty(fromBank)) return;
        Map<String, List<Integer>> repeatGroupMap = new HashMap<>(1);
        Map<String, Integer> detailInfoMap = new HashMap<>(1);
        // First pass: resets every detail to not repeated and unconfirmed. It then groups the list
        // positions that share a non-empty key, keeping each first occurrence in detailInfoMap.
        // Details with an empty key are never grouped.
        for (int i = 0; i < fromBank.size(); i++) {
            DetailInfo detailInfo = fromBank.get(i);
            detailInfo.setIsKeyRepeat(CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
            detailInfo.setIsConfirm("0");
            if (StringUtils.isNotEmpty(detailInfo.getUniqueSeq())) {
                String uniqueSeq = detailInfo.getUniqueSeq();
                // A group is created when a key is seen a second time, holding the first and
                // current positions. Later repeats are appended, so positions in each group are
                // ascending.
                if (detailInfoMap.get(uniqueSeq) != null) {

                    // 出现重复的交易明细主键，另起分组
                    if (repeatGroupMap.get(uniqueSeq) == null) {
                        List<Integer> indexList = new ArrayList<>(1);
                        indexList.add(detailInfoMap.get(uniqueSeq));
                        indexList.add(i);
                        repeatGroupMap.put(uniqueSeq, indexList);
                        logger.info("检查{}银行返回交易明细，下标{}和{}，发现2个重复主键：{}", detailInfo.getBankVersionID(), detailInfoMap.get(uniqueSeq), i, uniqueSeq);
                    } else {
                        repeatGroupMap.get(uniqueSeq).add(i);
                        logger.info("检查{}银行返回交易明细，下标{}，发现{}个重复主键：{}", detailInfo.getBankVersionID(), i, repeatGroupMap.get(uniqueSeq).size(), uniqueSeq);
                    }
                } else {
                    detailInfoMap.put(uniqueSeq, i);
                }
            }
        }
        // 重新处理重复主键中的一些唯一主键
        if (!CollectionUtils.isEmpty(repeatGroupMap)) {
            // Each group is handled alone, so running numbers restart at 1 for every extended key
            // within a group.
            for (Map.Entry<String, List<Integer>> uniqueSeqEntry : repeatGroupMap.entrySet()) {
                List<Integer> indexList = uniqueSeqEntry.getValue();
                Map<String, Integer> noMap = new HashMap<>(1);
                Map<String, Integer> newSeqIndexMap = new HashMap<>(1);
                for (Integer index : indexList) {
                    // 进一步缩小范围为uniqueSeq|oppAccNo|debitAmount|creditAmount|currency

                    DetailInfo detail = fromBank.get(index);
                    // Example: key K with counterparty A, debit 0, credit 100 and currency CNY
                    // becomes K|A|parsed debit|parsed credit|CNY. The amount parts are whatever
                    // BankUniqueSeqUtil.parseNumber produces.
                    String newUniqueSeq = detail.getUniqueSeq() + '|' + detail.getOppAccNo() + '|' + BankUniqueSeqUtil.parseNumber(detail.getDebitAmount()) + '|' + BankUniqueSeqUtil.parseNumber(detail.getCreditAmount()) + '|' + detail.getCurrency();

                    // The first detail with an extended key keeps it without a number. Only when a
                    // second one appears is the first renamed with "|1", so a key that becomes
                    // unique keeps no number.
                    if (noMap.get(newUniqueSeq) != null) {
                        int no = noMap.get(newUniqueSeq) + 1;
                        // Example with three identical extended keys N at positions 0, 1 and 2:
                        // position 0 ends as N|1, position 1 as N|2 and position 2 as N|3. Each is
                        // marked truly repeated, with serial numbers 1, 2 and 3.
                        if (no == 2) {
                            // 新主键第二次出现时，给首个明细追加流水号1
                            int firstIndex = newSeqIndexMap.get(newUniqueSeq);
                            DetailInfo firstDetail = fromBank.get(firstIndex);
                            firstDetail.setUniqueSeq(newUniqueSeq + '|' + 1);

                            firstDetail.setUniqueVersion(UPD_BY_SYS_UNIQUE_VERSION);
                            firstDetail.setIsKeyRepeat(CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
                            firstDetail.setSys("isRealKeyRepeat", "true");
                            firstDetail.setSerialNo(1);
                            logger.info("{}银行交易明细，下标{}，追加全量明细属性仍然重复，追加流水号，并置为主键重复：{}", firstDetail.getBankVersionID(), firstIndex, firstDetail.getUniqueSeq());
                        }
                        noMap.put(newUniqueSeq, no);
                        // The serial number matches the appended running number, which attribute
                        // matching later compares with stored rows.
                        detail.setUniqueSeq(newUniqueSeq + '|' + no);
                        detail.setUniqueVersion(UPD_BY_SYS_UNIQUE_VERSION);

                        detail.setSerialNo(no);
                        // 追加属性后仍然重复，标记为真实的主键重复
                        detail.setSys("isRealKeyRepeat", "true");

                        // 根据余额区分是否疑似重复
                        boolean isKeyRepeat = isKeyRepeatByBalance(fromBank, index, indexList);
                        // The first renamed detail is always marked not a suspected repeat; later
                        // ones are suspected unless their balance differs from every earlier
                        // non-null balance in the group.
                        if(isKeyRepeat){
                            detail.setIsKeyRepeat(CosmicConstants.DETAIL_IS_KEY_REPEAT_Y);
                            logger.info("{}银行交易明细，下标{}，追加全量明细属性仍然重复，追加流水号，并置为主键重复：{}", detail.getBankVersionID(), index, detail.getUniqueSeq());
                        }else{
                            detail.setIsKeyRepeat(CosmicConstants.DETAIL_IS_KEY_REPEAT_N);
                            // reversed3 "1" is set only on truly repeated details whose balance
                            // shows them to be distinct transactions.
                            detail.setReversed3("1");
                            logger.info("{}银行交易明细，下标{}，追加全量明细属性仍然重复，追加流水号，根据余额比较不相同，置为非疑似重复：{}", detail.getBankVersionID(), index, detail.getUniqueSeq());
                        }
                    } else {
                        // First occurrence of an extended key in this group: it takes the extended
                        // key and the system-assigned version, and its position is recorded in
                        // case a duplicate turns up.
                        noMap.put(newUniqueSeq, 1);
                        newSeqIndexMap.put(newUniqueSeq, index);
                        detail.setUniqueSeq(newUniqueSeq);
                        detail.setUniqueVersion(UPD_BY_SYS_UNIQUE_VERSION);
                    }
                }
                // 记录追加属性后不再重复的明细

                for (Integer index : indexList) {
                    // Only logs the details whose extended key turned out unique; nothing is
                    // changed here.
                    DetailInfo detail = fromBank.get(index);
                    if (!"true".equalsIgnoreCase(detail.getSys("isRealKeyRepeat"))) {
                        logger.info("{}银行交易明细，下标{}，追加全量明细属性不再重复：{}", detail.getBankVersionID(), index, detail.getUniqueSeq());
                    }
                }
            }
        }


    }

    /**
     * 判断两笔流水余额是否相同
     * @param fromBank
     * @param outIndex
     * @param indexList
     * @return
     */
    private boolean isKeyRepeatByBalance(List<DetailInfo> fromBank,Integer outIndex,List<Integer> indexList) {
        // Returns true when the detail at outIndex has no balance, or when any earlier group
        // member with a balance has an equal one (compareTo, so 10.0 equals 10.00). It returns
        // false only when at least one earlier member has a balance and all such balances differ.
        DetailInfo outDetail = fromBank.get(outIndex);
        if(Objects.isNull(outDetail.getBalance())){
            return true;
        }
        boolean isKeyRepeat = true;
        for(Integer innerIndex : indexList){
            // Positions in the group are ascending, so the loop stops at the detail itself and
            // compares it only with earlier members.
            if(innerIndex >= outIndex) break;
            DetailInfo innerDetail = fromBank.get(innerIndex);
            if(Objects.isNull(innerDetail.getBalance())){
                continue;
            }
            // Example: balances 100, 50, then 100 for the third member give true for the third,
            // because it equals the first; balances 100 then 50 give false for the second.
            if(outDetail.getBalance().compareTo(innerDetail.getBalance())==0){
                isKeyRepeat = true;
                break;
            }else{
                isKeyRepeat = false;
            }
        }
        return isKeyRepeat;
    }


    /**
     * Returns an unclaimed stored row whose business fields and serial number all equal the bank
     * detail's, or null. Explanations are compared after trimming, and rows without a balance
     * never match.
     */
    private DetailInfo select(List<DetailInfo> toSearch, DetailInfo toSelect) {
        List<DetailInfo> matchList = new ArrayList<>(16);
        for (DetailInfo detail : toSearch) {
            String firstMatch = detail.getSys("firstMatch");
            if (StringUtils.equals(firstMatch, "true")) {
                continue;
            }
            // Amounts and dates are compared as text, so BigDecimal scale counts: 100.0 and 100.00
            // do not match. Balance uses equals, which also counts scale.
            boolean match = StrUtil.equals(detail.getBankVersionID(), toSelect.getBankVersionID())
                    && StrUtil.equals(detail.getAccNo(), toSelect.getAccNo())
                    && StrUtil.equals(detail.getOppAccNo(), toSelect.getOppAccNo())
                    && StrUtil.equals(detail.getOppAccName(), toSelect.getOppAccName())
                    && detail.getBalance() != null && detail.getBalance().equals(toSelect.getBalance())
                    && StrUtil.equals(detail.getExplanation() == null ? null : detail.getExplanation().trim(), toSelect.getExplanation() == null ? null : toSelect.getExplanation().trim()) //摘要可能为空
                    && StrUtil.equals(detail.getDebitAmount().toString(), toSelect.getDebitAmount().toString())
                    && StrUtil.equals(detail.getCreditAmount().toString(), toSelect.getCreditAmount().toString())
                    && StrUtil.equals(detail.getCurrency(), toSelect.getCurrency())
                    && StrUtil.equals(detail.getTransDate().toString(), toSelect.getTransDate().toString())
                    && StrUtil.equals(detail.getBankDetailNo(), toSelect.getBankDetailNo())
                    && detail.getSerialNo().equals(toSelect.getSerialNo());
            if (match) {
                // Without a key on the bank side, the first matching row is returned at once. With
                // a key, all matches are collected so the tie-break below can apply.
                if (StringUtils.isEmpty(toSelect.getUniqueSeq())) {
                    return detail;
                } else {
                    matchList.add(detail);
                }
            }
        }

        if (CollectionUtil.isEmpty(matchList)) {
            return null;
        }
        // Among several matches, the row with the same isKeyRepeat value as the bank detail is
        // preferred; if none has it, the first match is used.
        if (matchList.size() > 1) {
            for (DetailInfo matchDetail : matchList) {
                if (toSelect.getIsKeyRepeat().equals(matchDetail.getIsKeyRepeat())) {
                    // 取主键重复标识一样的对象去替换
                    return matchDetail;
                }
            }
        }
        return matchList.get(0);
    }

    /**
     * Key lookup in the index built in uniqueMatch; a missing key gives null.
     */
    private DetailInfo select(Map<String, DetailInfo> toSearch, String uniqueSeq) {
        return toSearch.get(uniqueSeq);
    }


    /**
     * Same field comparison as select but without the serial number; fieldMatch uses it to count
     * identical details earlier in the batch. Null arguments fail the Guava checks with
     * NullPointerException.
     */
    public boolean equalsInBatch(DetailInfo detailInfo1, DetailInfo detailInfo2) {
        Preconditions.checkNotNull(detailInfo1);
        Preconditions.checkNotNull(detailInfo2);
        boolean isSame = StrUtil.equals(detailInfo1.getBankVersionID(), detailInfo2.getBankVersionID())
                && StrUtil.equals(detailInfo1.getAccNo(), detailInfo2.getAccNo())
                && StrUtil.equals(detailInfo1.getOppAccNo(), detailInfo2.getOppAccNo())
                && StrUtil.equals(detailInfo1.getOppAccName(), detailInfo2.getOppAccName())
                && detailInfo1.getBalance() != null && detailInfo1.getBalance().equals(detailInfo2.getBalance())
                && StrUtil.equals(detailInfo1.getExplanation() == null ? null : detailInfo1.getExplanation().trim(), detailInfo2.getExplanation() == null ? null : detailInfo2.getExplanation().trim()) //摘要可能为空
                && StrUtil.equals(detailInfo1.getDebitAmount().toString(), detailInfo2.getDebitAmount().toString())
                && StrUtil.equals(detailInfo1.getCreditAmount().toString(), detailInfo2.getCreditAmount().toString())
                && StrUtil.equals(detailInfo1.getCurrency(), detailInfo2.getCurrency())
                && StrUtil.equals(detailInfo1.getTransDate().toString(), detailInfo2.getTransDate().toString())
                && StrUtil.equals(detailInfo1.getBankDetailNo(), detailInfo2.getBankDetailNo());
        return isSame;
    }

    // 根据日期处理，同步记录
    public void dealSync(BankAcnt acnt, String customID, LocalDate startDate, LocalDate endDate) {
        // Saves one sync record per date from startDate to endDate inclusive, each with a new id
        // and a detail count of 0. The bank version is not recorded on it.
        for (LocalDate temp = LocalDate.from(startDate); temp.isBefore(endDate) || temp.isEqual(endDate); temp = temp.plusDays(1)) {
            DetailSyncRecord record = new DetailSyncRecord();
            record.setId(Sequence.genSequence());
            record.setAccNo(acnt.getAccNo());
            record.setSyncDate(temp);
            record.setCustomID(customID);
            record.setDetailCount(0);
            detailSyncRecordRepository.save(record);
        }
    }

    /**
     * Copies every detail inserted before dateTime into the archive in pages of 1000. Each
     * archived copy is stamped with the current time when it is copied. The originals are deleted
     * in one call once all pages are copied.
     */
    public void archiveDetailInfo(LocalDateTime dateTime) {
        int page = 1;
        int totalPage = 1;
        int pageSize = 1000;

        // Rows are not deleted while paging, so the page index can advance over a stable result
        // set. The total page count is refreshed from every page fetched.
        do {
            PageRequest pageRequest = PageRequest.of(page - 1, pageSize);
            Page<DetailInfo> detailPage = detailInfoRepository.findByInsertTimeBefore(dateTime, pageRequest);
            // With no matching rows the total is 0, so the loop stops after the first fetch and
            // nothing is deleted.
            totalPage = detailPage.getTotalPages();
            List<DetailInfo> detailInfos = detailPage.getContent();
            logger.info("准备归档的交易明细数量：" + detailInfos.size());
            List<DetailInfoArchive> detailInfoArchives = new ArrayList<>(16);
            for (DetailInfo detailInfo : detailInfos) {
                DetailInfoArchive detailInfoArchive = new DetailInfoArchive();
                FieldUtils.fieldsCopy(detailInfo, detailInfoArchive);
                // The archive time is taken per record, so copies in one run can carry slightly
                // different times.
                detailInfoArchive.setArchiveTime(LocalDateTime.now());
                detailInfoArchives.add(detailInfoArchive);
            }
            if (detailInfoArchives.size() > 0) {
                detailInfoArchiveRepository.saveAll(detailInfoArchives);
                logger.info("已经归档的交易明细数量：" + detailInfoArchives.size());
            }
        } while (++page <= totalPage);
        // Deletion is skipped when nothing was found, which avoids a delete call when there is
        // nothing to archive.
        if (totalPage > 0) {
            detailInfoRepository.deleteByInsertTimeBefore(dateTime);
        }
    }
}
