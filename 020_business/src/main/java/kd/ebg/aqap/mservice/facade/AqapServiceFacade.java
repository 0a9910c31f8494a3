/*
 * Routes named service calls to service-method beans. A static table maps each service name to an
 * EBServiceMethod class, and register() hooks every name into the platform's dispatch at startup.
 * invoke() creates the bean for a name on its first call, builds a per-thread EBContext from the
 * request header, runs the method with currency mapping applied to the request and to the
 * response, and clears the context afterwards. A throwable raised while the method runs becomes an
 * error response of the method's own response type. requestType and errorResponse read the method
 * class's EBServiceMethod generic arguments: index 0 for the request and index 1 for the response.
 */
package kd.ebg.aqap.mservice.facade;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.aqap.business.apply.CancelApplyMethod;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.balancereconciliation.BalanceReconciliationMethod;
import kd.ebg.aqap.business.balancereconciliation.QueryBalanceReconciliationMethod;
import kd.ebg.aqap.business.balancereconciliation.UpdateBalanceReconciliationStatusMethod;
import kd.ebg.aqap.business.credit.OpenCreditMethod;
import kd.ebg.aqap.business.credit.QueryCreditMethod;
import kd.ebg.aqap.business.credit.QueryCreditReceivedMethod;
import kd.ebg.aqap.business.credit.QueryOpenCreditMethod;
import kd.ebg.aqap.business.currentandfixed.CafWithdrawNAccMethod;
import kd.ebg.aqap.business.currentandfixed.CurrentAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.QueryCurAndFixedMethod;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.business.financing.BuyFinancingMethod;
import kd.ebg.aqap.business.financing.QueryBuyFinancingMethod;
import kd.ebg.aqap.business.financing.QueryFinancingMethod;
import kd.ebg.aqap.business.financing.RedeemFinancingMethod;
import kd.ebg.aqap.business.monitor.MonitorMethod;
import kd.ebg.aqap.business.other.BankLoginConfigMethod;
import kd.ebg.aqap.business.other.BankLoginDetailMethod;
import kd.ebg.aqap.business.other.ListBankLoginMethod;
import kd.ebg.aqap.business.other.ListLicenseDetailMethod;
import kd.ebg.aqap.business.other.SyncAccountMethod;
import kd.ebg.aqap.business.other.SyncBankLoginMethod;
import kd.ebg.aqap.business.payment.LinkPayMethod;
import kd.ebg.aqap.business.payment.MockPayMethod;
import kd.ebg.aqap.business.payment.OverseaPayMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.business.payment.UpdatePayStatusMethod;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBException;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.core.ResolvableType;
import org.springframework.stereotype.Component;

/**
 * 应用 aqap 的服务门面：按服务名找到服务方法，用请求头建立 EBContext 后调用它。
 * 启动时把每个服务名注册到平台的服务分发上，页面和调度任务都经由这里调用。
 */
@Component
public class AqapServiceFacade {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AqapServiceFacade.class);

    /**
     * Service name to method class, filled once in the static block and only read afterwards.
     * Insertion order fixes the order in which register() walks the names. A name missing here is
     * rejected by checkedMethod.
     */
    private static final Map<String, Class<? extends EBServiceMethod>> METHODS = new LinkedHashMap<>();

    static {
        METHODS.put("balance", BalanceMethod.class);
        METHODS.put("detail", DetailMethod.class);
        METHODS.put("pay", PayMethod.class);
        METHODS.put("queryPay", QueryPayMethod.class);
        METHODS.put("overseaPay", OverseaPayMethod.class);
        METHODS.put("linkPay", LinkPayMethod.class);
        METHODS.put("mockPayTest", MockPayMethod.class);
        METHODS.put("updatePayStatus", UpdatePayStatusMethod.class);
        METHODS.put("ping", MonitorMethod.class);
        METHODS.put("listBankLogin", ListBankLoginMethod.class);
        METHODS.put("bankLoginConfig", BankLoginConfigMethod.class);
        METHODS.put("bankLoginDetail", BankLoginDetailMethod.class);
        METHODS.put("syncAccount", SyncAccountMethod.class);
        METHODS.put("syncBankLogin", SyncBankLoginMethod.class);
        METHODS.put("listLicenseDetail", ListLicenseDetailMethod.class);
        METHODS.put("cancelApply", CancelApplyMethod.class);
        METHODS.put("balanceReconciliation", BalanceReconciliationMethod.class);
        METHODS.put("queryBalanceReconciliation", QueryBalanceReconciliationMethod.class);
        METHODS.put("updateBalanceReconciliationStatus", UpdateBalanceReconciliationStatusMethod.class);
        METHODS.put("queryCredit", QueryCreditMethod.class);
        METHODS.put("openCredit", OpenCreditMethod.class);
        METHODS.put("queryCreditReceived", QueryCreditReceivedMethod.class);
        METHODS.put("queryOpenCredit", QueryOpenCreditMethod.class);
        METHODS.put("currentAndFixed", CurrentAndFixedMethod.class);
        METHODS.put("cafWithdrawNAcc", CafWithdrawNAccMethod.class);
        METHODS.put("queryCurAndFixed", QueryCurAndFixedMethod.class);
        METHODS.put("queryFinancing", QueryFinancingMethod.class);
        METHODS.put("queryBuyFinancing", QueryBuyFinancingMethod.class);
        METHODS.put("buyFinancing", BuyFinancingMethod.class);
        METHODS.put("redeemFinancing", RedeemFinancingMethod.class);
    }

    private final AutowireCapableBeanFactory beanFactory;

    /**
     * One bean per service name, created on that name's first call and reused by every later call.
     * ConcurrentHashMap.computeIfAbsent runs the creation at most once per name even when first
     * calls overlap.
     */
    private final Map<String, EBServiceMethod> instances = new ConcurrentHashMap<>();

    public AqapServiceFacade(AutowireCapableBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    /**
     * Runs once, after Spring builds the facade. Each table name is registered under "ebg"/"aqap"
     * and passed twice. The registered handler casts the first dispatch argument to EBRequest and
     * forwards it to invoke, so dispatch callers must pass the request first.
     */
    @PostConstruct
    public void register() {
        for (String name : METHODS.keySet()) {
            DispatchServiceHelper.register("ebg", "aqap", name, name, args -> invoke(name, (EBRequest) args[0]));
        }
    }

    /**
     * 服务的请求类型，供调用方把 JSON 报文读成请求对象。
     */
    public Class<?> requestType(String service) {
        // An unknown name throws the precheck exception from checkedMethod. If the method class
        // does not fix the request type, resolve() gives null.
        return typeArgument(service, 0);
    }

    @SuppressWarnings("unchecked")
    public EBResponse invoke(String service, EBRequest request) {
        // Bean creation and context building sit outside the try. An unknown service name, or
        // extData that is not valid JSON, therefore throws to the caller instead of becoming an
        // error response.
        EBServiceMethod method = instances.computeIfAbsent(service, name -> beanFactory.createBean(checkedMethod(name)));
        EBContext context = buildContext(request.getHeader());
        // The context is bound to the current thread before the method runs, so code it calls can
        // read it through EBContext.getContext().
        EBContext.setContext(context);
        try {
            // The request is passed through mappingCurrency before execution, and the result is
            // passed through it again before it is returned.
            EBRequest mapped = (EBRequest) method.mappingCurrency(request);
            return (EBResponse) method.mappingCurrency(method.executeClientRequest(mapped, context));
        } catch (Throwable e) {
            logger.error("服务" + service + "处理出现异常", e);
            return errorResponse(service, request.getHeader(), e);
        } finally {
            // The context is cleared in finally, on success and on failure alike, so the thread
            // does not keep this request's customer or bank login for its next call.
            EBContext.destroy();
        }
    }

    /**
     * Looks the name up in METHODS. A null result throws a precheck exception whose localized
     * message contains the name.
     */
    private Class<? extends EBServiceMethod> checkedMethod(String service) {
        Class<? extends EBServiceMethod> method = METHODS.get(service);
        if (method == null) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("服务%s不存在。",
                    "AqapServiceFacade_0", "ebg-aqap-business", new Object[0]), service));
        }
        return method;
    }

    private Class<?> typeArgument(String service, int index) {
        // Resolves the generic argument at the given index as the method class binds it on its
        // EBServiceMethod supertype. For a class implementing EBServiceMethod<A, B>, index 0
        // yields A and index 1 yields B.
        return ResolvableType.forClass(checkedMethod(service)).as(EBServiceMethod.class).getGeneric(index).resolve();
    }

    /**
     * 客户、银行版本和银行登录取自请求头：扩展数据里指定的优先，否则取请求账号所属的银行登录。
     */
    private EBContext buildContext(EBHeader header) {
        // A blank extData becomes an empty object, so every ext lookup below returns null instead
        // of failing.
        JSONObject ext = StrUtil.isBlank(header.getExtData()) ? new JSONObject() : JSON.parseObject(header.getExtData());
        // The bank version comes from ext "bankVersionID" if set, else from the header. The bank
        // login comes from ext "bankLoginID" only.
        String bankVersionID = StrUtil.isBlank(ext.getString("bankVersionID")) ? header.getBankVersion() : ext.getString("bankVersionID");
        String bankLoginID = ext.getString("bankLoginID");
        BankAcnt acnt = null;
        // The account is looked up only when the header gives an account number, using that number
        // and the header's customer id. The lookup may find no account.
        if (StrUtil.isNotBlank(header.getAccNo())) {
            acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(header.getAccNo(), header.getCustomId());
        }
        if (acnt != null) {
            // An account fills only the values still blank. Example: ext bankLoginID "L1" with no
            // version in ext or header gives version from the account and login "L1".
            bankVersionID = StrUtil.isBlank(bankVersionID) ? acnt.getBankVersionId() : bankVersionID;
            bankLoginID = StrUtil.isBlank(bankLoginID) ? acnt.getBankLoginId() : bankLoginID;
        }
        // The creation time is the current epoch milliseconds. The three logger numbers come from
        // ext and are null when absent.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(header.getCustomId())
                .bankVersionID(bankVersionID)
                .bankLoginID(bankLoginID)
                .bizName(header.getBizType())
                .subBizName(header.getSubBizType())
                .bizSeqID(header.getBizSeqID())
                .requestSeqID(header.getRequestSeqID())
                .logBizSeqID(header.getLogBizSeqID())
                .logRequestSeqID(header.getLogRequestSeqID())
                .loggerBatchNo(ext.getString("loggerBatchNo"))
                .loggerDetailNo(ext.getString("loggerDetailNo"))
                .loggerBankNo(ext.getString("loggerBankNo"))
                .build();
        // Attaches the looked-up account, which stays null when no account number was given or
        // none was found.
        context.setBankAcnt(acnt);
        return context;
    }

    private EBResponse errorResponse(String service, EBHeader header, Throwable e) {
        EBResponse response;
        try {
            // Builds the service's own response type with its no-arg constructor.
            response = (EBResponse) typeArgument(service, 1).newInstance();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            // Falls back to a plain EBResponse when the type is unresolved (null), cannot be
            // built, is not an EBResponse, or the service name is unknown.
            response = new EBResponse();
        }
        EBException exception = new EBException();
        exception.setMessage(e.getMessage());
        exception.setErrorClass(e.getClass().getName());
        exception.setStackTrace(EBExceiptionUtil.stackTraceString(e.getStackTrace()));
        // Only EBBaseException subclasses carry an error code. Other throwables leave it unset.
        if (e instanceof EBBaseException) {
            exception.setErrorCode(((EBBaseException) e).getErrorCode());
        }
        exception.setConnectionException(isConnectionError(e));
        // The request header is echoed back on the error response.
        response.setHeader(header);
        response.setException(exception);
        return response;
    }

    /** 异常或其原因之一是连接银行失败（银行服务把连接异常包在业务异常里抛出）。 */
    private static boolean isConnectionError(Throwable e) {
        // Walks the cause chain until a cause is null. Example: a wrapper exception whose cause is
        // an EBServiceException with code CONNECTION_ERROR makes this return true.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof EBServiceException && EBExceiptionUtil.CONNECTION_ERROR.equals(((EBServiceException) t).getErrorCode())) {
                return true;
            }
        }
        return false;
    }
}
