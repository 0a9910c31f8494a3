/*
 * Serves account transaction-detail queries. It checks the requested date range, pulls fresh
 * records from the bank plugin when page one is asked for, stores them, and then answers the page
 * from the database or, for today-only queries, from a paging cache. doBiz drives the flow: it
 * fixes paging defaults, puts the account and business currencies into the context's running
 * params, validates the dates, and on page one calls queryFromBank. queryFromBank splits the range
 * into a today part and history periods and hands them to syncToday and syncHistory. Those take a
 * 30-second cache lock, call the bank inside an FEP access slot, filter by date and currency, and
 * pass the records to dealResponse to be normalised and stored. The syncService field and the
 * running params must be set before the sync methods run, because they read both rather than
 * taking them as arguments.
 */
package kd.ebg.aqap.business.detail;

import com.google.common.base.Preconditions;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.storage.DetailSyncService;
import kd.ebg.aqap.business.detail.utils.DetailConvert;
import kd.ebg.aqap.business.detail.utils.DetailCurrencyFilterUtils;
import kd.ebg.aqap.business.detail.utils.DetailSyncKit;
import kd.ebg.aqap.business.detail.utils.SyncPeriod;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.util.CurrencyPreCheckUtil;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.services.DetailInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.repository.DetailInfoRepository;
import kd.ebg.aqap.common.model.repository.DetailSyncRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.framework.task.BizTaskTool;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.data.Page;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.slf4j.MDC;

public class DetailMethod implements EBServiceMethod<DetailRequest, DetailResponse> {
    /**
     * Prefix of the cache keys that syncToday and syncHistory use as short-lived locks against
     * duplicate concurrent bank queries for the same customer, account, dates, currency and
     * isKeyRepeat.
     */
    private static final String EB_DETAIL="eb_detail_";
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(DetailMethod.class);

    /**
     * Page size used when the request gives zero or a negative size. doBiz writes it back into the
     * request body, so it also becomes the page size sent to the bank and the page size used to
     * cut the today cache into pages.
     */
    private final static int PAGE_SIZE=1000;

    /**
     * Running-param key under which doBiz and the public queryFromBank store the account's own
     * currency.
     */
    private static final String acnt_iso_currency_key = "ebg_acnt_iso_currency";
    /**
     * Running-param key for the currency the business asked for, or the account currency when the
     * request gives none. syncToday and syncHistory read it back to build their lock keys, filter
     * bank records and query the stored rows.
     */
    private static final String business_iso_currency_key = "ebg_business_iso_currency";

    /**
     * Fetched from the Spring context at the start of doBiz and of the public queryFromBank. The
     * today paging cache and the today query-interval checks all go through it, so it must be
     * assigned before any sync method runs.
     */
    DetailSyncService syncService;


    /**
     * Assigned from the Spring context in doBiz.
     */
    ObjectPropertyService objectPropertyService;

    @Override
    public DetailResponse mappingCurrency(DetailResponse response) {
        if (response.getBody() != null) {
            List<Detail> list = response.getBody().getDetails();
            Map<String, String> currencyMap = new HashMap<>(16);
            list.stream().forEach(item -> {
                String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency(), currencyMap);
                item.setCurrency(currency);
            });
        }
        return response;
    }

    @Override
    public DetailResponse executeClientRequest(DetailRequest request, EBContext ebcontext) {
        String taskID = BizTaskTool.getInstance().createBizTask(ebcontext);
        try {
            BizTaskTool.getInstance().setTaskProcessing(taskID);
            return doBiz(request,ebcontext);
        } finally {
            BizTaskTool.getInstance().setTaskFinish(taskID);
        }
    }

    /**
     * Checks query permission first, then either serves receipt requests through queryDetailInfo
     * or runs the paged detail flow. The request header and body are updated in place (page
     * number, page size, currency, isKeyRepeat), so that later steps such as buildRequest see the
     * defaults.
     */
    public DetailResponse doBiz(DetailRequest request, EBContext ebcontext) {
        AccessUtils.checkQueryAllowed(ebcontext);
        // Both services are looked up on every call and stored in instance fields that the sync
        // methods read later.
        syncService=SpringContextUtil.getBean(DetailSyncService.class);
        objectPropertyService= SpringContextUtil.getBean(ObjectPropertyService.class);

        //获得银行版本
        String bankVersionID = ebcontext.getBankVersionID();
        String subBizType = request.getHeader().getSubBizType();
        String customID = ebcontext.getCustomID();
        String startDateStr = request.getBody().getStartDate();
        String endDateStr = request.getBody().getEndDate();

        //账号
        BankAcnt bankAcnt = EBContext.getContext().getBankAcnt();
        //设置SWIFTCODE
        bankAcnt.setSwiftCode(request.getBody().getSwiftCode());
        /**
         * 注意该币种为edi请求币种（上送单位的币种）
         */
        String currency = request.getHeader().getCurrency();

        // Only callers whose client name matches this value, ignoring case, keep their own
        // isKeyRepeat setting. Every other caller has it forced to 0 further down.
        boolean isFromEbgPage="COSMIC-EBG".equalsIgnoreCase(request.getHeader().getClientName());

        // Putting the client name into the MDC tags every later log line of this request with it.
        MDC.put("clientName",request.getHeader().getClientName());

        //银行明细限制查询日期
        String detailSerachDateStr = BankPropertyConfig.getBankDetailSearchDate(bankVersionID);

        // Per-account limit flag. The bank-version search date below is applied only when this
        // flag is exactly the string "false".
        String accnoSearchLimit = BankPropertyConfig.getAccnoSearchLimit(bankAcnt.getAccNo());

        //回单特殊处理
        if ("receipt".equalsIgnoreCase(subBizType)) {
            return queryDetailInfo(bankVersionID, bankAcnt, startDateStr, customID, request);
        } else {
            //分页查询
            int pageNum = request.getBody().getPageNum();
            int pageSize = request.getBody().getPageSize();

            // Paging is normalised both in the local variables and in the request body, because
            // buildRequest later reads the page size from the body. For example, pageNum 0 and
            // pageSize -5 become page 1 of size 1000.
            if (pageNum <= 0) {
                pageNum = 1;
                request.getBody().setPageNum(1);
            }

            if (pageSize <= 0) {
                pageSize = PAGE_SIZE;
                request.getBody().setPageSize(PAGE_SIZE);
            }

            //利用context做业务ISO币种传递
            Map<String, String> runningParams = new HashMap<>(1);
            runningParams.put(acnt_iso_currency_key,bankAcnt.getCurrency());
            // A blank request currency falls back to the account currency and is written back to
            // the header, so buildRequest and the bank call use the same currency.
            if (StrUtil.isBlank(currency))
            {
                currency = bankAcnt.getCurrency();
                request.getHeader().setCurrency(currency);
            }
            runningParams.put(business_iso_currency_key,currency);

            ebcontext.setRunningParams(runningParams);


            // Both dates must be in yyyyMMdd form; any other form makes LocalDate.parse throw
            // before any business check runs.
            LocalDate startDate = LocalDate.parse(startDateStr, DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate endDate = LocalDate.parse(endDateStr, DateTimeFormatter.BASIC_ISO_DATE);
            logger.info("查询帐号 : {}, 币种:{} 从 {} 到 {} 的明细",
                    bankAcnt.getAccNo(), currency, startDateStr, endDateStr);
            LocalDate today = LocalDate.now();
            LocalDate yesterday = today.plusDays(-1);
            long n = 3;
            // The span limit is measured back from the end date. An end on the 20th of a month
            // allows starts from the 20th three months earlier, and a start one day earlier is
            // rejected below.
            LocalDate preNMonth = endDate.plusMonths(-n);
            if (startDate.isAfter(endDate)) {
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("起始日期不能大于结束日期。", "DetailMethod_0", "ebg-aqap-business", new Object[0]));
            }
            // When future dates are allowed, a range may lie wholly up to today or wholly after
            // it, but may not cross from today or earlier into the future. Otherwise an end after
            // today is clamped to today, and a range lying entirely after today is rejected.
            if (BusinessPropertyConfig.isSearchFromFutureDate()) {
                if ((startDate.isBefore(today) || startDate.isEqual(today)) && endDate.isAfter(today)) {
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("不允许同时查询未来日期和历史（或当日）日期。",
                            "DetailMethod_1", "ebg-aqap-business", new Object[0]));
                }

            } else if (today.isBefore(endDate)) {
                if (today.isBefore(startDate)) {
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("开始时间和结束时间不能都大于今天。",
                            "DetailMethod_2", "ebg-aqap-business", new Object[0]));
                } else {
                    logger.info("不允许查询未来日期，所以结束日期不能大于今天,修改结束日期为今天。");
                    endDate = today;
                }
            }

            // preNMonth was derived from the end date before any clamping, so the span is measured
            // from the requested end.
            if (startDate.isBefore(preNMonth)) {
                throw EBExceiptionUtil.preCheckException(String.format(
                        ResManager.loadKDString("查询日期跨度不能超过 %s个月。",
                                "DetailMethod_24", "ebg-aqap-business", new Object[0]), n));
            }

            // This check is separate from the span check: a start before the point
            // DateUtil.preMonth gives for three months before now is rejected, so even a one-day
            // range far in the past fails here.
            Date monthLater = DateUtil.preMonth(new Date(), 3);
            if(DateUtil.isBefore(LocalDateUtil.localDate2Date(startDate),monthLater))
            {
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("当前不允许查询3个月之前的交易明细记录。",
                        "DetailMethod_5", "ebg-aqap-business", new Object[0]));
            }

            // Applies the bank-version search floor. A range ending before it is rejected, and a
            // range starting before it is cut to begin on it. Dashes are stripped first, so both
            // yyyy-MM-dd and yyyyMMdd settings parse.
            if (StringUtils.isNotEmpty(detailSerachDateStr) && "false".equals(accnoSearchLimit)) {//银行查询明细有日期范围限制，且为通用校验
                LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
                if (endDate.isBefore(detailSearchDate)) {
                    throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("当前查询日期范围不能在回单明细限制查询日期[%s]之前。",
                            "DetailMethod_25", "ebg-aqap-business", new Object[0]), detailSerachDateStr));
                }

                if (startDate.isBefore(detailSearchDate)) {
                    startDate = detailSearchDate;
                    logger.info("开始日期在回单明细限制查询日期{}之前，修改开始日期为回单明细限制查询日期{}", detailSerachDateStr, detailSerachDateStr);
                }
            }

            // The online-download count limit applies only when the request asks to download from
            // the bank and the range is not just today.
            boolean onlyToday = today.isEqual(startDate) && today.isEqual(endDate);
            if(request.getBody().isDownloadFromBank() && !onlyToday)
            {
                //按日期查询
                int days = (int)(endDate.toEpochDay()-startDate.toEpochDay())+1;
                int maxNum = getSearchFromBankMaxNum();

                //已经查询过的天数
                DetailSyncRecordRepository detailSyncRecordRepository = SpringContextUtil.getBean(DetailSyncRecordRepository.class);
                // The repository count for this customer, account, currency and range is compared
                // with the day count. Only when the two are equal is the max-count check made, and
                // the request is refused if no counted day is below maxNum.
                int querySize = (int)detailSyncRecordRepository.countByCustomIDAndAccNoAndSyncDateBetween(customID, bankAcnt.getAccNo(), currency, startDate, endDate);
                if(days == querySize)
                {
                    int canQuerySize = (int)detailSyncRecordRepository.countByCustomIDAndAccNoAndSyncDateBetweenAndSyncCountLessThan(customID,
                            bankAcnt.getAccNo(), currency, startDate, endDate, maxNum);
                    if(canQuerySize == 0)
                    {
                        throw EBExceiptionUtil.preCheckException(String.format(
                                ResManager.loadKDString("账号【%1$s】在【%2$s】至【%3$s】的联机查询次数已达到最大次数%4$s，请到【银企全局参数配置】页面->【交易明细允许联机查询的最大次数】配置项调大或者使用普通查询操作",
                                        "DetailMethod_26", "ebg-aqap-business", new Object[0]),
                                bankAcnt.getAccNo(),startDate.toString(),endDate.toString(), maxNum));
                    }
                }


                //删除已经查询过的日期
                detailSyncRecordRepository.deleteByCustomIDAndAccNoAndSyncDateBetween(customID, bankAcnt.getAccNo(), currency, startDate, endDate);
            }

            Integer isKeyRepeat = request.getBody().getIsKeyRepeat();
            // Callers that do not come from the matching client always query with isKeyRepeat 0,
            // both here and in the request body that buildRequest reads.
            if(!isFromEbgPage){
                //如果非EBG页面调用，则isKeyRepeat为0
                isKeyRepeat=0;
                request.getBody().setIsKeyRepeat(0);
            }

            Page<DetailInfo> prePage = null;
            // Set to true only when a today-only first-page query finds neither a paging cache nor
            // any stored row. It then makes queryFromBank bypass the today interval limit.
            boolean forceQuery = false;//库中查询到为0条时强制查询

            //请求第一页，则去银行查询
            if (pageNum <= 1) {
                // Called for its exception: it throws when the current time falls inside the
                // configured window around midnight.
                validTimeScope();

                if (today.isEqual(startDate) && today.isEqual(endDate)) {
                    if (!syncService.isHavingPagingDetail(bankAcnt.getAccNo(), today.toString(), currency, isKeyRepeat, pageNum, pageSize)) {
                        //如果没有缓存，则先去查库
                        prePage = DetailInfoService.getInstance().selectForPage(customID, bankVersionID, bankAcnt.getAccNo(), currency, startDate, endDate, pageNum, pageSize, isFromEbgPage, isKeyRepeat);
                        forceQuery= prePage.getTotalElements()==0?true:false;
                    }
                }

                // For any range other than today-only, prePage is still null and forceQuery is
                // still false here.
                queryFromBank(prePage,bankAcnt, startDate, endDate, request, customID,forceQuery);
            }

            long totalElements=0;
            int totalPages=0;
            boolean lastPage=true;
            List<DetailInfo> detailInfos=new ArrayList<>(1);
            // A range that does not start today is paged from the database. A today-only range is
            // paged from the cache that syncToday fills.
            if (startDate.isBefore(LocalDate.now()) || startDate.isAfter(LocalDate.now())) {
                Page<DetailInfo> page  = DetailInfoService.getInstance().selectForPage(customID, bankVersionID, bankAcnt.getAccNo(), currency, startDate, endDate, pageNum, pageSize, isFromEbgPage, isKeyRepeat);
                detailInfos = page.getContent();
                totalElements = page.getTotalElements();
                totalPages = page.getTotalPages();
                lastPage= page.isLast();
            }
            else if(startDate.isEqual(LocalDate.now()) && endDate.isEqual(LocalDate.now()))
            {
                detailInfos=syncService.getPagingDetail(bankAcnt.getAccNo(),today.toString(),currency,isKeyRepeat,pageNum,pageSize);
                totalElements=syncService.getPagingTotalNum(bankAcnt.getAccNo(),today.toString(),currency,isKeyRepeat);
                //缓存查到为0，则从库中查询
                if(CollectionUtil.isEmpty(detailInfos) && totalElements >0 )
                {
                    Page<DetailInfo> page  = DetailInfoService.getInstance().selectForPage(customID, bankVersionID, bankAcnt.getAccNo(), currency, startDate, endDate, pageNum, pageSize, isFromEbgPage, isKeyRepeat);
                    detailInfos = page.getContent();
                    totalElements = page.getTotalElements();
                }
                // Ceiling division: 2500 records with page size 1000 give 2 full pages plus 1
                // partial page, so totalPages is 3.
                if (totalElements % pageSize == 0) {
                    totalPages = (int) totalElements / pageSize;
                } else {
                    totalPages = (int) totalElements / pageSize + 1;
                }
                //最后一页或者查询为空
                lastPage = pageNum==totalPages || totalElements ==0;
            }


            logger.info("\r\n页总数 = {}\r\n总交易明细数 = {}\r\n查询到的交易明细笔数 = {}\r\n每页大小 = {}\r\n本次查询的页码 = {}\r\n是否是最后一页 = {}",
                    totalPages, totalElements, detailInfos.size(), pageSize, pageNum, lastPage);

            // Each stored row is converted through DetailConvert in order, so the response keeps
            // the page order.
            List<Detail> details = new ArrayList<>(detailInfos.size());
            for (DetailInfo info : detailInfos) {
                details.add(DetailConvert.convert(info));
            }

            DetailResponse detailResponse = new DetailResponse();
            DetailResponseBody body = new DetailResponseBody();
            detailResponse.setBody(body);
            body.setLastPage(lastPage);
            body.setTotalCount((int) totalElements);
            body.setPageNum(pageNum);
            body.setPageSize(pageSize);
            body.setDetails(details);
            // Progress is set to 1 because any bank work for this request finished before this
            // point.
            body.setProgress(1);
            return detailResponse;

        }
    }


    /**
     * Blocks queries within the configured number of minutes on either side of the nearest
     * midnight. With 10 minutes, a call at 23:55 or at 00:05 falls inside the window 23:50 to
     * 00:10 and throws; a zero setting disables the check.
     */
    private boolean validTimeScope()
    {
        //判断当前时间是否在限定的范围之内。
        int time = BusinessPropertyConfig.getDetailSearchRestrictScope();
        if(time == 0)return true;
        else
        {
            Calendar c = Calendar.getInstance();
            Date date = new Date();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // From 13:00 on, the nearest midnight is the coming one, so the calendar moves to the
            // next day. Up to 12:59 it stays on today's midnight.
            if (hour > 12) {
                c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
            }
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            //零点之后time分钟
            c.set(Calendar.MINUTE, time);
            Date endDate = c.getTime();
            //零点之前time分钟
            c.set(Calendar.MINUTE, (c.get(Calendar.MINUTE))-time * 2);
            Date startDate = c.getTime();

            // Both ends of the window are exclusive, so a call exactly at the start or end minute
            // is allowed.
            if(date.after(startDate) && date.before(endDate))
            {
                String startDateStr = DateUtil.formatDate(startDate,"HH:mm");
                String endDateStr = DateUtil.formatDate(endDate,"HH:mm");
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("已设置%1$s~%2$s时间范围内不允许查询交易明细，请检查【查询与支付】-【银企全局参数配置】的零点交易明细查询控制参数", "DetailMethod_30","ebg-aqap-business", new Object[]{}),startDateStr,endDateStr));

            }
            else
            {
                return true;
            }
        }
    }


    /**
     * 查询回单明细。
     *
     * @param bankVersion 银行版本
     * @param acnt        账号信息
     * @param queryDate   查询日期
     * @param customId    企业号
     */
    public DetailResponse queryDetailInfo(String bankVersion, BankAcnt acnt, String queryDate, String customId, DetailRequest detailRequest) {
        LocalDate date = LocalDate.parse(queryDate, DateTimeFormatter.BASIC_ISO_DATE);
        DetailResponse response = new DetailResponse();
        DetailResponseBody body = new DetailResponseBody();
        List<DetailInfo> detailInfos = DetailInfoService.getInstance().select(acnt.getAccNo(), bankVersion, date, date);
        if (detailInfos == null || detailInfos.size() == 0) {
            MyThread thread = new MyThread(acnt, date, customId, detailRequest);
            thread.start();
            EBException ebException = new EBException();
            ebException.setMessage(ResManager.loadKDString("当前查无记录，银企云已发起查询明细请求，请稍后查询。",
                    "DetailMethod_15", "ebg-aqap-business", new Object[0]));
            // Error code "success" marks this as a pending state rather than a failure, while the
            // message still tells the caller to query again later.
            ebException.setErrorCode("success");
            response.setException(ebException);
        } else {
            List<Detail> details = new ArrayList<>(1);
            for (DetailInfo detailInfo : detailInfos) {
                Detail detail = new Detail();
                detail.setAccNo(detailInfo.getAccNo());
                detail.setBalance(detailInfo.getBalance().toString());
                detail.setOppAccNo(detailInfo.getOppAccNo());
                detail.setCreditAmount(detailInfo.getCreditAmount().toString());
                detail.setDebitAmount(detailInfo.getDebitAmount().toString());
                detail.setExplanation(detailInfo.getExplanation());
                details.add(detail);
            }
            body.setDetails(details);
        }
        response.setBody(body);
        return response;
    }


    /**
     * Always asks the framework to check the account number for this method.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Business name this method reports.
     */
    public String bizName() {
        return "hisDetail";
    }

    /**
     * Overload used by the public queryFromBank. Today is synced on its own only when the range
     * starts today and canSync allows it; every other case goes to the first branch, which splits
     * the range into an optional today sync plus history periods ending yesterday.
     */
    private void queryFromBank(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate,
                               DetailRequest detailRequest, String customID,boolean forceQuery) {
        LocalDate today = LocalDate.now();
        String date=today.format(DateTimeFormatter.BASIC_ISO_DATE);

        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);

        if(forceQuery)
        {
            // Flags the context so the rest of the call chain can see that this query is forced.
            EBContext.getContext().setForceQueryDetail(true);
            logger.info("强制查询，跳过3分钟限制");
        }

        // The bank version's multi-currency flag is passed into every canSync and getSyncPeriods
        // call below.
        boolean isDetailSupportMultiCurrency = BankBundleManager.getInstance().getBankVersionInfo(bankAcnt.getBankVersionId()).isDetailSupportMultiCurrency();
        if (!today.isEqual(startDate) || !syncKit.canSync(bankAcnt.getAccNo(),today,isDetailSupportMultiCurrency,detailRequest.getHeader().getCurrency(),customID)) {
            //结束日期为今天，直接从开始日期-昨天之间查询明细
            if (today.isEqual(endDate)) {
                LocalDate yesterday = today.plusDays(-1);
                //检查今天是否有明细
                if(syncKit.canSync(bankAcnt.getAccNo(), today,isDetailSupportMultiCurrency,detailRequest.getHeader().getCurrency(),customID))
                {
                    BankDetailRequest request = buildRequest(bankAcnt,today,today,detailRequest);
                    syncToday(bankAcnt, today, request, detailRequest.getBody().getIsKeyRepeat());
                }
                else
                {
                    logger.info("帐号 : {} 近3分钟内查询过今日明细，不在查询", bankAcnt.getAccNo());
                }
                // History runs from the start date to yesterday, and each period getSyncPeriods
                // returns becomes its own bank request.
                List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, yesterday, isDetailSupportMultiCurrency, detailRequest.getHeader().getCurrency(), customID);
                for (SyncPeriod period : syncPeriods) {
                    BankDetailRequest bankrequest = buildRequest(bankAcnt, period.getStartDate(), period.getEndDate(), detailRequest);
                    syncHistory(bankAcnt, period.getStartDate(), period.getEndDate(), bankrequest, detailRequest.getBody().getIsKeyRepeat());
                }
            } else {
                List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, endDate, isDetailSupportMultiCurrency, detailRequest.getHeader().getCurrency(), customID);
                for (SyncPeriod period : syncPeriods) {
                    BankDetailRequest bankrequest = buildRequest(bankAcnt, period.getStartDate(), period.getEndDate(), detailRequest);
                    syncHistory(bankAcnt, period.getStartDate(), period.getEndDate(), bankrequest, detailRequest.getBody().getIsKeyRepeat());
                }
            }
        }
        else
        {
            // Today-only path: unless the query is forced, isExpire with the configured minutes
            // decides whether the bank is skipped and the stored data served. A bank sync records
            // a fresh timestamp afterwards.
            int minute=BusinessPropertyConfig.getTodayDetailLimitTime();
            //如果在规定时间内容则可以进行强制查询
            if(!forceQuery && !syncService.isExpire(bankAcnt.getAccNo(),date,customID,minute))
            {
                logger.info("当日交易明细查询未超过限制查询时间间隔，跳过本次联查银行，直接返回数据库记录");
            }
            else
            {
                syncToday(bankAcnt, today, buildRequest(bankAcnt,today,today,detailRequest), detailRequest.getBody().getIsKeyRepeat());
                syncService.recordTodayDetailTimestamp(bankAcnt.getAccNo(),date,customID);
            }
        }
    }

    /**
     * Entry point for callers outside doBiz. It builds a new EBContext from the customer and
     * account, sets the same two currency params doBiz sets, and installs the context as the
     * current EBContext, replacing whatever was there. It always runs a forced query.
     */
    public void queryFromBank(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate,
                              DetailRequest detailRequest,String customID) {
        EBContext context=EBContext.builder()
                .customID(customID)
                .bankVersionID(bankAcnt.getBankVersionId())
                .bankLoginID(bankAcnt.getBankLoginId())
                .build();
        // Uses the same currency fallback as doBiz: a blank request currency means the account
        // currency.
        String isoCurrency = StrUtil.isBlank(detailRequest.getHeader().getCurrency()) ? bankAcnt.getCurrency() : detailRequest.getHeader().getCurrency();
        Map<String, String> runningParams = new HashMap<>(2);
        runningParams.put(acnt_iso_currency_key, bankAcnt.getCurrency());
        runningParams.put(business_iso_currency_key, isoCurrency);
        context.setRunningParams(runningParams);
        // syncService is assigned here because this path never passes through doBiz.
        syncService = SpringContextUtil.getBean(DetailSyncService.class);

        EBContext.setContext(context);

        queryFromBank(bankAcnt,startDate,endDate,detailRequest,customID,true);
    }

    /**
     * Overload used by doBiz. It has the same branch structure as the other private overload,
     * except that the today part of a range ending today also honours the query interval and
     * records the timestamp after syncing.
     */
    private void queryFromBank(Page<DetailInfo> page,BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate,
                               DetailRequest detailRequest, String customID,boolean forceQuery) {
        LocalDate today = LocalDate.now();
        String date=today.format(DateTimeFormatter.BASIC_ISO_DATE);

        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);

        // The interval in minutes is read once and used by both today branches.
        int minute=BusinessPropertyConfig.getTodayDetailLimitTime();

        if(forceQuery)
        {
            EBContext.getContext().setForceQueryDetail(true);
            logger.info("强制查询交易明细");
        }

        boolean isDetailSupportMultiCurrency = BankBundleManager.getInstance().getBankVersionInfo(bankAcnt.getBankVersionId()).isDetailSupportMultiCurrency();
        if (!today.isEqual(startDate) || !syncKit.canSync(bankAcnt.getAccNo(),today,isDetailSupportMultiCurrency,detailRequest.getHeader().getCurrency(),customID)) {
            //结束日期为今天，直接从开始日期-昨天之间查询明细
            if (today.isEqual(endDate)) {
                LocalDate yesterday = today.plusDays(-1);

                //检查今天是否有明细
                if(syncKit.canSync(bankAcnt.getAccNo(), today, isDetailSupportMultiCurrency, detailRequest.getHeader().getCurrency(), customID))
                {
                    // A forced query (an empty cache and database for today) skips the interval
                    // check entirely.
                    if(!forceQuery && !syncService.isExpire(bankAcnt.getAccNo(),date,customID,minute))
                    {
                        logger.info("帐号: {} 在{}分钟内查询过今日明细，不再查询", bankAcnt.getAccNo(), minute);
                    }
                    else
                    {
                        BankDetailRequest request = buildRequest(bankAcnt, today, today, detailRequest);
                        syncToday(bankAcnt, today, request, detailRequest.getBody().getIsKeyRepeat());
                        syncService.recordTodayDetailTimestamp(bankAcnt.getAccNo(),date,customID);
                    }
                }

                List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, yesterday, isDetailSupportMultiCurrency, detailRequest.getHeader().getCurrency(), customID);
                for (SyncPeriod period : syncPeriods) {
                    BankDetailRequest bankrequest = buildRequest(bankAcnt, period.getStartDate(), period.getEndDate(), detailRequest);
                    syncHistory(bankAcnt, period.getStartDate(), period.getEndDate(), bankrequest, detailRequest.getBody().getIsKeyRepeat());
                }
            } else {
                List<SyncPeriod> syncPeriods = syncKit.getSyncPeriods(bankAcnt.getAccNo(), startDate, endDate, isDetailSupportMultiCurrency, detailRequest.getHeader().getCurrency(), customID);
                for (SyncPeriod period : syncPeriods) {
                    BankDetailRequest bankrequest = buildRequest(bankAcnt, period.getStartDate(), period.getEndDate(), detailRequest);
                    syncHistory(bankAcnt, period.getStartDate(), period.getEndDate(), bankrequest, detailRequest.getBody().getIsKeyRepeat());
                }
            }
        }
        else
        {
            //如果在规定时间内容则可以进行强制查询
            if(!forceQuery && !syncService.isExpire(bankAcnt.getAccNo(),date,customID,minute))
            {
                logger.info("帐号: {} 在{}分钟内查询过今日明细，不再查询", bankAcnt.getAccNo(), minute);
            }
            else
            {
                syncToday(bankAcnt, today, buildRequest(bankAcnt,today,today,detailRequest), detailRequest.getBody().getIsKeyRepeat());
                syncService.recordTodayDetailTimestamp(bankAcnt.getAccNo(),date,customID);
            }
        }
    }

    /**
     * Builds the plugin request for one date range. The page number is always 1, while the page
     * size, client fields, extension data and serial number are copied from the incoming request.
     * The currency falls back to the account currency and is converted to the bank's code with
     * CurrencyUtils.convert2Bank.
     */
    private BankDetailRequest buildRequest(BankAcnt acnt, LocalDate startDate, LocalDate endDate, DetailRequest detailRequest) {
        BankDetailRequest request = new BankDetailRequest();
        BankHeader header = new BankHeader();
        request.setHeader(header);
        //往明细请求里塞入银行账号
        header.setAcnt(acnt);
        //产品中来的
        header.setBizType(detailRequest.getHeader().getBizType());
        header.setSubBizType(detailRequest.getHeader().getSubBizType());
        header.setClientName(detailRequest.getHeader().getClientName());
        header.setClientVersion(detailRequest.getHeader().getClientVersion());
        header.setExtData(detailRequest.getHeader().getExtData());

        //给插件用
        header.setBankVersionID(acnt.getBankVersionId());
        header.setBankLoginID(acnt.getBankLoginId());
        header.setBizSeqID(detailRequest.getHeader().getLogBizSeqID());

        header.setCustomerID(detailRequest.getHeader().getCustomId());
        String isoCurrency = detailRequest.getHeader().getCurrency();
        if (StringUtils.isEmpty(isoCurrency)) {
            isoCurrency = acnt.getCurrency();
        }
        String bankCurrency = CurrencyUtils.convert2Bank(isoCurrency);
        // The converted bank currency is set on both the header and the request body, and
        // CurrencyPreCheckUtil later compares it with the account currency.
        header.setBankCurrency(bankCurrency);

        request.setPageSize(detailRequest.getBody().getPageSize());
        // The bank is always queried from page 1, whatever page the client asked for.
        request.setPageNum(1);
        request.setBankCurrency(bankCurrency);
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setExtData(detailRequest.getBody().getExtData());
        request.setSerialNo(detailRequest.getBody().getSerialNo());
        return request;
    }

    /**
     * 从银行同步当日明细，入库并缓存分页信息
     *
     * @param bankAcnt 当前的对象
     * @param today    当前时间
     */
    private void syncToday(BankAcnt bankAcnt, LocalDate today, BankDetailRequest request, Integer isKeyRepeat) {

        String isoCurrency= (String)EBContext.getContext().getRunningParams().get(business_iso_currency_key);
        // Lock key for the day. For example, customer C1, account 123 and currency CNY with a null
        // isKeyRepeat give "eb_detail_C1_123_<today>_CNY_", ending in an empty segment.
        String key = EB_DETAIL+request.getHeader().getCustomerID() + "_" + bankAcnt.getAccNo() + "_" + today.toString() + "_" + isoCurrency + "_" + (isKeyRepeat ==null?"": isKeyRepeat);
        //尝试获取锁
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 30, TimeUnit.SECONDS);
        if(StringUtils.isNotEmpty(result))
        {
            logger.error("当前查询当日明细请求出现重复，请等待30s后查询");
            throw EBExceiptionUtil.duplicateException(ResManager.loadKDString("当前查询当日明细请求出现重复，请等待30s后查询。",
                    "DetailMethod_40", "ebg-aqap-business", new Object[0]));
        }

        //初始化请求id,日志id
        EBContext.initParameter();
        MDC.put("subBizName", "todayDetail");
        IDetail detail = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IDetail.class,request);
        // The plugin is checked against the account currency and the bank currency before the bank
        // is contacted.
        CurrencyPreCheckUtil.checkDetailCurrency(detail, bankAcnt.getCurrency(), request.getBankCurrency());
        EBBankDetailResponse response = null;
        FEPAccess access = null;

        long takeUpTime = 0;
        try {
            long startTime = System.currentTimeMillis();
            // FEP access is taken just around the bank call and released in finally, with the MDC
            // business type reset, whether or not the call succeeds.
            access = FEPAccessUtil.access(EBContext.getContext().getBankVersionID(), EBContext.getContext().getBankLoginID());
            MDC.put("bussiness_type", "bussiness_bank");
            response = detail.detail(request);
            takeUpTime = System.currentTimeMillis() - startTime;
        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }

        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);
        String customID = EBContext.getContext().getCustomID();

        // The timing is recorded through the sync kit right after the call, before any filtering.
        syncKit.insert_sync_detail(bankAcnt.getAccNo(), customID, today, today,takeUpTime);


        //今天交易明细有部分银行可能会出现多币种的情况，返回的明细可能会有多币种的交易明细，此处需要根据平台请求币种做过滤。
        if(CollectionUtil.isNotEmpty(response.getDetails())&& !isoCurrency.equals(response.getDetails().get(0).getCurrency()))
        {
            boolean isOpenFilter=BusinessPropertyConfig.isOpenCurrencyFilter();
            if(isOpenFilter)
            {
                logger.info("交易明细框架检测到业务请求币种{}与银行插件响应币种{}不一致，过滤",
                        isoCurrency,response.getDetails().get(0).getCurrency());
            }
            else
            {
                logger.info("交易明细框架检测到业务请求币种{}与银行插件响应币种{}不一致，但是由于关闭了过滤开关，所以本次不过滤记录，将币种修改为上送币种，正常返回",
                        isoCurrency,response.getDetails().get(0).getCurrency());
            }
        }


        int bankDetailSize = response.getDetails().size();
        // Keeps only records dated on LocalDate.now() rather than the today argument. Records with
        // no transDate are dropped here instead of failing later in dealResponse.
        List<DetailInfo> detailInfoList= response.getDetails().stream().filter(detailInfo -> detailInfo.getTransDate() != null && detailInfo.getTransDate().compareTo(LocalDate.now()) == 0).collect(Collectors.toList());
        response.setDetails(DetailCurrencyFilterUtils.filterCurrency(detailInfoList,isoCurrency));
        //提示过滤信息
        if(bankDetailSize>response.getDetails().size()){
            logger.info("查询银行返回{}条交易明细；日期与币别过滤后，有{}条明细。", bankDetailSize, response.getDetails().size());
        }


        //插入今日明细到detailinfo
        dealResponse(bankAcnt, response, today, today);

        //从库中重新查询今日明细
        DetailInfoRepository detailInfoRepository = SpringContextUtil.getBean(DetailInfoRepository.class);
        // The cache is rebuilt from all stored rows of the day for this customer, currency and
        // isKeyRepeat, not just from this bank response.
        detailInfoList=detailInfoRepository.findByCustomIDAndAccNoAndCurrencyAndTransDateBetweenAndIsKeyRepeat(customID,bankAcnt.getAccNo(),isoCurrency,today,today,isKeyRepeat);

        //需要缓存分页信息
        syncService.removePagingTotalNum(bankAcnt.getAccNo(),today.toString(),isoCurrency,isKeyRepeat);

        //缓存明细分页信息
        syncService.savePagingDetail(detailInfoList,bankAcnt.getAccNo(),today.toString(),isoCurrency,request.getPageSize(),isKeyRepeat);
        //缓存当日总明细信息
        syncService.savePagingTotalNum(bankAcnt.getAccNo(),today.toString(),isoCurrency,detailInfoList.size(),isKeyRepeat);

        // Releases the lock; reached only when no earlier step threw.
        CosmicCache.delete(key);
    }

    /**
     * Syncs one history period from the bank and stores it. Unlike syncToday, a duplicate
     * concurrent request for the same key returns silently. Bank or storage failures write a
     * failed sync record and are rethrown as a service exception.
     */
    private void syncHistory(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate, BankDetailRequest request, Integer isKeyRepeat) {

        String isoCurrency= (String)EBContext.getContext().getRunningParams().get(business_iso_currency_key);
        // This key has both period dates and the raw isKeyRepeat, so a null value appears as the
        // text "null".
        String key = EB_DETAIL+request.getHeader().getCustomerID() + "_" + bankAcnt.getAccNo() + "_" + startDate.toString() + "_" + endDate.toString() +"_"+isoCurrency+"_"+isKeyRepeat ;
        //尝试获取锁
        String result = CosmicCache.putIfAbsentWithExpire(key, "exist", 30,TimeUnit.SECONDS);
        if(StringUtils.isNotEmpty(result))
        {
            logger.error("当前查询历史明细请求出现重复，请等待30s后查询");
            return;
        }

        Date date = new Date();
        LocalDate oneYearLater = LocalDateUtil.date2LocalDate(DateUtil.preYear(date, 1));
        //判断日期是否在一年前
        if (!BusinessPropertyConfig.isSearchFromBankLimit1Year() && (startDate.isBefore(oneYearLater) || endDate.isBefore(oneYearLater))) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("请前往[银企全局参数配置]页面，设置[交易明细允许联机查询一年前的记录]配置项为“是”。" +
                    "当前无法联机查询一年前的交易明细记录。", "DetailMethod_16", "ebg-aqap-business", new Object[0]));
        }
        EBContext.initParameter();
        MDC.put("subBizName", "hisDetail");
        IHisDetail detail = BankBundleManager.getInstance().getImpl(bankAcnt.getBankVersionId(), IHisDetail.class, request);
        // This is the same currency pre-check as for today, run against the history plugin.
        CurrencyPreCheckUtil.checkDetailCurrency(detail, bankAcnt.getCurrency(), request.getBankCurrency());
        FEPAccess access = null;

        long takeUpTime = 0;
        EBBankDetailResponse response;
        String customID   = EBContext.getContext().getCustomID();

        DetailSyncKit syncKit = SpringContextUtil.getBean(DetailSyncKit.class);
        try {
            long startTime = System.currentTimeMillis();
            access = FEPAccessUtil.access(EBContext.getContext().getBankVersionID(), EBContext.getContext().getBankLoginID());
            MDC.put("bussiness_type", "bussiness_bank");
            response = detail.hisDetail(request);
            takeUpTime = System.currentTimeMillis() - startTime;

        } catch (Exception ex) {

            // A failed bank call still leaves a sync record, marked false with no details.
            syncKit.insertSyncDetailRecord(null, bankAcnt.getAccNo(),bankAcnt.getBankName(), customID,startDate,endDate, isoCurrency,false);

            throw EBExceiptionUtil.serviceException(ex);

        } finally {
            MDC.put("bussiness_type", "bussiness_process");
            FEPAccessUtil.release(access);
        }

        // The timing of a successful call is recorded before filtering, as in syncToday.
        syncKit.insert_sync_detail(bankAcnt.getAccNo(),customID,startDate,endDate,takeUpTime);

        //历史交易明细有部分银行可能会出现多币种的情况，返回的明细可能会有多币种的交易明细，此处需要根据平台请求币种做过滤。
        if ( CollectionUtil.isNotEmpty(response.getDetails())&& !response.getDetails().get(0).getCurrency().equals(isoCurrency) ) {
            boolean isOpenFilter=BusinessPropertyConfig.isOpenCurrencyFilter();
            if(isOpenFilter)
            {
                logger.info("交易明细框架检测到业务请求币种{}与银行插件响应币种{}不一致，过滤",
                        isoCurrency,response.getDetails().get(0).getCurrency());
            }
            else
            {
                //过滤币种开关关闭，不过滤，将币种改回业务请求币别
                logger.info("交易明细框架检测到业务请求币种{}与银行插件响应币种{}不一致，但是由于关闭了过滤开关，所以本次不过滤记录，将币种修改为上送币种，正常返回",
                        isoCurrency,response.getDetails().get(0).getCurrency());
            }
        }

        int bankDetailSize = response.getDetails().size();
        // Inclusive date filter: for a period from the 1st to the 3rd, the records of the 1st, 2nd
        // and 3rd are kept. Records without a transDate are dropped.
        List<DetailInfo> detailInfos =response.getDetails().stream().filter(detailInfo -> detailInfo.getTransDate() != null && detailInfo.getTransDate().isBefore(endDate.plusDays(1)) && detailInfo.getTransDate().isAfter(startDate.minusDays(1))).collect(Collectors.toList());
        response.setDetails(DetailCurrencyFilterUtils.filterCurrency(detailInfos, isoCurrency));
        //提示过滤信息
        if(bankDetailSize>response.getDetails().size()){
            logger.info("查询银行返回{}条交易明细；日期与币别过滤后，有{}条明细。", bankDetailSize, response.getDetails().size());
        }

          try {
            dealResponse(bankAcnt, response, startDate, endDate);

            // The success record receives detailInfos, the date-filtered list taken before the
            // currency filter.
            syncKit.insertSyncDetailRecord(detailInfos,bankAcnt.getAccNo(),bankAcnt.getBankName(), customID,startDate,endDate,isoCurrency,true);

        } catch (Exception ex) {

            logger.info("插入数据库异常");

            // A storage failure turns the period's sync record into a failed one and rethrows; the
            // lock key is then left to expire after 30 seconds.
            syncKit.insertSyncDetailRecord(null, bankAcnt.getAccNo(),bankAcnt.getBankName(), customID, startDate, endDate,isoCurrency,false);
            throw EBExceiptionUtil.serviceException(ex);
        }


        CosmicCache.delete(key);
    }

    /**
     * Checks and normalises each bank record, then stores the batch and sets a cache flag for the
     * range. A single incomplete record makes Preconditions throw IllegalArgumentException, so
     * nothing from the batch reaches insertOrUpdate.
     */
    private void dealResponse(BankAcnt bankAcnt, EBBankDetailResponse response, LocalDate startDate, LocalDate endDate) {

        Map<String, String> currencyMap = new HashMap<>(16);
        List<DetailInfo> detailInfos = response.getDetails();
        String accType = BankAcntPropertyConfig.getAccType(bankAcnt.getAccNo());
        for (DetailInfo detail : detailInfos) {
            // Debit, credit, currency and transaction time must all be present; a zero amount is
            // accepted in place of a missing side.
            Preconditions.checkArgument(Objects.nonNull(detail.getDebitAmount()), ResManager.loadKDString("返回的明细数据不完整,借款金额(DebitAmount)不能为空.如果是收款，可以填入零", "DetailMethod_17", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getCreditAmount()), ResManager.loadKDString("返回的明细数据不完整,贷款金额(CreditAmount)不能为空.如果是付款，可以填入零", "DetailMethod_18", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("返回的明细数据不完整,币种(Currency)不能为空", "DetailMethod_19", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(detail.getTransTime()), ResManager.loadKDString("返回的明细数据不完整,交易时间(TransTime)不能为空。", "DetailMethod_20", "ebg-aqap-business", new Object[0]));

            detail.setBankLoginID(bankAcnt.getBankLoginId());
            detail.setBankVersionID(bankAcnt.getBankVersionId());

            //币种映射
            String bankCurrency = detail.getCurrency();
            // Each distinct bank currency code is converted once per batch and remembered in
            // currencyMap.
            if (!currencyMap.containsKey(bankCurrency)) {
                currencyMap.put(bankCurrency, CurrencyUtils.convert2Iso(bankCurrency));
            }
            String currency = currencyMap.get(bankCurrency);
            // An empty conversion result keeps the bank's own code on the record.
            if (!StringUtils.isEmpty(currency)) {
                detail.setCurrency(currency);
            }


            Preconditions.checkArgument(Objects.nonNull(detail.getCurrency()), ResManager.loadKDString("币种转换错误,币种(Currency)不能为空", "DetailMethod_21", "ebg-aqap-business", new Object[0]));

            //每个明细都设置进去
            detail.setCustomID(EBContext.getContext().getCustomID());
            detail.setAccType(accType);

            LocalDateTime transTime = detail.getTransTime();
            if (Objects.isNull(transTime)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的交易日期不能为空值。", "DetailMethod_22", "ebg-aqap-business", new Object[0]));
            }
            LocalDate transDate = detail.getTransDate();
            if (Objects.isNull(transDate)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("明细的记账日期（transDate）不能为空值。", "DetailMethod_23", "ebg-aqap-business", new Object[0]));
            }

            // Empty account number, account name and bank name are filled from the queried
            // account; values the bank sent are kept.
            if (StringUtils.isEmpty(detail.getAccNo())) {
                detail.setAccNo(bankAcnt.getAccNo());
            }

            if (StringUtils.isEmpty(detail.getAccName())) {
                detail.setAccName(bankAcnt.getAccName());
            }

            if (StringUtils.isEmpty(detail.getBankName())) {
                detail.setBankName(bankAcnt.getBankName());
            }

            // Amounts are rounded to 2 places half-up: 10.005 becomes 10.01 and 10.004 becomes
            // 10.00.
            detail.setCreditAmount(detail.getCreditAmount().setScale(2, RoundingMode.HALF_UP));
            detail.setDebitAmount(detail.getDebitAmount().setScale(2, RoundingMode.HALF_UP));
        }

        //入库
        DetailInfoService.getInstance().insertOrUpdate(detailInfos, bankAcnt, EBContext.getContext().getCustomID(), startDate, endDate);

        /**
         * 记录账号在该日期范围内已查询过明细的标记
         * 当日明细标记保留10分钟，历史明细标记保留1天
         */
        String key = "eb_detailFlag__" + bankAcnt.getCustomID() + "_" + bankAcnt.getBankVersionId() + "_" + bankAcnt.getAccNo() + "_" + startDate.toString() + "_" + endDate.toString();

        // The flag key uses the account's own customer ID, while the stored rows use the
        // context's. A range that is exactly today gets a 10-minute flag and any other range a
        // 1-day flag.
        boolean isToday = false;
        LocalDate today = LocalDate.now();
        if (startDate.isEqual(today) && endDate.isEqual(today)) {
            isToday = true;
        }
        if (isToday) {
            CosmicCache.putIfAbsentWithExpire(key, "1", 10, TimeUnit.MINUTES);
        } else {
            CosmicCache.putIfAbsentWithExpire(key, "1", 1, TimeUnit.DAYS);
        }


    }

    /**
     * Maximum online query count per day, read from the stored property "search_from_bank_max_num"
     * of object "ebg" / "common_business". It falls back to the configured default when no
     * property exists, and a non-numeric stored value makes Integer.parseInt throw
     * NumberFormatException.
     */
    int getSearchFromBankMaxNum()
    {
        ObjectPropertiesRepository objectPropertiesRepository = SpringContextUtil.getBean(ObjectPropertiesRepository.class);
        ObjectProperties objectProperties = objectPropertiesRepository.findByAttrKeyAndObjectNameAndObjectID("search_from_bank_max_num",
                "ebg", "common_business");
        if(objectProperties == null)
        {
            return BusinessPropertyConfig.getSearchFromBankMaxNumDefualtValue();
        }
        else
        {
            return Integer.parseInt(objectProperties.getAttrValue());
        }
    }

}
