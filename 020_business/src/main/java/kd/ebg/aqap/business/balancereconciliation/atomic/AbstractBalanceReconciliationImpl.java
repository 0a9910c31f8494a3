/*
 * Runs one balance reconciliation exchange with a bank through the request flow of
 * AbstractBankXmlImpl. doBiz packs the request with the subclass's pack, opens a connection from
 * its connection factory, sends the packed string, reads the reply and hands it to parse, setting
 * the EBContext process flag before each stage. If canDoIt refuses, a rate-limit error built from
 * getInterval is thrown instead. Any exception raised in these stages is stored in the context,
 * logged, and rethrown as a service exception.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 余额对账
 */
public abstract class AbstractBalanceReconciliationImpl extends AbstractBankXmlImpl implements IBalanceReconciliationTransfer, IBankService<BankBalanceReconciliationRequest, EBBankBalanceReconciliationResponse, BankBalanceReconciliationRequest> {
    private EBGLogger logger = kd.ebg.egf.common.log.EBGLogger.getInstance().getLogger(AbstractBalanceReconciliationImpl.class);

    @Override
    public EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest request) {
        // When canDoIt is false no stage runs and control falls through to the rate-limit
        // exception at the end.
        if (canDoIt()) {
            try {
                /*** 0. Package ***/
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String requestStr = pack(request);
                // A null packed request fails before any connection is opened; the thrown
                // exception is turned into a service error by the catch below.
                Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
                /*** 1. 建立连接 ***/
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                /*** 2. send ***/
                try (OutputStream os = getOutputStream(connection);) {
                    send(os, requestStr);
                    /*** 3. recv ***/
                    try (InputStream rs = getInputStream(connection)) {
                        String responseStr = recv(rs);
                        /*** 4. parse ***/
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        // A successful parse returns from inside the try, so the final throw is
                        // reached only when canDoIt refuses.
                        return parse(request, responseStr);
                    }
                }
            } catch (Exception e) {
                EBContext.getContext().setExceptionMsg(e);
                logger.error("余额对账业务出现异常:" + e.getMessage());
                String errorMsg = ResManager.loadKDString("余额对账业务出现异常。", "AbstractBalanceReconciliationImpl_0", "ebg-aqap-business", new Object[0]);
                // A null or empty message keeps the generic text; otherwise the message is
                // embedded, e.g. "timeout" gives "对账业务出现异常:timeout。".
                if (!StringUtils.isEmpty(e.getMessage())) {
                    errorMsg = String.format(ResManager.loadKDString("对账业务出现异常:%s。", "AbstractBalanceReconciliationImpl_1", "ebg-aqap-business", new Object[0]), e.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        }
        throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(getInterval()));
    }
}
