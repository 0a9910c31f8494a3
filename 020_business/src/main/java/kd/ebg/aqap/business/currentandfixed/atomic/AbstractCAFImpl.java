package kd.ebg.aqap.business.currentandfixed.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * Send flow of a current/fixed conversion: pack, connect, send, receive, parse. A failure once the
 * message may have left is recorded as thrown-after-send and gives null, so the task marks the
 * rows unknown; earlier failures throw.
 */
public abstract class AbstractCAFImpl extends AbstractBankXmlImpl implements ICurAndFixed {

    public abstract String pack(BankCurAndFixedRequest request);

    public abstract EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String responseStr);

    /**
     * A bank's conversion classes are reached through the one implementation that overrides match
     * to take every row and hands each row to the class of its kind; with a single implementation
     * registered, that one is used without matching.
     */
    @Override
    public boolean match(CurAndFixedInfo info) {
        return false;
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        try {
            // The flag is set before each stage so the catch below can tell which stage failed.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory cf = getConnectionFactory();
            IConnection conn = getConnection(cf);
            openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // Opening either stream, sending, receiving and parsing all fall in this catch, so
            // even a reply that cannot be parsed counts as possibly sent.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)) {
                    String responseStr = recv(in);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            } catch (Throwable e) {
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = "";
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
                errorMsg = ResManager.loadKDString("创建定活互转连接时出现异常。", "AbstractCAFImpl_0", "ebg-aqap-business", new Object[0]);
            } else if (PROCESS_PACK == EBContext.getContext().getProcessFlag()) {
                errorMsg = ResManager.loadKDString("打包定活互转请求报文出现异常。", "AbstractCAFImpl_1", "ebg-aqap-business", new Object[0]);
            }
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }
}
