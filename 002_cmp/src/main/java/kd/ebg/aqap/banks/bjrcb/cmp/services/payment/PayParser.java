/*
 * Maps the head of a single-payment response to a PaymentState on the first PaymentInfo. A
 * ret_code of "0000" sets SUBMITED, meaning the bank has accepted the request. "9999" sets UNKNOWN
 * with a check or communication message. Any other code sets UNKNOWN with a generic message. In
 * each case ret_code and ret_info are stored, and the whole array is returned.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.payment;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Parser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 单笔付款报文解析
 */
public class PayParser {

    /**
     * 单笔付款响应报文解析
     */
    public EBBankPayResponse parsePay(PaymentInfo[] paymentInfos, String receiveMsg) throws EBServiceException {
        Document rspXml = Parser.parseReceiveMsg2Doc(receiveMsg);
        Element root = rspXml.getRootElement();
        Element head = root.getChild("head");
        String ret_code = head.getChildText("ret_code");
        String ret_info = head.getChildText("ret_info");
        // Only the first payment is updated, which relies on the batch size of 1 enforced by
        // CompanyPayImpl and PayPacker.
        PaymentInfo paymentInfo = paymentInfos[0];
        if (ret_code.equals("0000")) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("付款请求已经提交，银行系统已经受理。"
                    , "PayParser_0", "ebg-aqap-banks-bjrcb-cmp", new Object[0]), ret_code, ret_info);
        } else if ("9999".equals(ret_code)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("北京农商行CT通讯机校验错误，或者通讯失败。"
                            , "PayParser_1", "ebg-aqap-banks-bjrcb-cmp", new Object[0]), ret_code, ret_info);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未知"
                            , "PayParser_2", "ebg-aqap-banks-bjrcb-cmp", new Object[0]), ret_code, ret_info);
        }

        // Arrays.asList wraps the same array, so the response holds the PaymentInfo objects just
        // updated.
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }

}
