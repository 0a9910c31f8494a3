/*
 * Runs one page of a letter-of-credit received-documents query against a bank and turns the reply
 * into a paged response. doBiz hands off to doBizHold, which packs the request, opens a connection
 * from the factory, sends, receives and parses, then sets the page number, keep flag and batch id
 * on the result. Packing and parsing each choose between the codeless configuration path and the
 * subclass's own pack and parse methods. The process flag on the shared EBContext moves through
 * pack, connection, connected and parse, so it records the last stage reached when something
 * fails.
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
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;

public abstract class AbstractCreditReceivedImpl extends AbstractBankXmlImpl implements ICreditReceivedTransfer, ICreditReceived {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractCreditReceivedImpl.class);

    public AbstractCreditReceivedImpl() {
    }

    @Override
    public BankQueryCreditReceivedDetailResponse doBiz(BankQueryCreditReceivedDetailRequest request) {
        return this.doBizHold(request);
    }

    /**
     * Default for single-page banks: the next tag is always "0". A subclass overrides this,
     * together with isLastPage, to read a continuation tag from the raw reply.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "0";
    }

    /**
     * Default treats every reply as the last page, so with both defaults a query always ends after
     * one round trip with keepFlag "1".
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }

    public BankQueryCreditReceivedDetailResponse doBizHold(BankQueryCreditReceivedDetailRequest request) {
        try {
            // The request's page number, as a string, becomes both the current page on this
            // instance and the tag passed to packing; page 1 becomes "1".
            String pageTag = request.getPageNum() + "";
            this.setCurrentPage(pageTag);
            // Each process flag is set before its stage starts, so if packing throws, the context
            // still shows PROCESS_PACK.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = this.packerUtil(request, pageTag);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            // Both streams are closed in finally blocks, input before output. If the body already
            // failed, a failure on close is attached to it as suppressed rather than replacing it.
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
                    List<CreditReceived> list = this.parserUtil(request, responseStr);
                    BankQueryCreditReceivedDetailResponse response1 = new BankQueryCreditReceivedDetailResponse(list);
                    // pageTag is replaced by the next tag before isLastPage is called, so
                    // overrides receive the next tag, not the one that was sent.
                    pageTag = this.getNextPageTag(responseStr, pageTag);
                    // keepFlag "1" with page 0 ends the paging
                    String keepFlag = "0";
                    if (this.isLastPage(responseStr, pageTag)) {
                        keepFlag = "1";
                        response1.setPageNum(0);
                    } else {
                        // Example: a request for page 2 whose reply is not the last page yields
                        // page 3 with keepFlag "0".
                        response1.setPageNum(request.getPageNum() + 1);
                    }

                    // A null parse result ends paging whatever isLastPage said. Page 2 with
                    // isLastPage false would otherwise give page 3, but here it becomes page 0
                    // with keepFlag "1". An empty list does not trigger this.
                    if (list == null) {
                        keepFlag = "1";
                        response1.setPageNum(0);
                    }

                    // The batch id is copied from the request so that every page of the same query
                    // carries it.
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
            String errorMsg = ResManager.loadKDString("信用证查询出现异常", "AbstractCreditReceivedImpl_0", "ebg-aqap-business", new Object[0]);
            this.logger.error(errorMsg, e);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    /**
     * Raw exchange without process flags or parsing. It sends the given string unchanged and
     * returns the bank's reply text, closing the streams the same way doBizHold does; failures are
     * logged and wrapped.
     */
    public String doBussiness(String str) {
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            IConnection connection = this.getConnection(factory);
            this.openConnection(connection);

            OutputStream outputStream = this.getOutputStream(connection);
            Throwable outputError = null;

            String responseStr;
            try {
                this.send(outputStream, str);
                InputStream inputStream = this.getInputStream(connection);
                Throwable inputError = null;

                try {
                    responseStr = this.recv(inputStream);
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

            return responseStr;
        } catch (Exception e) {
            this.logger.error("与银行交互异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * With automatic packing, the codeless packer builds the message from the packer struct id and
     * getSendMsg post-processes it. Otherwise the subclass's pack receives the page tag.
     */
    public String packerUtil(BankQueryCreditReceivedDetailRequest request, String pageTag) {
        if (this.isPackerAuto()) {
            String structId = this.getStructIdPacker();
            String rsp = this.packerAuto(request, pageTag, structId);
            return this.getSendMsg(rsp);
        } else {
            return this.pack(request, pageTag);
        }
    }

    /**
     * The page tag is put under the key "pageTag" in the map from getStructMapPacker, then passed
     * with the struct id and the date string from getDateStr to PackerUtil.
     */
    public String packerAuto(BankQueryCreditReceivedDetailRequest request, String pageTag, String structId) {
        Map<String, String> map = this.getStructMapPacker();
        map.put("pageTag", pageTag);
        String dateStr = this.getDateStr();
        return PackerUtil.packerCreditReceived(request, map, structId, dateStr);
    }

    public List<CreditReceived> parserUtil(BankQueryCreditReceivedDetailRequest request, String responStr) {
        // getReceiveMsg runs before either parse path, so both the codeless parser and the
        // subclass's parse see the processed reply.
        responStr = this.getReceiveMsg(responStr);

        try {
            if (this.isParserAuto()) {
                // Parsing also uses the packer struct id; no separate parser id is read.
                String structId = this.getStructIdPacker();
                return this.parserAuto(request, structId, responStr);
            } else {
                return this.parse(request, responStr);
            }
        } catch (Exception e) {
            this.logger.error("到单查询异常", e);
            String errorMsg = ResManager.loadKDString("信用证查询出现异常%s", "AbstractCreditReceivedImpl_1", "ebg-aqap-business", new Object[0]);
            throw EBExceiptionUtil.serviceException(String.format(errorMsg, e.getMessage()));
        }
    }

    public List<CreditReceived> parserAuto(BankQueryCreditReceivedDetailRequest request, String structId, String responStr) throws Exception {
        this.getStructMapPacker();
        EBContext context = EBContext.getContext();
        // The codeless definition is looked up only when the context holds none, so a definition
        // already set on the context is reused for parsing.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(bankVersion, "queryCreditReceived", structId, "CREDIT");
            context.setCodeLess(codeLess);
        }

        List<CreditReceived> details = ParseAqapUtil.parseCreditQuery(request, responStr);
        return details;
    }
}
