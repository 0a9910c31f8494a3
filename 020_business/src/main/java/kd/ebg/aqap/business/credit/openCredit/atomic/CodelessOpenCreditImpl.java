/*
 * Runs a letter-of-credit opening-details query through codeless routing. The request is packed
 * using the route's interface name as the structure id, exchanged over a connection, and the reply
 * is parsed into OpenCreditDetail records. When packing, parsing and choosing the date, it looks
 * up an optional bank-specific ICodelessCommon for the context's bank version, which may adjust
 * the message or supply the date. The shared EBContext holds the process stage, recorded failures
 * and a lazily loaded CodeLess definition. The row argument decides whether an early failure is
 * thrown or only recorded.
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
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.OpenCreditDetail;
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

/**
 *  无代码方式查询开证交易实现类
 *
 */
public class CodelessOpenCreditImpl extends AbstractBankXmlImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessOpenCreditImpl.class);


    /**
     * 应用层获取交易报文
     */
    public BankOpenCreditDetailResponse doBiz(BankOpenCreditDetailRequest request, RouteBody routeBody, int row) {
        BankOpenCreditDetailResponse res = doBizNoPage(request, routeBody, row);
        return res;
    }


    /**
     * With row 1, a failure during packing or connection setup is recorded as the exception
     * message and rethrown. For any other row it is stored as a throwable after send and null is
     * returned. For example, a packing error on row 2 gives null and leaves the error in the
     * context. Failures after the connection opens always give null, since both catches take any
     * Throwable.
     */
    public BankOpenCreditDetailResponse doBizNoPage(BankOpenCreditDetailRequest request, RouteBody routeBody, int row) {
        String requestStr = "";
        String responseStr = "";

        try {
            //做包阶段
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            requestStr = packerUtil(request, null, routeBody);

            //报文进入发送阶段，更新进度状态
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            //建立连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getConnection(factory);
            openConnection(connection);
            //报文进入发送阶段，更新进度状态
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);

            try (OutputStream outputStream = getOutputStream(connection)) {
                //send阶段
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    //recv阶段
                    responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return new BankOpenCreditDetailResponse(parserUtil(request, responseStr));

                }
            } catch (Throwable ex) {
                logger.error("业务异常：", ex);
                EBContext.getContext().setThrowableAfterSend(ex);
                return null;
            }
        } catch (Throwable e) {
            logger.error("开证异常：", e);
            if (row == 1) {
                EBContext.getContext().setExceptionMsg(e);
                throw EBExceiptionUtil.serviceException(e);
            } else {
                EBContext.getContext().setThrowableAfterSend(e);
            }
            return null;
        }
    }


    /**
     * There is no getSendMsg step here, unlike the structured path in the abstract query class. If
     * a bank hook is found, it gets the final say over the packed text.
     */
    public String packerUtil(BankOpenCreditDetailRequest request, String pageTag, RouteBody routeBody) {
        String bankVersionId = "";
        bankVersionId = EBContext.getContext().getBankVersionID();

        String rsp = packerAuto(request, pageTag, routeBody.getInterfaceName());
        ICodelessCommon iCodelessCommon = BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class,
                request);
        if (iCodelessCommon != null) {
            return iCodelessCommon.dealAfterPacker(rsp);
        }
        return rsp;
    }

    /**
     * The date comes from getDateStr(request), so a registered bank hook can replace the default
     * date.
     */
    public String packerAuto(BankOpenCreditDetailRequest request, String pageTag, String structId) {
        //使用结构化组包
        Map<String, String> map = getStructMapPacker();
        //这里添加pageTag
        map.put("pageTag", pageTag);
        //添加默认日期
        String dateStr = getDateStr(request);
        return PackerUtil.packerCreditOpen(request, map, structId, dateStr);
    }

    public List<OpenCreditDetail> parserUtil(BankOpenCreditDetailRequest request, String responStr) {
        // The empty-reply check sits outside the try below, so its exception is not wrapped again.
        // Called from doBizNoPage, it reaches the inner catch and the query yields null.
        if (StringUtils.isEmpty(responStr)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("返回数据为空，无法解析", "CodelessOpenCreditImpl_0", "ebg-aqap-business")
            );
        }
        String bankVersionId = "";
        bankVersionId = EBContext.getContext().getBankVersionID();
        ICodelessCommon iCodelessCommon = BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class,
                request);

        // The bank hook adjusts the raw reply before getReceiveMsg runs, so its output is what
        // gets preprocessed and parsed.
        if (iCodelessCommon != null) {
            responStr = iCodelessCommon.dealBeforeParser(responStr);
        }
        responStr = getReceiveMsg(responStr);
        // The struct id comes from getStructIdPacker, not from the route, even though packing used
        // the route's interface name.
        try {
            String structId = getStructIdPacker();
            return parserAuto(request, structId, responStr);
        } catch (Exception e) {
            logger.error("信用证业务异常", e);
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("信用证查询出现异常%s", "CodelessOpenCreditImpl_1", "ebg-aqap-business"), e.getMessage())
            );
        }
    }


    /**
     * Fetches CodeLess only when the context has none yet. The key is the bank version,
     * queryNoteDetail, the struct id and CREDIT, so repeated rows in one context reuse the first
     * definition loaded.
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

    /**
     * Uses the bank hook's date when a hook exists for this bank version; otherwise it falls back
     * to the inherited no-argument getDateStr.
     */
    public String getDateStr(BankOpenCreditDetailRequest request) {
        //添加默认日期
        String bankVersionId = "";
        bankVersionId = EBContext.getContext().getBankVersionID();
        ICodelessCommon iCodelessCommon = BankBundleManager.getInstance().getImpl(bankVersionId, ICodelessCommon.class, request);
        if (iCodelessCommon != null) {
            return iCodelessCommon.getDateStr();
        }
        return getDateStr();
    }
}
