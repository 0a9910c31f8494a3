/*
 * Frames outgoing XML with its byte length and flag, strips that frame from answers, reads the
 * result code and message from a response head, and cuts "|"-separated multi-field text into rows.
 * The detail service in this module calls each of them.
 */
package kd.ebg.aqap.banks.sjb.cms.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 报文协议头：10位左补零的长度（后续内容的字节数）+ 标志"00"（不加密）+ XML报文。
 */
public class TCommon {

    /**
     * The length counts bytes of "00" plus the XML in the request charset, so a multi-byte
     * character counts more than once; a 100-byte XML gives "0000000102" + "00" + XML.
     */
    public static String createCommonMsg(String xmlMsg) {
        String content = "00" + xmlMsg;
        try {
            return String.format("%010d", content.getBytes(RequestContextUtils.getCharset()).length) + content;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String parseRecvMsg(String recvMsg) {
        // Null or fewer than 12 characters means there is no full frame; the length value itself
        // is not checked against the rest.
        if (recvMsg == null || recvMsg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文格式不正确：%s", "TCommon_0", "ebg-aqap-banks-sjb-cms"), recvMsg));
        }
        return recvMsg.substring(12);
    }

    /**
     * 响应码为 succ_flag_ret_code，如 0_0000 表示成功。
     */
    public static BankResponse parseBankResponse(Element head) {
        BankResponse response = new BankResponse();
        // For example succ_flag 0 and ret_code 0000 give 0_0000; a missing child appears as "null"
        // in the string.
        response.setResponseCode(head.getChildTextTrim("succ_flag") + "_" + head.getChildTextTrim("ret_code"));
        String extInfo = head.getChildTextTrim("ext_info");
        String retInfo = head.getChildTextTrim("ret_info");
        // ext_info, when present, is appended to ret_info after a comma.
        response.setResponseMessage(StringUtils.isEmpty(extInfo) ? retInfo : retInfo + "," + extInfo);
        return response;
    }

    /**
     * Splits a "|"-separated multi-field record string into rows of fieldNum fields; the first
     * group of fields (the column names) is skipped, and at most recordNum rows are returned.
     */
    public static List<String[]> parseMFS(String content, int recordNum, int fieldNum) {
        String[] all = StringUtils.split(content, "|");
        // Math.max keeps a negative recordNum from making the ArrayList constructor throw.
        List<String[]> rows = new ArrayList<>(Math.max(recordNum, 0));
        // Row i covers tokens i*fieldNum to (i+1)*fieldNum-1; e.g. tokens a|b|x|y with fieldNum 2
        // and recordNum 1 give one row [x, y]. The loop stops at recordNum rows, at a row that
        // would run past the tokens, or at once if fieldNum is not positive.
        for (int i = 1; i <= recordNum && fieldNum > 0 && (i + 1) * fieldNum <= all.length; i++) {
            String[] row = new String[fieldNum];
            for (int j = 0; j < fieldNum; j++) {
                row[j] = all[i * fieldNum + j].trim();
            }
            rows.add(row);
        }
        return rows;
    }
}
