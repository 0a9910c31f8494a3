package kd.ebg.aqap.banks.bjrcb.cmp.services;

import java.io.IOException;
import java.io.StringReader;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class Parser {

    /**
     * The XML of a received message, after the 10-digit length and the two flag characters that
     * Packer.packSendMsg puts in front of it.
     */
    public static Document parseReceiveMsg2Doc(String receiveMsg) {
        // Anything shorter than 12 characters cannot hold the 10-digit length plus two flags. Such
        // an answer, or null, is rejected with its text in the error.
        if (receiveMsg == null || receiveMsg.length() < 12) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文格式不正确：%s",
                    "Parser_0", "ebg-aqap-banks-bjrcb-cmp"), receiveMsg));
        }
        try {
            // The 12-character prefix (e.g. "0000000102" followed by the two flags) is cut off,
            // and whitespace is trimmed before the XML is parsed.
            return new SAXBuilder().build(new StringReader(receiveMsg.substring(12).trim()));
        } catch (JDOMException | IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
