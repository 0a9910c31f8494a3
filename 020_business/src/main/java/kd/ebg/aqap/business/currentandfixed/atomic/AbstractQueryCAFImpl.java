/*
 * Bank adapters subclass this by supplying pack and parse, and doBiz drives them in order. Before
 * each stage runs, doBiz records it in the EBContext process flag, so the flag holds the last
 * stage reached when the error is logged. The only state shared between steps is that thread's
 * context and the one connection opened per call.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * Query flow of a current/fixed status: pack, connect, send, receive, parse; any failure throws.
 */
public abstract class AbstractQueryCAFImpl extends AbstractBankXmlImpl implements IQueryCurAndFixed {

    /**
     * Must return the full bank message for the rows in request; a null result ends the call
     * before any connection is opened.
     */
    public abstract String pack(BankCurAndFixedRequest request);

    /**
     * Receives the raw text read back from the bank and turns it into rows with their new state.
     */
    public abstract EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String responseStr);

    /**
     * Accepts every row whatever its kind, so there is no per-kind dispatch through match for
     * queries.
     */
    @Override
    public boolean match(CurAndFixedInfo info) {
        return true;
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            // Guava's checkNotNull throws a NullPointerException carrying the localized tip; the
            // catch below wraps it like any other failure.
            Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory cf = getConnectionFactory();
            IConnection conn = getConnection(cf);
            openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The try-with-resources blocks close the input and output streams even when recv or
            // parse throws.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)) {
                    String responseStr = recv(in);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            }
        } catch (Exception e) {
            // Unlike the send flow in AbstractCAFImpl, a failure after sending is not turned into
            // a null result. Every Exception, including one from parse, is recorded on the context
            // and rethrown as a service exception with one fixed localized message.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询定活互转状态出现异常。", "AbstractQueryCAFImpl_0", "ebg-aqap-business", new Object[0]), e);
        }
    }
}
