package kd.ebg.aqap.business.financing.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * Send flow of financing purchase, redemption and their status queries: pack, connect, send,
 * receive, parse. For a purchase or redemption a failure once the message may have left is
 * recorded as thrown-after-send and gives null, so the task marks the rows unknown; every other
 * failure throws.
 */
public abstract class AbstractFinancingImpl extends AbstractBankXmlImpl {

    public abstract String pack(BankFinancingRequest request);

    public abstract EBBankFinancingResponse parse(BankFinancingRequest request, String responseStr);

    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        // Only purchase and redemption implementations are submits; status query implementations
        // rethrow every failure.
        boolean submit = this instanceof IBuyFinancing || this instanceof IRedeemFinancing;
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory cf = getConnectionFactory();
            IConnection conn = getConnection(cf);
            openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream out = getOutputStream(conn)) {
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)) {
                    String responseStr = recv(in);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            } catch (Exception e) {
                if (!submit) {
                    throw e;
                }
                EBContext.getContext().setThrowableAfterSend(e);
                // Null instead of an exception, so the rows are not treated as failed and sent
                // again.
                return null;
            }
        } catch (Exception e) {
            // Also wraps failures rethrown by non-submit implementations, with the cause kept.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("理财业务出现异常。", "AbstractFinancingImpl_0", "ebg-aqap-business", new Object[0]), e);
        }
    }
}
