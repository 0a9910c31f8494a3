/*
 * Base class for a bank's single payment. doBiz packs the request, lets KDProcessorFactory rewrite
 * it from the payment infos, opens a connection, sends it, then reads and parses the reply. It
 * sets the EBContext process flag before each stage. A failure before the connection is open
 * becomes a pay-fail exception with a message for that stage. A failure once connected is stored
 * on the context and doBiz returns null. preCheckInterface rejects a request whose bank currency,
 * converted to ISO, is not in SUPPORT_CURRENCY plus getSupportCurrency.
 */
package kd.ebg.aqap.business.payment.atomic;

import com.google.common.collect.Sets;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.route.PayTypeEnum;
import kd.ebg.aqap.common.framework.reconciliation.KDProcessorFactory;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

/**
 * 付款抽象实现。每个银行的付款都需要继承如下处理过程：
 * 单个付款 - 报文打包
 * 银企互联 - 向银行发送报文&接受银行响应报文
 * 单个付款 - 响应报文解析返回
 */
public abstract class AbstractPayImpl extends AbstractBankXmlImpl
        implements IPayTransfer
        ,IPay, ISupportCurrency {
    /**
     * Rebuilt on each preCheckInterface call, so it holds the set from the most recent check.
     */
    protected Set<String> currencies;
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {

        try {
            // The outer catch reads this flag to choose its error message, so the flag must be set
            // before each stage begins.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);

            // 处理款项属性及账户属性后重新打包请求报文
            requestStr = KDProcessorFactory.getInstance().processPaymentInfoAndRepack(requestStr,request.getPaymentInfos());

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory cf = getConnectionFactory();
            IConnection conn = getConnection(cf);
            openConnection(conn);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // From here on, any Throwable from opening the streams, send, recv, parse or closing
            // the streams goes to the inner handler, not the outer one.
            try (OutputStream out = getOutputStream(conn)) {
                send(out, requestStr);
                try (InputStream in = getInputStream(conn)) {
                    String responseStr = recv(in);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            } catch (Throwable e) {
                // The failure is recorded with setThrowableAfterSend and the caller gets null
                // instead of a pay-fail exception.
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            // errorMsg stays empty when the flag is neither PROCESS_CONNECTION nor PROCESS_PACK.
            String errorMsg = "";
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
                errorMsg = ResManager.loadKDString("创建付款连接时出现异常。", "AbstractPayImpl_0", "ebg-aqap-business", new Object[0]);
            } else if (PROCESS_PACK == EBContext.getContext().getProcessFlag()) {
                errorMsg = ResManager.loadKDString("打包银行付款请求报文出现异常。", "AbstractPayImpl_1", "ebg-aqap-business", new Object[0]);
            }
            throw EBExceiptionUtil.payFailException(errorMsg, e);
        }
    }

    /**
     * Whether the payment is a collection (sub-business type income), which a bank serves with
     * its own debit interface.
     */
    public boolean isIncome(PaymentInfo paymentInfo) {
        return PayTypeEnum.INCOME.getName().equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    public long getBankInterval() {
        return 0;
    }

    @Override
    public Set<String> getSupportCurrency() {
        // The default is CNY only. A bank overrides this to add currencies that preCheckInterface
        // will accept.
        return Sets.newHashSet("CNY");
    }

    @Override
    public void preCheckInterface(BankPayRequest bankRequest) {
        // This copies the shared SUPPORT_CURRENCY set, so addAll below adds this bank's
        // currencies only to this call's copy.
        currencies = Sets.newHashSet(SUPPORT_CURRENCY);
        currencies.addAll(getSupportCurrency());
        // Example: if convert2Iso yields USD and neither set contains it, a service exception is
        // thrown with USD in its message.
        String currency = CurrencyUtils.convert2Iso(bankRequest.getHeader().getBankCurrency());
        if (!currencies.contains(currency)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行不支持的币种：%s。", "AbstractPayImpl_2", "ebg-aqap-business", new Object[0]), currency));
        }
    }
}
