/*
 * Runs a credit query driven wholly by codeless configuration: the struct id comes from the
 * RouteBody's interface name, the request is always packed by PackerUtil and the reply always
 * parsed by ParseAqapUtil. doBiz sends the info sub-type down a single-page path and any other
 * sub-type down a paged path. An ICodelessCommon looked up from BankBundleManager by the context's
 * bank version can rewrite the packed message before sending and the raw reply before parsing.
 * Process flags, error details and the loaded codeless definition are kept on the shared
 * EBContext.
 */
package kd.ebg.aqap.business.credit.queryCredit.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.codeless.packer.PackerUtil;
import kd.ebg.aqap.business.codeless.parser.ParseAqapUtil;
import kd.ebg.aqap.business.credit.queryCredit.CreditConstants;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailResponse;
import kd.ebg.aqap.common.entity.biz.credit.Credit;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.ICodelessCommon;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.model.codeless.RouteBody;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CodelessCreditQueryImpl extends AbstractBankXmlImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessCreditQueryImpl.class);

    /**
     * Both paths need routeBody, because its interface name is used as the struct id for packing
     * and parsing.
     */
    public BankQueryCreditDetailResponse doBiz(BankQueryCreditDetailRequest request, RouteBody routeBody) {
        String subBizType = request.getHeader()
                .getSubBizType();
        // Any sub-type other than info, hold and reply included, goes to the paged path.
        if (!subBizType.equals(CreditConstants.CREDIT_INFO)) {
            return doBizHold(request, routeBody);
        }
        return doBizNoPage(request, routeBody);
    }

    /**
     * With this default tag and isLastPage returning true, doBizHold ends after one page unless a
     * subclass overrides them.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    /**
     * An override returning false makes doBizHold return the request page plus one with keepFlag
     * "0".
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    public BankQueryCreditDetailResponse doBizHold(BankQueryCreditDetailRequest request, RouteBody routeBody) {
        try {
            // The page number becomes the pageTag text, so page 2 is packed with pageTag "2".
            String pageTag = request.getPageNum() + "";
            setCurrentPage(pageTag);
            // Each phase writes its flag before it starts, so the flag on the context when the
            // catch block runs marks the last phase reached.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request, pageTag, routeBody);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory connectionFactory =
                    getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The request stream is closed only after the reply has been read, because the input
            // try block sits inside it.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<Credit> list = parserUtil(request, responseStr, routeBody);

                    BankQueryCreditDetailResponse response =
                            new BankQueryCreditDetailResponse(list);
                    // 是否最后一页
                    pageTag = getNextPageTag(responseStr, pageTag);
                    String keepFlag = "0";
                    if (isLastPage(responseStr, pageTag)) {
                        keepFlag = "1";
                        response.setPageNum(0);
                    } else {
                        response.setPageNum(request.getPageNum() + 1);
                    }

                    // parserUtil throws on an empty reply, so a null list here comes only from the
                    // parser itself, and it also ends paging.
                    if (list == null) {
                        keepFlag = "1";
                        response.setPageNum(0);
                    }

                    response.setBatchSeqId(request.getBatchSeqId());
                    response.setKeepFlag(keepFlag);
                    return response;
                }
            }

        } catch (Exception e) {
            // Failures from any phase, including service exceptions from parserUtil, are recorded,
            // logged and rethrown inside a new service exception with the localized message.
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("信用证查询出现异常",
                    "CodelessCreditQueryImpl_0",
                    "ebg-aqap-business",
                    new Object[0]);
            logger.error(errorMsg, e);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * A null pageTag is packed, and the response is always final: keepFlag "1", page 0 and one
     * page in total.
     */
    public BankQueryCreditDetailResponse doBizNoPage(BankQueryCreditDetailRequest request, RouteBody routeBody) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request, null, routeBody);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<Credit> list = parserUtil(request, responseStr, routeBody);
                    BankQueryCreditDetailResponse response =
                            new BankQueryCreditDetailResponse(list);
                    response.setKeepFlag("1");
                    response.setPageNum(0);
                    response.setBatchSeqId(request.getBatchSeqId());
                    response.setPagesTotalCount(1);
                    return response;
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("信用证查询出现异常",
                    "CodelessCreditQueryImpl_0",
                    "ebg-aqap-business",
                    new Object[0]);
            logger.error(errorMsg, e);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * Packing always goes through packerAuto with the route's interface name as struct id; unlike
     * AbstractCreditQueryImpl, no getSendMsg step is applied.
     */
    public String packerUtil(BankQueryCreditDetailRequest request, String pageTag, RouteBody routeBody) {
        String rsp = packerAuto(request, pageTag, routeBody.getInterfaceName());
        String bankVersionId = EBContext.getContext().getBankVersionID();
        // The lookup uses the context's bank version and the request; when no ICodelessCommon is
        // found, the packed message is sent unchanged.
        ICodelessCommon iCodelessCommon = (ICodelessCommon) BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class, request);
        if (iCodelessCommon != null) {
            return iCodelessCommon.dealAfterPacker(rsp);
        }
        return rsp;
    }

    public String packerAuto(BankQueryCreditDetailRequest request,
                             String pageTag, String structId) {
        Map<String, String> map = getStructMapPacker();
        // pageTag, null on the unpaged path, is written into the map from getStructMapPacker,
        // replacing any earlier value.
        map.put("pageTag", pageTag);
        String dateStr = getDateStr();
        return PackerUtil.packerCreditQuery(request, map, structId, dateStr);
    }

    public List<Credit> parserUtil(BankQueryCreditDetailRequest request, String responStr, RouteBody routeBody) {
        // An empty reply is rejected before any bank hook runs; inside doBizHold and doBizNoPage
        // this exception is caught and wrapped again.
        if (StringUtils.isEmpty(responStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回数据为空，无法解析",
                    "CodelessCreditQueryImpl_1",
                    "ebg-aqap-business",
                    new Object[0]));
        }
        String bankVersionId = EBContext.getContext().getBankVersionID();
        ICodelessCommon iCodelessCommon = (ICodelessCommon) BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class, request);
        // The bank hook sees the raw reply, and getReceiveMsg then works on the hook's output.
        if (iCodelessCommon != null) {
            responStr = iCodelessCommon.dealBeforeParser(responStr);
        }
        responStr = getReceiveMsg(responStr);
        try {
            return parserAuto(request, routeBody.getInterfaceName(), responStr);
        } catch (Exception e) {
            logger.error("信用证查询异常", e);
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("信用证查询出现异常%s",
                            "CodelessCreditQueryImpl_2",
                            "ebg-aqap-business",
                            new Object[0]),
                    e.getMessage()));
        }
    }

    public List<Credit> parserAuto(BankQueryCreditDetailRequest request, String structId,
                                   String responStr) throws Exception {
        getStructMapPacker();
        EBContext context = EBContext.getContext();
        // Loaded once per context under the "queryCredit" interface code, the same code used in
        // AbstractCreditQueryImpl. A codeless definition already in the
        // context is reused as is.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess =
                    CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(
                            bankVersion,
                            "queryCredit",
                            structId,
                            "CREDIT");
            context.setCodeLess(codeLess);
        }
        // Only the request and the reply go to ParseAqapUtil; structId was used only if the
        // definition had to be loaded.
        List<Credit> details = ParseAqapUtil.parseCreditQuery(request, responStr);
        return details;
    }
}
