/*
 * Frames outgoing XML with a 10-digit byte length and the two flag fields from Constants, strips
 * the frame from replies, and builds a BankResponse from a reply head.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 吉林银行报文协议头：10位左补零的长度（后续内容的字节数）+ 加密标志 + 保留位 + XML报文。
 */
public class Common implements Constants {

    public static String createCommonMsg(String xmlMsg) {
        // The encrypt flag and the reserved field come before the XML, and their bytes are counted
        // in the length too.
        String content = MSG_IsEncrypt + MSG_Reserved + xmlMsg;
        try {
            // The byte count uses the request charset, so in GBK each Chinese character counts 2.
            // The count is zero-padded to 10 digits.
            return String.format("%010d", content.getBytes(RequestContextUtils.getCharset()).length) + content;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String parseRecvMsg(String recvMsg) {
        // A null reply, or one shorter than 12 characters, is rejected with the raw text in the
        // message. Otherwise the first 12 characters are dropped without being checked.
        if (recvMsg == null || recvMsg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文格式不正确：%s", "Common_0", "ebg-aqap-banks-jlb-cms"), recvMsg));
        }
        return recvMsg.substring(12);
    }

    /**
     * 响应码为 succ_flag_ret_code，如 0_0000 表示成功。
     */
    public static BankResponse parseBankResponse(Element head) {
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        String extInfo = head.getChildTextTrim("ext_info");
        String retInfo = head.getChildTextTrim("ret_info");
        // ext_info is joined after a comma only when it is non-empty.
        response.setResponseMessage(StringUtils.isEmpty(extInfo) ? retInfo : retInfo + "," + extInfo);
        return response;
    }
}
