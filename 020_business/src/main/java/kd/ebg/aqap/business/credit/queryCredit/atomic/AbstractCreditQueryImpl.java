/*
 * Runs one credit query exchange with a bank: the request is packed into a message, sent over a
 * connection from the connection factory, and the reply is parsed into Credit records returned in
 * a BankQueryCreditDetailResponse. doBiz sends the info sub-type down a single-page path and every
 * other sub-type down a paged path. Packing and parsing each go either through the codeless
 * PackerUtil and ParseAqapUtil or through pack and parse, chosen by isPackerAuto and isParserAuto.
 * The EBContext from getContext is shared state: each stage writes a process flag to it, errors
 * are recorded on it, and a codeless definition is cached on it.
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
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;

/**
 * Methods called here but not defined in this class, such as pack, parse, isPackerAuto,
 * getStructIdPacker, getSendMsg and getReceiveMsg, come from AbstractBankXmlImpl or the two
 * interfaces; the paging hooks below can be overridden.
 */
public abstract class AbstractCreditQueryImpl extends AbstractBankXmlImpl
        implements ICreditQueryTransfer, ICreditDetail {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractCreditQueryImpl.class);

    @Override
    public BankQueryCreditDetailResponse doBiz(BankQueryCreditDetailRequest request) {
        String subBizType = request.getHeader()
                .getSubBizType();
        // Any sub-type other than info, including hold and reply, takes the paged path.
        if (!subBizType.equals(CreditConstants.CREDIT_INFO)) {
            return doBizHold(request);
        }
        return doBizNoPage(request);
    }

    /**
     * With this default and the default isLastPage below, doBizHold always ends after a single
     * page.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    public BankQueryCreditDetailResponse doBizHold(BankQueryCreditDetailRequest request) {
        try {
            // The request's page number as text is both the current page and the pageTag given to
            // the packer, so page 3 becomes "3".
            String pageTag = request.getPageNum() + "";
            setCurrentPage(pageTag);
            // Each phase writes its flag before it starts, so the flag left on the context when
            // the catch block runs shows the last phase reached.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = packerUtil(request, pageTag);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory connectionFactory =
                    getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The request stream stays open until the reply has been read, because the input
            // stream's try block sits inside this one.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<Credit> list = parserUtil(request, responseStr);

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

                    // A null parse result ends paging whatever the hooks say.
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
            // Every failure, including a service exception already raised by parserUtil, is
            // recorded on the context, logged and rethrown inside a new service exception with the
            // localized message.
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("信用证查询出现异常",
                    "AbstractCreditQueryImpl_0",
                    "ebg-aqap-business",
                    new Object[0]);
            logger.error(errorMsg, e);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * The response is always final: keepFlag "1", page 0 and one page in total.
     */
    public BankQueryCreditDetailResponse doBizNoPage(BankQueryCreditDetailRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            // No page is involved, so packerAuto stores null under the pageTag key.
            String requestStr = packerUtil(request, null);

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
                    List<Credit> list = parserUtil(request, responseStr);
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
                    "AbstractCreditQueryImpl_0",
                    "ebg-aqap-business",
                    new Object[0]);
            logger.error(errorMsg, e);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * Sends an already packed string and returns the raw reply, with no packing, parsing, process
     * flags or context error recording; failures are logged and wrapped in a service exception.
     */
    public String doBussiness(String requestStr) {
        try {
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);

            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    return responseStr;
                }
            }
        } catch (Exception e) {
            logger.error("与银行交互异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    /**
     * Only auto-packed messages pass through getSendMsg; the result of pack is sent as is.
     */
    public String packerUtil(BankQueryCreditDetailRequest request, String pageTag) {
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            String rsp = packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);
        } else {
            return pack(request, pageTag);
        }
    }

    public String packerAuto(BankQueryCreditDetailRequest request,
            String pageTag, String structId) {
        Map<String, String> map = getStructMapPacker();
        // The pageTag entry goes into the map returned by getStructMapPacker, replacing any
        // earlier pageTag value, before the map, struct id and date string reach PackerUtil.
        map.put("pageTag", pageTag);
        String dateStr = getDateStr();
        return PackerUtil.packerCreditQuery(request, map, structId, dateStr);
    }

    public List<Credit> parserUtil(BankQueryCreditDetailRequest request, String responStr) {
        // getReceiveMsg runs on the raw reply before both the codeless and the pack-specific
        // parse.
        responStr = getReceiveMsg(responStr);
        try {
            if (isParserAuto()) {
                // The packer's struct id is also the one used to look up the codeless definition
                // for parsing.
                String structId = getStructIdPacker();
                return parserAuto(request, structId, responStr);
            } else {
                return parse(request, responStr);
            }
        } catch (Exception e) {
            logger.error("信用证查询异常", e);
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("信用证查询出现异常%s",
                            "AbstractCreditQueryImpl_2",
                            "ebg-aqap-business",
                            new Object[0]),
                    e.getMessage()));
        }
    }

    public List<Credit> parserAuto(BankQueryCreditDetailRequest request, String structId,
            String responStr) throws Exception {
        getStructMapPacker();
        EBContext context = EBContext.getContext();
        // structId matters only on the first load; a definition already on the context is used
        // even if it came from another struct id.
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
        // Only the request and the reply string go to ParseAqapUtil; structId is not passed on.
        List<Credit> details = ParseAqapUtil.parseCreditQuery(request, responStr);
        return details;
    }

}
