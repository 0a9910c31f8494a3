/*
 * Queries the status of one sub-account outward payment and maps the bank's order state to a
 * payment state. pack adds the CBE016 code in front of the body built by
 * Packer.packQuerySubAcntPay. parse splits the reply at its first '#', decodes it and reads
 * orderState from the first row under opRep/opResult/list. Because the batch size is 1, only the
 * first PaymentInfo of the request is updated, and the whole request list is then returned.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.sub;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @desc 集团对外付款查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public int getBatchSize() {
        // One payment per query, which is why parse reads only index 0 of the payment list.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        String packQuerySubAcntPay = Packer.packQuerySubAcntPay(bankPayRequest);
        // The "CBE016|#" prefix must match getBizCode; parse drops everything up to the first '#'.
        return "CBE016|#" + packQuerySubAcntPay;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // This relies on the batch size of 1, so the list holds exactly the one payment being
        // queried.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        int index = rspStr.indexOf("#");
        String body = rspStr.substring(index + 1);
        body = Packer.decodeResponse(body);

        Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
        Element opRep = root.getChild("opRep");
        Element opResult = opRep.getChild("opResult");

        // getChildElementNotNull is used to reach the row list under opResult.
        Element list = JDomUtils.getChildElementNotNull(opResult, "list");

        List row = list.getChildren();
        // When the list has no rows, the payment state is left unchanged and the request's
        // payments are returned as they were.
        if (CollectionUtil.isNotEmpty(row)) {
            // Only the first row is read, since a query covers a single order.
            Element element = (Element) row.get(0);

            //状态（50处理中，90成功，91失败，其余未知）
            String orderState = JDomUtils.getChildText(element, "orderState");

            // For example, orderState "50" gives SUBMITED, and the payment stays pending.
            if ("50".equalsIgnoreCase(orderState)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "QueryPayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]), orderState,
                        ResManager.loadKDString("银行处理中", "QueryPayImpl_2", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
            } else if ("90".equalsIgnoreCase(orderState)) {
                // "90" is the only value that yields SUCCESS.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]), orderState,
                        ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
            } else if ("91".equalsIgnoreCase(orderState)) {
                // "91" is the only value that yields FAIL.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-gxnx-cmp", new Object[0]), orderState,
                        ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
            } else {
                // Any other value, or a missing orderState, gives UNKNOWN; as in every branch, the
                // raw orderState is stored as the bank code and the localized text is used as both
                // message arguments.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-gxnx-cmp", new Object[0]), orderState,
                        ResManager.loadKDString("交易结果未知", "QueryPayImpl_5", "ebg-aqap-banks-gxnx-cmp", new Object[0]));
            }
        }
        // Returns the request's own list, which includes the PaymentInfo updated above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Must stay the same as the prefix written in pack.
        return "CBE016";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("集团对外付款查询", "QueryPayImpl_7", "ebg-aqap-banks-gxnx-cmp", new Object[0]);
    }
}
