/*
 * Serves as the template for one bank call of the financing product query. Subclasses supply pack
 * and parse, and process runs pack, connect, send, receive and parse in that order. Before each
 * phase it records a process flag in the EBContext. doBiz, the entry that IQueryFinancing reaches,
 * only delegates to process. Any failure is stored in the context and rethrown as a service
 * exception.
 */
package kd.ebg.aqap.business.financing.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * Query flow of financing products: one page per process call; paging implementations loop on
 * process until parse marks the last page.
 */
public abstract class AbstractQueryFinancingImpl extends AbstractBankXmlImpl implements IBankServiceDesc {

    /**
     * This must return non-null; a null result is rejected before any connection is opened.
     */
    public abstract String pack(BankQueryFinancingDetailRequest request);

    /**
     * The request is passed along so the parse step can read fields such as the product code or
     * bank login.
     */
    public abstract EBBankQueryFinancingDetailResponse parse(BankQueryFinancingDetailRequest request, String responseStr);

    /**
     * Accepts every request; a subclass can override it to serve only some requests.
     */
    public boolean match(BankQueryFinancingDetailRequest request) {
        return true;
    }

    public EBBankQueryFinancingDetailResponse doBiz(BankQueryFinancingDetailRequest request) {
        return process(request);
    }

    public EBBankQueryFinancingDetailResponse process(BankQueryFinancingDetailRequest request) {
        try {
            // Each flag is set before its phase, so the context shows where a failure happened.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            // checkNotNull throws NullPointerException, which the outer catch also wraps into the
            // service exception.
            Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory cf = getConnectionFactory();
            IConnection conn = getConnection(cf);
            openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // Try-with-resources closes the input stream, then the output stream, even when parse
            // throws.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)) {
                    String responseStr = recv(in);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            }
        } catch (Exception e) {
            // The raw exception is recorded in the context before wrapping, keeping the original
            // cause available beside the localized message.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询理财产品出现异常。", "AbstractQueryFinancingImpl_0", "ebg-aqap-business", new Object[0]), e);
        }
    }
}
