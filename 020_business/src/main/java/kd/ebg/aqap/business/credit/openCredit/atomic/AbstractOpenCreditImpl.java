/*
 * Base for bank-specific letter-of-credit implementations that exchange one message with the bank
 * over a connection supplied by the inherited bank XML framework. doBiz goes to doBizNoPage, which
 * builds the request text through packerUtil, opens a connection, sends, receives, and turns the
 * reply into details through parserUtil. A process flag is set on the current EBContext before
 * each stage. packerUtil and parserUtil each choose between the codeless packer or parser and the
 * subclass's own pack or parse. Failures once the connection is open are stored with
 * setThrowableAfterSend, the same context field BankQueryOpenCreditTask reads to mark details
 * UNKNOWN.
 */
package kd.ebg.aqap.business.credit.openCredit.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.codeless.packer.PackerUtil;
import kd.ebg.aqap.business.codeless.parser.ParseAqapUtil;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailResponse;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.service.codeless.CodeLessService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;

public abstract class AbstractOpenCreditImpl extends AbstractBankXmlImpl implements IOpenCreditTransfer,
        IOpenCredit {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractOpenCreditImpl.class);

    @Override
    public BankOpenCreditDetailResponse doBiz(BankOpenCreditDetailRequest request) {
        return doBizNoPage(request);
    }

    /**
     * Returns the parsed response, or null when anything fails after the connection is opened,
     * since that failure is recorded on the context rather than thrown. Failures while packing, or
     * while getting or opening the connection, are stored with setExceptionMsg and rethrown as a
     * pay-fail exception. The page tag passed to the packer is always null here.
     */
    public BankOpenCreditDetailResponse doBizNoPage(BankOpenCreditDetailRequest request) {
        String requestStr = "";
        String responseStr = "";
        try {
            //组织请求电文
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            requestStr = packerUtil(request, null);
            //建立连接
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // Both streams are closed by try-with-resources on every exit, including the return
            // from inside.
            try (OutputStream outputStream = getOutputStream(connection)) {
                //发送请求电文
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    //接收返回电文
                    responseStr = recv(inputStream);

                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    //解析返回电文
                    BankOpenCreditDetailResponse response = new BankOpenCreditDetailResponse(parserUtil(request, responseStr));
                    return response;
                }

            } catch (Exception t) {
                logger.error("业务异常：", t);
                EBContext.getContext().setThrowableAfterSend(t);
            }

        } catch (Exception e) {
            logger.error("开证异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.payFailException("credit error",e);
        }
        return null;

    }

    /**
     * Sends an already built message and returns the raw reply without packing or parsing.
     * Failures getting streams, sending or receiving are recorded as throwable-after-send and give
     * null. Failures getting or opening the connection are rethrown as a service exception.
     */
    public String doBussiness(String requestMsg) {
        String responseStr = "";
        //建立连接
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);

            try (OutputStream outputStream = getOutputStream(connection)) {
                //发送请求电文
                send(outputStream, requestMsg);

                //接收返回电文
                try (InputStream inputStream = getInputStream(connection);) {
                    responseStr = recv(inputStream);

                    return responseStr;

                } catch (Exception t) {
                    logger.error(t.getMessage());
                    logger.error("接收异常：" + EBExceiptionUtil.stackTraceString(t.getStackTrace()));
                    EBContext.getContext().setThrowableAfterSend(t);
                }
            } catch (Exception t) {
                logger.error("发送异常：", t);
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }


    /**
     * 包体处理工具
     *
     * @param request 业务报文头
     * @param pageTag 翻页标识
     * @return 请求电文正文
     */
    public  String packerUtil(BankOpenCreditDetailRequest request, String pageTag) {
        // In automatic mode, the struct id picks the layout PackerUtil fills and the packed text
        // passes through getSendMsg; otherwise the subclass's pack result is returned as is.
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            String rsp = packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);
        } else {
            return pack(request, pageTag);
        }
    }

    /**
     * 代码自动化包体处理
     *
     * @param request 业务请求报文头
     * @return 请求电文正文
     */
    public String packerAuto(BankOpenCreditDetailRequest request, String pageTag, String structId) {
        Map<String, String> map = getStructMapPacker();
        // The page tag, possibly null, is added to the struct map before packing, along with the
        // date text from getDateStr.
        map.put("pageTag", pageTag);//pageTag，翻页使用
        String dateStr = getDateStr();
        String rspMsg = PackerUtil.packerCreditOpen(request, map, structId, dateStr);
        return rspMsg;
    }

    /**
     * 包体处理工具
     *
     * @param request    业务请求报文头
     * @param responStr  响应电文
     * @return 响应电文正文
     */
    public List<OpenCreditDetail> parserUtil(BankOpenCreditDetailRequest request, String responStr) {
        // The raw reply always goes through getReceiveMsg first. Any failure in either parser is
        // logged and rethrown as a service exception carrying the original message, so callers see
        // one exception type.
        responStr = getReceiveMsg(responStr);
        try {
            if (isParserAuto()) {
                // The automatic parser reuses getStructIdPacker, the same id used when packing.
                String structId = getStructIdPacker();
                return parserAuto(request, structId, responStr);
            } else {
                return parse(request, responStr);
            }
        }catch (Exception e) {
            logger.error("信用证开证异常", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("信用证查询出现异常%s", "AbstractOpenCreditImpl_0", "ebg-aqap-business",
                    new Object[0]), e.getMessage()));
        }
    }

    /**
     * 代码自动化包体处理
     *
     * @param request      业务请求报文头
     * @param responStr    响应电文
     * @return 响应电文正文
     * @throws Exception 涉及反射可能出现的异常
     */
    public List<OpenCreditDetail> parserAuto(BankOpenCreditDetailRequest request, String structId, String responStr) throws Exception {
        //取数据包报文结构
        getStructMapPacker();
        EBContext context = EBContext.getContext();
        // The CodeLess definition is fetched only when the context has none, using interface code
        // "queryNoteDetail", the struct id and app "CREDIT". It is then kept on the context, so
        // later calls in the same context skip the lookup.
        if (context.getCodeLess() == null) {
            String bankVersion = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(bankVersion, "queryNoteDetail", structId, "CREDIT");
            context.setCodeLess(codeLess);
        }
        // The parser receives the request's details together with the reply text.
        List<OpenCreditDetail> details = ParseAqapUtil.parseCreditOpen(request.getDetails(), responStr);

        return details;
    }

}
