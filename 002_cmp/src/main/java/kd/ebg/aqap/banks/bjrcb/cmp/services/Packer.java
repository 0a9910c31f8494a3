/*
 * Builds the shared pieces of every request: an XML head element and the length-prefixed frame
 * that wraps the serialized request. Callers put the head into their root element, serialize it,
 * and then pass the string to packSendMsg.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.ebg.aqap.banks.bjrcb.cmp.utils.MessageUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    public Packer() {
    }

    /**
     * Fills the head in a fixed order, leaving cms_corp_no, user_no, org_code, serial_no, sign and
     * reserved empty. req_no is a generated 18-character sequence, except for trade code 300001,
     * where it is the batch sequence ID from paymentInfo. paymentInfo may be null only for other
     * trade codes. trade_code must not be null.
     */
    public static Element getCommonHead(String trade_code, String file_flag, PaymentInfo paymentInfo) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "tr_code", trade_code);
        JDomUtils.addChild(head, "cms_corp_no");
        JDomUtils.addChild(head, "user_no");
        JDomUtils.addChild(head, "org_code");
        JDomUtils.addChild(head, "serial_no");
        // 300001 批量付款接口使用批次号作为请求号
        String serialNo = Sequence.gen18Sequence();
        if (trade_code.equalsIgnoreCase("300001")) {
            serialNo = paymentInfo.getBankBatchSeqID();
        }
        JDomUtils.addChild(head, "req_no", serialNo);
        // One Date instance feeds both tr_acdt and tr_time, so the date and time describe the same
        // instant.
        Date now = new Date();
        JDomUtils.addChild(head, "tr_acdt", DateUtil.formatDate(now));
        JDomUtils.addChild(head, "tr_time", DateUtil.formatTime(now));
        JDomUtils.addChild(head, "channel", "5");
        JDomUtils.addChild(head, "sign");
        JDomUtils.addChild(head, "file_flag", file_flag);
        JDomUtils.addChild(head, "reserved");  // reserved 预留字段
        return head;
    }

    public static Element getCommonHead(String trade_code, String file_flag) {
        // Passes a null paymentInfo, so this overload must not be used for trade code 300001.
        return getCommonHead(trade_code, file_flag, null);
    }

    /**
     * Frames a request by prefixing the formatted byte length, the flag and "0". A null requestStr
     * or an unsupported charset is rethrown as a service exception.
     */
    public static String packSendMsg(String requestStr, String flag) {
        StringBuilder returnMsg = new StringBuilder();
        long msgLength;
        try {
            msgLength = requestStr.getBytes("GB18030").length;
        } catch (UnsupportedEncodingException | NullPointerException e) {
            throw EBExceiptionUtil.serviceException(e);
        }

        // The length is counted in GB18030 bytes, not characters, plus 2. For example, a 100-byte
        // body with flag "0" becomes formatNumber(102) + "0" + "0" + body.
        returnMsg.append(MessageUtil.formatNumber(msgLength + 2L)).append(flag).append("0").append(requestStr);

        return returnMsg.toString();
    }
}
