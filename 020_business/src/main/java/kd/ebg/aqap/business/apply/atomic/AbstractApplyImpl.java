/*
 * Base class for bank-specific agreement requests. When the rate check canDoIt allows it, doBiz
 * does one exchange with the bank: pack the request, open a connection, send, receive and parse.
 * Subclasses supply the packing and parsing. Any exception in that chain is logged and rethrown as
 * a service exception. A message containing the configured ACCOUNTNAME_ERROR text gets a dedicated
 * account-name error instead.
 */
package kd.ebg.aqap.business.apply.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public abstract class AbstractApplyImpl extends AbstractBankXmlImpl implements IApplyTransfer, IBankService<BankApplyRequest, EBBankApplyResponse, BankApplyRequest> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractApplyImpl.class);

    @Override
    public boolean match(BankApplyRequest client) {
        // Accepts every request.
        return true;
    }

    @Override
    public EBBankApplyResponse doBiz(BankApplyRequest bankApplyRequest) {
        if (canDoIt()) {//查询时间间隔
            try {
                String sendData = pack(bankApplyRequest);
                // A null result from pack fails here and falls into the generic catch below.
                Preconditions.checkNotNull(sendData, ResManager.loadKDString("打包后待发送的数据不能为空。", "AbstractApplyImpl_0", "ebg-aqap-business", new Object[0]));
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                // The nested try-with-resources closes the input stream first, then the output
                // stream, even when parse throws.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, sendData);
                    try (InputStream inputStream = getInputStream(connection)) {
                        String response = recv(inputStream);
                        EBBankApplyResponse parse = parse(bankApplyRequest, response);
                        return parse;
                    }
                }
            } catch (Exception e) {
                logger.error("签约申请失败", e);

                // 账户名错误时给出明确的报错提示
                if (e.getMessage() != null && e.getMessage().contains(PropertiesConstants.getValue("ACCOUNTNAME_ERROR"))) {
                    String msg = ResManager.loadKDString("签约申请失败: 账户名填写错误。", "AbstractApplyImpl_1", "ebg-aqap-business", new Object[0]);
                    throw EBExceiptionUtil.serviceException(msg);
                }

                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签约申请失败", "AbstractApplyImpl_2", "ebg-aqap-business", new Object[0]), e);
            }
        } else {
            // When canDoIt refuses, nothing is sent, and the message reports the getInterval()
            // value.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("接口限流 调用频率为 : %s毫秒。", "AbstractApplyImpl_5", "ebg-aqap-business", new Object[0]), getInterval()));

        }
    }

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public long getBankInterval() {
        return 0;
    }
}
