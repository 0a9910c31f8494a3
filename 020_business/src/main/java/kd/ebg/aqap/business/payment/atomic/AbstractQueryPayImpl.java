/*
 * Base class for querying a payment's result at the bank. doBiz packs, connects, sends, receives
 * and parses in order, sets the EBContext process flag before each stage, and returns the parsed
 * response. Any failure is recorded on the context. An EBPayUnknownException passes through
 * unchanged, and every other failure becomes a service exception with a generic query-failure
 * message. The throwException helpers let subclasses raise service exceptions from a message, a
 * cause, or both.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPayUnknownException;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractQueryPayImpl extends AbstractBankXmlImpl
        implements IQueryPayTransfer,
        IQueryPay {

    protected void throwException(String msg) {
        throw EBExceiptionUtil.serviceException(msg);
    }

    protected void throwException(Throwable th) {
        throw EBExceiptionUtil.serviceException(th);
    }

    private void throwException(Throwable th, String msg) {
        throw EBExceiptionUtil.serviceException(msg, th);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // Unlike the payment flow, the packed request is sent without being repacked. Failures
        // after the connection opens are thrown, not turned into a null result.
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
            }
        } catch (Throwable e0) {
            EBContext.getContext().setExceptionMsg(e0);
            // It is rethrown unwrapped so its type reaches the caller. Wrapping it would turn it
            // into a plain service exception.
            if (e0 instanceof EBPayUnknownException) {
                throw (EBPayUnknownException) e0;
            }
            String errorMsg = ResManager.loadKDString("查询付款出现异常。", "AbstractQueryPayImpl_0", "ebg-aqap-business", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg,e0);
        }
    }

    /**
     * Returns 0 unless a bank subclass overrides it.
     */
    public long getBankInterval() {
        return 0;
    }
}
