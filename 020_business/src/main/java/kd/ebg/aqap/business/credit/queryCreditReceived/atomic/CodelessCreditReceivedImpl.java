/*
 * Runs one page of a received-credit query in which both packing and parsing are driven by
 * codeless configuration chosen through the given RouteBody. doBiz hands off to doBizHold, which
 * follows the same paging, process-flag and stream-closing steps as AbstractCreditReceivedImpl but
 * passes the route into packing and parsing. The route's interface name serves as the struct id.
 * An optional ICodelessCommon, found for the bank version through BankBundleManager, may rewrite
 * the message after packing and before parsing.
 */
package kd.ebg.aqap.business.credit.queryCreditReceived.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.codeless.packer.PackerUtil;
import kd.ebg.aqap.business.codeless.parser.ParseAqapUtil;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailResponse;
import kd.ebg.aqap.common.entity.biz.credit.CreditReceived;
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

public class CodelessCreditReceivedImpl extends AbstractBankXmlImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessCreditReceivedImpl.class);

    public CodelessCreditReceivedImpl() {
    }

    public BankQueryCreditReceivedDetailResponse doBiz(BankQueryCreditReceivedDetailRequest request, RouteBody routeBody) {
        request.getHeader().getSubBizType();
        return this.doBizHold(request, routeBody);
    }

    /**
     * Default for single-page banks: the next tag is always "0". A subclass overrides this,
     * together with isLastPage, to page through replies.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    /**
     * Default treats every reply as the last page, so with both defaults each query ends after one
     * round trip with keepFlag "1".
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    public BankQueryCreditReceivedDetailResponse doBizHold(BankQueryCreditReceivedDetailRequest request, RouteBody routeBody) {
        try {
            // The request's page number, as a string, is both the current page on this instance
            // and the tag used for packing.
            String pageTag = request.getPageNum() + "";
            this.setCurrentPage(pageTag);
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = this.packerUtil(request, pageTag, routeBody);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            // Streams are closed input first, then output. A close failure after an earlier error
            // is added to that error as suppressed.
            OutputStream outputStream = this.getOutputStream(connection);
            Throwable outputError = null;

            BankQueryCreditReceivedDetailResponse response;
            try {
                this.send(outputStream, requestStr);
                InputStream inputStream = this.getInputStream(connection);
                Throwable inputError = null;

                try {
                    String responseStr = this.recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    List<CreditReceived> list = this.parserUtil(request, responseStr, routeBody);
                    BankQueryCreditReceivedDetailResponse response1 = new BankQueryCreditReceivedDetailResponse(list);
                    // The next tag replaces pageTag before isLastPage sees it, so overrides are
                    // given the next tag rather than the one that was sent.
                    pageTag = this.getNextPageTag(responseStr, pageTag);
                    // keepFlag "1" with page 0 ends the paging
                    String keepFlag = "0";
                    if (this.isLastPage(responseStr, pageTag)) {
                        keepFlag = "1";
                        response1.setPageNum(0);
                    } else {
                        response1.setPageNum(request.getPageNum() + 1);
                    }

                    // A null parse result forces page 0 and keepFlag "1" even when isLastPage
                    // returned false. For example, page 2 would otherwise have advanced to page 3.
                    // An empty list does not trigger this.
                    if (list == null) {
                        keepFlag = "1";
                        response1.setPageNum(0);
                    }

                    response1.setBatchSeqId(request.getBatchSeqId());
                    response1.setKeepFlag(keepFlag);
                    response = response1;
                } catch (Throwable error) {
                    inputError = error;
                    throw error;
                } finally {
                    if (inputStream != null) {
                        if (inputError != null) {
                            try {
                                inputStream.close();
                            } catch (Throwable closeError) {
                                inputError.addSuppressed(closeError);
                            }
                        } else {
                            inputStream.close();
                        }
                    }

                }
            } catch (Throwable error) {
                outputError = error;
                throw error;
            } finally {
                if (outputStream != null) {
                    if (outputError != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable closeError) {
                            outputError.addSuppressed(closeError);
                        }
                    } else {
                        outputStream.close();
                    }
                }

            }

            return response;
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("信用证查询出现异常", "CodelessCreditReceivedImpl_0", "ebg-aqap-business", new Object[0]);
            this.logger.error(errorMsg, e);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    public String packerUtil(BankQueryCreditReceivedDetailRequest request, String pageTag, RouteBody routeBody) {
        // The struct id comes from the route's interface name, not from getStructIdPacker as in
        // the abstract class.
        String rsp = this.packerAuto(request, pageTag, routeBody.getInterfaceName());
        String bankVersionId = EBContext.getContext().getBankVersionID();
        ICodelessCommon iCodelessCommon = (ICodelessCommon)BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class, request);
        // Without a bank-specific ICodelessCommon, the packed text is sent unchanged; getSendMsg
        // is not applied on this path.
        return iCodelessCommon != null ? iCodelessCommon.dealAfterPacker(rsp) : rsp;
    }

    public String packerAuto(BankQueryCreditReceivedDetailRequest request, String pageTag, String structId) {
        Map<String, String> map = this.getStructMapPacker();
        map.put("pageTag", pageTag);
        String dateStr = this.getDateStr();
        return PackerUtil.packerCreditReceived(request, map, structId, dateStr);
    }

    public List<CreditReceived> parserUtil(BankQueryCreditReceivedDetailRequest request, String responStr, RouteBody routeBody) {
        // A null or empty reply is rejected before any bank hook or parsing runs.
        if (StringUtils.isEmpty(responStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回数据为空，无法解析", "CodelessCreditReceivedImpl_1", "ebg-aqap-business", new Object[0]));
        } else {
            String bankVersionId = EBContext.getContext().getBankVersionID();
            ICodelessCommon iCodelessCommon = (ICodelessCommon)BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class, request);
            if (iCodelessCommon != null) {
                // The bank hook runs before getReceiveMsg, so it sees the reply as received from
                // the connection.
                responStr = iCodelessCommon.dealBeforeParser(responStr);
            }

            responStr = this.getReceiveMsg(responStr);

            try {
                return this.parserAuto(request, routeBody.getInterfaceName(), responStr);
            } catch (Exception e) {
                this.logger.error("信用证查询异常", e);
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("信用证查询出现异常%s", "CodelessCreditReceivedImpl_2", "ebg-aqap-business", new Object[0]), e.getMessage()));
            }
        }
    }

    public List<CreditReceived> parserAuto(BankQueryCreditReceivedDetailRequest request, String structId, String responStr) throws Exception {
        this.getStructMapPacker();
        EBContext context = EBContext.getContext();
        // A codeless definition already on the context is reused; the lookup by route struct id
        // happens only when none is set.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            // The lookup uses the interface code "queryCreditReceived", the same code used in
            // AbstractCreditReceivedImpl, with the route's struct id, but only when the context
            // holds no codeless definition yet.
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(bankVersion, "queryCreditReceived", structId, "CREDIT");
            context.setCodeLess(codeLess);
        }

        List<CreditReceived> details = ParseAqapUtil.parseCreditQuery(request, responStr);
        return details;
    }
}
