/*
 * Runs one bank request that fetches balance reconciliation results. If the rate check passes, it
 * packs the request into a string, opens a connection, sends it, reads the reply and parses it
 * into a response. Before each stage it records the stage in EBContext, so a failure leaves the
 * last stage reached on the context. Any exception is stored on the context, logged and rethrown
 * as a service exception with a localized message. When the rate check fails, it throws at once
 * with the interval message and makes no connection.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractQueryBalanceReconciliationImpl extends AbstractBankXmlImpl implements IQueryBalanceReconciliationTransfer, IBankService<BankQueryBalanceReconciliationRequest, EBBankQueryBalanceReconciliationResponse, BankQueryBalanceReconciliationRequest> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractQueryBalanceReconciliationImpl.class);

    /**
     * Subclasses supply pack, send, recv and parse; this method fixes their order. The process
     * flag moves PACK, CONNECTION, CONNECTED, PARSE, so the flag set when an error happens shows
     * how far the call got.
     */
    public EBBankQueryBalanceReconciliationResponse doBiz(BankQueryBalanceReconciliationRequest bankEBRequest) {
        if (canDoIt()) {
            try {
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = pack(bankEBRequest);
                // A null packed request fails here, inside the try, before any connection is
                // opened.
                Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                // The streams are nested so the input stream is closed first, then the output
                // stream. The send must finish before the reply is read.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        String responseStr = recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        return parse(bankEBRequest, responseStr);
                    }
                }
            } catch (Exception e) {
                // Preconditions failures land here too, because checkNotNull throws a
                // NullPointerException, which is an Exception.
                EBContext.getContext().setExceptionMsg(e);
                logger.error("同步余额对账结果业务出现异常:" + e.getMessage());
                String errorMsg = ResManager.loadKDString("同步余额对账结果业务出现异常。", "AbstractQueryBalanceReconciliationImpl_0", "ebg-aqap-business", new Object[0]);
                // The exception text is added to the localized message only when it is not empty;
                // otherwise the plain message is used.
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("同步余额对账结果业务出现异常:%s。", "AbstractQueryBalanceReconciliationImpl_1", "ebg-aqap-business", new Object[0]), e.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        } else {
            // The throttled path skips the try block, so no process flag or exception message is
            // set on the context.
            throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(getInterval()));
        }
    }
}
