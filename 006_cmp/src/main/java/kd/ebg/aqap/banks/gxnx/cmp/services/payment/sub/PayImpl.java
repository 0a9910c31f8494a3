/*
 * Sends a single outward payment from a group sub-account and records the bank's immediate reply
 * as a payment state. pack adds the transaction code CBE013 in front of the body built by
 * Packer.packSubAcntPay. parse splits off that prefix at the first '#', decodes the body and reads
 * errorCode from opRep/opResult. A success code leaves the payment SUBMITED. The later status
 * check goes through QueryPayImpl in this same package, which defaultQueryClass names with no
 * import.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.sub;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @desc 集团对外付款
 */
public class PayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // One payment per request to the bank.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Resolves to the sub-account query class in this package, not the same-bank one.
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String pay = Packer.packSubAcntPay(bankPayRequest);
        // The "CBE013|#" prefix must match getBizCode; parse removes everything up to the first
        // '#'.
        return "CBE013|#" + pay;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // If the reply holds no '#', index is -1 and the whole reply is treated as the body.
        int index = rspStr.indexOf("#");
        String body = rspStr.substring(index + 1);

        body = Packer.decodeResponse(body);

        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");

        //错误代码:  成功：000000  失败：非000000
        String errorCode = JDomUtils.getChildText(opResult, "errorCode");
        //错误原因
        String errorMessage = JDomUtils.getChildText(opResult, "errorMessage");

        // "000000" marks the order as accepted by the bank, so the state is SUBMITED and the final
        // result comes from the query.
        if ("000000".equalsIgnoreCase(errorCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "PayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]), errorCode, errorMessage);
        } else {
            // Every other code, or a missing one, becomes UNKNOWN rather than FAIL, with the
            // bank's own code and message kept.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "PayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]), errorCode, errorMessage);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CBE013";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("集团对外付款", "PayImpl_6", "ebg-aqap-banks-gxnx-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only the paying account is checked, so any payment from a sub-account matches, whatever
        // its sub business type or payee bank.
        return BankBusinessConfig.isSubAcnt(paymentInfo.getAccNo());
    }
}
