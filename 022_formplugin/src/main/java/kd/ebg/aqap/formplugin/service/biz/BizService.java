/*
 * Builds request envelopes for real-time balance, transaction detail, front-end machine heartbeat
 * and mock payment, and sends each one through DispatchServiceHelper.invokeBizService to an
 * "ebg"/"aqap" service, returning the typed response. Each public method fills an EBHeader and a
 * body, and puts one generated sequence under three logger keys in the header's ext data JSON.
 * Balance, detail and mock pay also copy that sequence into the logging MDC through initMDCLog
 * before logging the request and the response. Balance and detail turn a response that carries an
 * exception into EBBizException. The heartbeat methods send a JSON list of BankLoginBean built by
 * getMonitorData, and exactPing hands its list to proxyConnect.
 */
package kd.ebg.aqap.formplugin.service.biz;

import com.alibaba.fastjson.JSONException;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequestBody;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequestBody;
import kd.ebg.aqap.common.entity.biz.detail.DetailResponse;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequest;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorRequestBody;
import kd.ebg.aqap.common.entity.biz.monitor.MonitorResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.model.BankLoginBean;
import kd.ebg.aqap.formplugin.exception.EBBizException;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.mservice.facade.utils.CommonUtils;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.framework.biz.BizTypeEnum;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;
import kd.ebg.egf.common.model.bank.login.BankLoginKey;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed service whose injected repositories and config service are only read, never
 * written, by the methods below.
 */
@Service
public class BizService {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BizService.class);

    public static final String PAYTYPE_INDIVIDUAL = "individual";


    /**
     * Read only by todayBalance, to find the account's currency.
     */
    @Autowired
    private BankAcntRepository bankAcntRepository;

    /**
     * Looked up by customer ID plus bank login ID in ping and exactPing.
     */
    @Autowired
    private BankLoginRepository bankLoginRepository;


    /**
     * Supplies the key-value rows per login and customer from which getMonitorData picks the "ip"
     * and "exchangePort" values.
     */
    @Autowired
    private BankLoginConfigService bankLoginConfigService;

    /**
     * 初始化MDC信息
     *
     * @param sequenceID 业务流水号
     */
    private void initMDCLog(String sequenceID) {
        // All three keys get the same value. MDC is bound to the thread and nothing here removes
        // these entries, so they stay on the thread after the call returns.
        MDC.put("logger_bank_no", sequenceID);
        MDC.put("logger_batch_no", sequenceID);
        MDC.put("logger_detail_no", sequenceID);
    }

    /**
     * 实时余额查询
     */
    public BatchBalanceResponse todayBalance(String customerID, String accNo) {

        // The result is dereferenced for its currency with no null check, so the account must
        // exist for this account number and customer.
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(accNo, customerID);

        BatchBalanceRequest balanceRequest = new BatchBalanceRequest();
        EBHeader header = new EBHeader();
        header.setAccNo(accNo);
        header.setBizType("batchBalance");
        header.setSubBizType("batch_balance");
        header.setClientName("COSMIC-EBG");
        header.setClientVersion("1.0");
        header.setCustomId(customerID);
        // The same sequence goes into the ext data below and into the MDC before logging, which
        // ties the log lines to the request.
        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        header.setExtData(object.toString());
        String currency = bankAcnt.getCurrency();
        // A blank currency on the account falls back to CNY. The detail method does no such
        // defaulting.
        if (StringUtil.isNil(currency)) {
            currency = "CNY";
        }
        header.setCurrency(currency);
        header.setRequestTime(System.currentTimeMillis());

        BatchBalanceRequestBody body = new BatchBalanceRequestBody();
        balanceRequest.setHeader(header);
        balanceRequest.setBody(body);

        // Start and end are both the server's current date, formatted as eight digits (year,
        // month, day) with no separators, so the query covers today only.
        body.setStartDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDate(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        // The body's account list holds only the header's account.
        body.setAccNos(Lists.newArrayList(accNo));
        try {
            initMDCLog(bizSeqID);
            logger.info(1, "页面查询请求数据: \n{}", CommonUtils.prettyJson(JsonUtil.toJsonLine(balanceRequest)));
            BatchBalanceResponse balanceResponse = (BatchBalanceResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "balance", "balance", new Object[]{balanceRequest});
            logger.info(2, "页面查询响应数据: \n{}", CommonUtils.prettyJson(JsonUtil.toJsonLine(balanceResponse)));
            // A null response is returned as is. A response carrying an exception is turned into
            // EBBizException with only its message.
            if (Objects.nonNull(balanceResponse) && Objects.nonNull(balanceResponse.getException())) {
                throw new EBBizException(balanceResponse.getException().getMessage());
            }
            return balanceResponse;
        } catch (JSONException e) {
            throw new EBBizException(e);
        }
    }

    /**
     * 明细查询
     */
    public DetailResponse detail(String customerID, String accNo, LocalDate startDate, LocalDate endDate, String currency, Integer isKeyRepeat, int pageNum, int pageSize, boolean downloadFromBank) {
        DetailRequest detailRequest = new DetailRequest();

        DetailRequestBody body = new DetailRequestBody();
        detailRequest.setBody(body);
        EBHeader header = new EBHeader();
        detailRequest.setHeader(header);
        header.setAccNo(accNo);
        header.setBizType("detail");
        header.setSubBizType("");
        header.setClientName("COSMIC-EBG");
        header.setCustomId(customerID);
        header.setClientVersion("1.0");
        // The currency is passed through as given, with no default.
        header.setCurrency(currency);
        header.setRequestTime(System.currentTimeMillis());

        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        header.setExtData(object.toString());

        // startDate and endDate are formatted without a null check, so both must be non-null.
        body.setStartDate(startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setEndDate(endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        body.setPageNum(pageNum);
        body.setPageSize(pageSize);
        body.setIsKeyRepeat(isKeyRepeat);

        // The query runs synchronously. The serial number set below joins the account number,
        // start date and end date, so account "A1" queried over one range always yields the same
        // serial number, whatever the bizSeqID.
        body.setAsync(false);

        // 是否从银行下载
        body.setDownloadFromBank(downloadFromBank);
        // 设置流水号
        body.setSerialNo(accNo + startDate.format(DateTimeFormatter.BASIC_ISO_DATE) + endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        try {
            initMDCLog(bizSeqID);
            logger.info(1, "页面查询请求数据: \n{}", CommonUtils.prettyJson(JsonUtil.toJsonLine(detailRequest)));
            // Dispatched to the detail service and checked below in the same way as the balance
            // response.
            DetailResponse detailResponse = (DetailResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "detail", "detail", new Object[]{detailRequest});
            logger.info(2, "页面查询响应数据: \n{}", CommonUtils.prettyJson(JsonUtil.toJsonLine(detailResponse)));
            if (Objects.nonNull(detailResponse) && Objects.nonNull(detailResponse.getException())) {
                throw new EBBizException(detailResponse.getException().getMessage());
            }
            return detailResponse;
        } catch (JSONException e) {
            throw new EBBizException(e);
        }
    }


    /**
     * 前置机心跳监测，使用已配置的ip和端口
     */
    public MonitorResponse ping(String customID, String bankLoginID) {

        MonitorRequest monitorRequest = new MonitorRequest();
        MonitorRequestBody body = new MonitorRequestBody();
        body.setBizType("ping");
        body.setSubType("ping");

        BankLoginKey key = new BankLoginKey();
        key.setCustomId(customID);
        key.setBankLoginId(bankLoginID);
        // An unknown login gives an empty MonitorResponse instead of an exception, and nothing is
        // sent.
        BankLogin bankLogin = bankLoginRepository.findById(key);
        if (bankLogin == null) {
            return new MonitorResponse();
        }
        String bankVersion = bankLogin.getBankVersionId();
        bankLogin.getBankName();
        // getMonitorData returns at most one entry, built from the configured IP and port.
        String data = com.alibaba.fastjson.JSONObject.toJSONString(getMonitorData(customID, bankLogin.getBankVersionId(), bankLoginID, bankLogin.getBankName()));
        // toJSONString of a list never yields an empty string, so an absent IP or port shows up
        // as "[]" and is rejected here.
        if (StringUtil.isNil(data) || "[]".equals(data)) {
            // The message is loaded through ResManager under key BizService_0, so it follows the
            // resource bundle of ebg-aqap-formplugin.
            throw new EBBizException(ResManager.loadKDString("前置机ip或端口配置项不存在。", "BizService_0", "ebg-aqap-formplugin", new Object[0]));
        }
        body.setData(data);
        monitorRequest.setBody(body);
        EBHeader header = new EBHeader();
        // A heartbeat has no account. The login is identified instead by bankVersionID and
        // bankLoginID in the ext data.
        header.setAccNo(null);
        header.setCustomId(customID);
        header.setBizType("ping");
        header.setSubBizType("ping");
        header.setClientName("EBG AQAP");
        header.setClientVersion("1.0");
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());

        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        object.put("bankVersionID", bankVersion);
        object.put("bankLoginID", bankLoginID);
        header.setExtData(object.toString());

        monitorRequest.setHeader(header);

        // Unlike balance and detail, this path sets no MDC and does not inspect the response for
        // an exception.
        MonitorResponse monitorResponse = (MonitorResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "ping", "ping", new Object[]{monitorRequest});
        return monitorResponse;

    }


    /**
     * 前置机心跳监测，使用指定的ip和端口；ip为空时取已配置的ip
     */
    public MonitorResponse exactPing(String customID, String bankLoginID, String ip, Integer port) {
        // Same lookup as ping; a missing login returns an empty response.
        BankLoginKey key = new BankLoginKey();
        key.setCustomId(customID);
        key.setBankLoginId(bankLoginID);
        BankLogin bankLogin = bankLoginRepository.findById(key);
        if (bankLogin == null) {
            return new MonitorResponse();
        }
        String bankVersion = bankLogin.getBankVersionId();
        // This path has no check for an empty list, so a missing IP or non-positive port is
        // forwarded to proxyConnect as "[]".
        String data = com.alibaba.fastjson.JSONObject.toJSONString(getMonitorData(customID, bankLogin.getBankVersionId(), bankLoginID, bankLogin.getBankName(), ip, port));
        return proxyConnect(customID, bankVersion, bankLoginID, data);

    }

    /**
     * 构造心跳监测请求的数据
     */
    private List<BankLoginBean> getMonitorData(String customID, String bankVersionID, String bankLoginID, String bankName) {
        // Capacity one, because at most one bean is added.
        List<BankLoginBean> bankLoginList = new ArrayList<>(1);

        String bankLoginIP = "";
        String bankLoginPort = "";
        // All rows are scanned, with IDs compared ignoring case. If "ip" or "exchangePort" appears
        // more than once, the last row wins.
        List<BankLoginConfigKVN> configKVNS = bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID, customID);
        for (BankLoginConfigKVN configKVN : configKVNS) {
            if ("ip".equalsIgnoreCase(configKVN.getBankConfigID())) {
                bankLoginIP = configKVN.getBankConfigValue();
            } else if ("exchangePort".equalsIgnoreCase(configKVN.getBankConfigID())) {
                bankLoginPort = configKVN.getBankConfigValue();
            }
        }

        if (StringUtil.isNotNil(bankLoginIP) && StringUtil.isNotNil(bankLoginPort)) {
            BankLoginBean bankLoginBean = new BankLoginBean();
            bankLoginBean.setIp(bankLoginIP);
            // A port value that is not an integer, such as "80a", throws NumberFormatException out
            // of ping.
            bankLoginBean.setPort(Integer.parseInt(bankLoginPort));
            bankLoginBean.setBankVersionId(bankVersionID);
            bankLoginBean.setBankLoginId(bankLoginID);
            bankLoginBean.setBankLoginName(bankName);
            // Email and phone are always sent as empty strings for heartbeats.
            bankLoginBean.setEmail("");
            bankLoginBean.setPhoneNum("");

            bankLoginList.add(bankLoginBean);
        }
        return bankLoginList;
    }


    /**
     * Variant used by exactPing. The caller's port is used as given, and the configured IP is used
     * only when no IP is passed in.
     */
    private List<BankLoginBean> getMonitorData(String customID, String bankVersionID, String bankLoginID, String bankName, String bankLoginIP, Integer bankLoginPort) {
        List<BankLoginBean> bankLoginList = new ArrayList<>(1);


        // Stops at the first row whose ID is "ip" ignoring case, unlike the other overload, where
        // the last row wins.
        if (StringUtils.isEmpty(bankLoginIP)) {
            List<BankLoginConfigKVN> configKVNS = bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID, customID);
            for (BankLoginConfigKVN configKVN : configKVNS) {
                if ("ip".equalsIgnoreCase(configKVN.getBankConfigID())) {
                    bankLoginIP = configKVN.getBankConfigValue();
                    break;
                }
            }
        }

        // A null port throws NullPointerException on unboxing, while a port of 0 or below yields
        // an empty list.
        if (StringUtil.isNotNil(bankLoginIP) && bankLoginPort > 0) {
            BankLoginBean bankLoginBean = new BankLoginBean();
            bankLoginBean.setIp(bankLoginIP);
            bankLoginBean.setPort(bankLoginPort);
            bankLoginBean.setBankVersionId(bankVersionID);
            bankLoginBean.setBankLoginId(bankLoginID);
            bankLoginBean.setBankLoginName(bankName);
            bankLoginBean.setEmail("");
            bankLoginBean.setPhoneNum("");

            bankLoginList.add(bankLoginBean);
        }
        return bankLoginList;
    }


    /**
     * Builds the same heartbeat envelope as ping but takes the payload as a ready-made string,
     * which this method never validates. It returns the raw response without MDC setup or
     * exception checks.
     */
    public MonitorResponse proxyConnect(String customID, String bankVersion, String bankLoginID, String data) {


        MonitorRequest monitorRequest = new MonitorRequest();
        MonitorRequestBody body = new MonitorRequestBody();
        body.setBizType("ping");
        body.setSubType("ping");

        body.setData(data);
        monitorRequest.setBody(body);
        EBHeader header = new EBHeader();
        header.setAccNo(null);
        header.setCustomId(customID);
        header.setBizType("ping");
        header.setSubBizType("ping");
        header.setClientName("EBG AQAP");
        header.setClientVersion("1.0");
        header.setCurrency("CNY");
        header.setRequestTime(System.currentTimeMillis());

        // Each call gets a fresh sequence for the ext data logger keys.
        String bizSeqID = Sequence.gen18Sequence();
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        object.put("bankVersionID", bankVersion);
        object.put("bankLoginID", bankLoginID);
        header.setExtData(object.toString());

        monitorRequest.setHeader(header);

        MonitorResponse monitorResponse = (MonitorResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "ping", "ping", new Object[]{monitorRequest});
        return monitorResponse;

    }

    /**
     * The customer ID is the tenant of the current RequestContext rather than a parameter, so this
     * must run inside a request context.
     */
    public PayResponse mockPayTest(List<PayDetail> payDetails, String accNo, String bizType, String subBizType, String bd_currency, String currency, String batchSeqID) {
        String customID = RequestContext.get().getTenantId();
        EBHeader header = getEBHeader(customID, accNo, bizType, subBizType, bd_currency, currency, batchSeqID);
        // Each detail's amount string is parsed as a BigDecimal and summed, so "10.5" plus "2.25"
        // gives 12.75. A non-numeric amount throws NumberFormatException.
        BigDecimal totalAmount = new BigDecimal("0.00");
        for (PayDetail payDetail : payDetails) {
            totalAmount = totalAmount.add(new BigDecimal(payDetail.getAmount()));
        }

        PayBody body = new PayBody();
        body.setBatchRollBack("true");
        // Each call gets a new batch business number from ID.genLongId, while the batch sequence
        // comes from the caller.
        body.setBatchBizNo(String.valueOf(ID.genLongId()));
        body.setBatchSeqID(batchSeqID);
        body.setFeeType(0);
        // setScale(2) with no rounding mode throws ArithmeticException when the total has more
        // than two decimals, such as "1.005". With two decimals or fewer it pads, so 12.5 becomes
        // "12.50".
        body.setTotalAmount(totalAmount.setScale(2).toPlainString());
        body.setTotalCount(payDetails.size());
        body.setDetails(payDetails);
        PayRequest payRequest = new PayRequest();
        payRequest.setHeader(header);
        payRequest.setBody(body);
        // The batch sequence is used as the MDC trace value. bizName is also added, and neither
        // entry is removed afterwards.
        initMDCLog(batchSeqID);
        MDC.put("bizName", bizType);
        logger.info(1, "页面查询请求数据: \n{}", CommonUtils.prettyJson(JsonUtil.toJsonLine(payRequest)));
        // There is no try block and no exception check, so the response is returned exactly as the
        // dispatched service produced it.
        PayResponse payResponse = (PayResponse) DispatchServiceHelper.invokeBizService("ebg", "aqap", "mockPayTest", "mockPayTest", new Object[]{payRequest});
        logger.info(2, "页面查询响应数据: \n{}", CommonUtils.prettyJson(JsonUtil.toJsonLine(payResponse)));

        return payResponse;
    }

    /**
     * Builds the header used only by mockPayTest. The operation name is fixed to MOCK_PAY_TEST
     * whatever bizType is passed, and bd_currency travels in the ext data next to the logger keys.
     */
    private EBHeader getEBHeader(String customID, String accNo, String bizType, String subBizType, String bd_currency, String currency, String bizSeqID) {
        EBHeader header = new EBHeader();
        header.setAccNo(accNo);
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setClientName("COSMIC-EBG");
        header.setClientVersion("1.0");
        header.setCustomId(customID);
        JSONObject object = new JSONObject();
        object.put("loggerBatchNo", bizSeqID);
        object.put("loggerDetailNo", bizSeqID);
        object.put("loggerBankNo", bizSeqID);
        object.put("bd_currency",bd_currency);
        header.setExtData(object.toString());
        header.setCurrency(currency);
        header.setRequestTime(System.currentTimeMillis());
        header.setOperationName(BizTypeEnum.MOCK_PAY_TEST.getName());
        return header;
    }


}
