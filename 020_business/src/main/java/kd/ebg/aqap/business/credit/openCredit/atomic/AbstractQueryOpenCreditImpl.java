/*
 * Runs a query for letter-of-credit opening details against a bank. The request is packed into a
 * message and sent over a connection from the inherited connection factory. The reply is parsed
 * into a list of OpenCreditDetail. Packing and parsing each pick either the structured codeless
 * path or the subclass's own pack or parse, based on isPackerAuto and isParserAuto. The shared
 * EBContext holds the current process stage, any recorded failure and a lazily loaded CodeLess
 * definition.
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
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 *  查询开证交易抽象类
 *
 */
public abstract class AbstractQueryOpenCreditImpl extends AbstractBankXmlImpl implements IOpenCreditTransfer,IQueryOpenCredit {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractQueryOpenCreditImpl.class);

    /**
     * 应用层获取交易报文
     */
    @Override
    public BankOpenCreditDetailResponse doBiz(BankOpenCreditDetailRequest request) {
        // Runs one unpaged exchange; no page tag is carried through.
        BankOpenCreditDetailResponse res = doBizNoPage(request);
        return res;
    }

    /**
     * @return 银行查询开证结果拉取间隔时间(ms)
     */
    public long getBankInterval() {

        // Zero means no wait between pulls; a subclass can override this with a bank-specific
        // delay in milliseconds.
        return 0;
    }

    public BankOpenCreditDetailResponse doBizNoPage(BankOpenCreditDetailRequest request) {
        String requestStr = "";
        String responseStr = "";

        // Stage flags move from pack to connection, then connected, then parse. Failures during
        // packing or connection setup reach the outer catch, which records the message in the
        // context and rethrows a service exception.
        try {
            //做包阶段
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            requestStr = packerUtil(request, null);
            //报文进入发送阶段，更新进度状态
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            //建立连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            //报文进入发送阶段，更新进度状态
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            // Once the connection is open, a failure in getting streams, sending, receiving or
            // parsing goes to the inner catch. There it is stored as a throwable after send and
            // null is returned, so callers must handle a null response.
            try (OutputStream outputStream = getOutputStream(connection)) {
                //send阶段
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    //recv阶段
                    responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return new BankOpenCreditDetailResponse(parserUtil(request, responseStr));

                }
            } catch (Exception ex) {
                logger.error("业务异常：", ex);
                EBContext.getContext().setThrowableAfterSend(ex);
                return null;
            }
        } catch (Exception e) {
            logger.error("开证异常：", e);
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    /**
     * Sends an already packed message and returns the raw reply, with no stage flags and no
     * parsing. An inner failure is wrapped with a localized text that adds the cause's message
     * when it is not empty. The outer catch then logs that wrapped exception and wraps it again.
     */
    public String doBussiness(String sendMsg) {
        try {
            //建立连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try (OutputStream outputStream = getOutputStream(connection)) {
                //send阶段
                send(outputStream,sendMsg);
                try (InputStream inputStream = getInputStream(connection)) {
                    //recv阶段
                    return recv(inputStream);
                }
            } catch (Exception e) {
                String msg = ResManager.loadKDString("同步出现异常", "AbstractQueryOpenCreditImpl_0", "ebg-aqap-business");
                if (!StringUtils.isEmpty(e.getMessage())) {
                    msg = String.format(ResManager.loadKDString("同步出现异常:%s", "AbstractQueryOpenCreditImpl_1", "ebg-aqap-business"), e.getMessage());

                }
                throw EBExceiptionUtil.serviceException(msg, e);
            }
        } catch (Exception e) {
            logger.error("发送异常：", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    /**
     * On the structured path the packed text also passes through getSendMsg; the subclass's pack
     * result is returned unchanged.
     */
    public String packerUtil(BankOpenCreditDetailRequest request, String pageTag) {
        //组包
        if (isPackerAuto()) {
            String structId = getStructIdPacker();
            String rsp = packerAuto(request, pageTag, structId);
            return getSendMsg(rsp);
        } else {
            return pack(request, pageTag);
        }

    }

    /**
     * Takes the map from getStructMapPacker and adds the page tag (null when called from
     * doBizNoPage) and the default date, then hands everything to PackerUtil with the struct id.
     */
    public String packerAuto(BankOpenCreditDetailRequest request, String pageTag, String structId) {
        //使用结构化组包
        Map<String, String> map = getStructMapPacker();
        //这里添加pageTag
        map.put("pageTag", pageTag);
        //添加默认日期
        String dateStr = getDateStr();
        return PackerUtil.packerCreditOpen(request, map, structId, dateStr);
    }

    public List<OpenCreditDetail> parserUtil(BankOpenCreditDetailRequest request, String responStr) {
        // getReceiveMsg runs before either parse path, so both get the same preprocessed reply.
        responStr = getReceiveMsg(responStr);
        // Any parse failure is logged and rethrown as a service exception whose text includes the
        // cause's message.
        try {
            if (isParserAuto()) {
                String structId = getStructIdPacker();
                return parserAuto(request, structId, responStr);
            } else {
                return parse(request, responStr);
            }
        } catch (Exception e) {
            logger.error("信用证开证异常", e);
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("信用证查询出现异常%s", "AbstractQueryOpenCreditImpl_2", "ebg-aqap-business"), e.getMessage())
            );
        }
    }


    /**
     * Fetches the CodeLess definition only when the context has none, so later calls in the same
     * context reuse it. The lookup key is the bank version, the queryNoteDetail interface, the
     * struct id and the CREDIT app.
     */
    public List<OpenCreditDetail> parserAuto(BankOpenCreditDetailRequest request, String structId, String responStr) throws Exception {
        getStructMapPacker();
        EBContext context = EBContext.getContext();
        if (context.getCodeLess() == null) {
            String bankVersion  = context.getBankVersionID();
            CodeLess codeLess = CodeLessService.getInstance().getCodeLessByBankVersionIDAndInterfaceCodeAndApp(bankVersion, "queryNoteDetail", structId, "CREDIT");
            context.setCodeLess(codeLess);
        }

        List<OpenCreditDetail> details = ParseAqapUtil.parseCreditOpen(request.getDetails(), responStr);
        return details;
    }

}
