/*
 * Base class for querying the result of an agreement request. doBiz does the same pack, connect,
 * send and receive exchange as the apply base class. Failures while sending or receiving are
 * swallowed, and parse gets whatever text was read, or an empty string. Failures in packing, in
 * the null check or in opening the connection are wrapped as a service exception.
 */
package kd.ebg.aqap.business.apply.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractQueryApplyImpl extends AbstractBankXmlImpl implements IQueryApplyTransfer, IBankService<BankQueryApplyRequest, EBBankQueryApplyResponse, BankQueryApplyRequest> {

    @Override
    public boolean match(BankQueryApplyRequest client) {
        return true;
    }

    @Override
    public EBBankQueryApplyResponse doBiz(BankQueryApplyRequest bankQueryApplyRequest) {

        // Starts empty, so parse receives "" when nothing was received.
        String response = "";
        if (canDoIt()) {//查询时间间隔
            try {
                String sendData = pack(bankQueryApplyRequest);
                Preconditions.checkNotNull(sendData, MultiLang.getBankRequestDataEmptyTip());
                ConnectionFactory connectionFactory = this.getConnectionFactory();
                IConnection connection = this.getConnection(connectionFactory);
                this.openConnection(connection);
                // This catch also covers getOutputStream, send and closing the output stream, so a
                // send failure still goes on to parse with an empty response.
                try (OutputStream outputStream = this.getOutputStream(connection)) {
                    send(outputStream, sendData);
                    try (InputStream inputStream = this.getInputStream(connection)) {
                        // If recv throws, response keeps its previous value, which is "" here.
                        response = recv(inputStream);
                    } catch (Exception e) {
                        // 忽略接收异常，按已收到的响应解析
                    }
                } catch (Exception e) {
                    // 忽略通讯异常，按已收到的响应解析
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询签约结果出现异常。", "AbstractQueryApplyImpl_0", "ebg-aqap-business", new Object[0]), e);
            }
            // parse runs outside the try, so its exceptions propagate unwrapped.
            return parse(bankQueryApplyRequest, response);
        } else {
            // Refused calls send nothing; the message reports getInterval().
            throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(this.getInterval()));
        }
    }


    public long getBankInterval() {
        return 0;
    }
}
