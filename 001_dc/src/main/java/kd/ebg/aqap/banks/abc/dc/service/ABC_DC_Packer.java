package kd.ebg.aqap.banks.abc.dc.service;

import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.abc.dc.AbcDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the bank's request messages: the {@code <ap>} root with the common head, and the framed
 * text sent to the bank's front-end machine.
 */
public class ABC_DC_Packer {

    /**
     * Length of the frame head: one flag character ("0", not encrypted) and the byte length of the
     * XML body in the login's charset, left-aligned in six characters.
     */
    public static final int HEAD_LENGTH = 7;

    /**
     * The common head of every request, without ReqSeqNo. CorpNo and OpNo come from the login's
     * settings.
     */
    public static Element createABCRoot4New(String transCode) {
        Element root = new Element("ap");
        JDomUtils.addChild(root, "CCTransCode", transCode);
        JDomUtils.addChild(root, "ProductID", "ICC");
        JDomUtils.addChild(root, "ChannelType", "ERP");
        JDomUtils.addChild(root, "CorpNo", StringUtils.norm(RequestContextUtils.getBankParameterValue(AbcDcMetaDataImpl.CorpNo)));
        JDomUtils.addChild(root, "OpNo", StringUtils.norm(RequestContextUtils.getBankParameterValue(AbcDcMetaDataImpl.OpNo)));
        JDomUtils.addChild(root, "AuthNo", "");
        LocalDateTime now = LocalDateTime.now();
        // ReqDate follows testServerDate when that is set, while ReqTime always takes the real
        // clock.
        JDomUtils.addChild(root, "ReqDate", getServerDate(now.toLocalDate()).format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(root, "ReqTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        JDomUtils.addChild(root, "Sign", "");
        return root;
    }

    /**
     * ReqSeqNo is added after Sign, at the end of the head.
     */
    public static Element createABCRoot4New(String transCode, String reqSeqNo) {
        Element root = createABCRoot4New(transCode);
        JDomUtils.addChild(root, "ReqSeqNo", reqSeqNo);
        return root;
    }

    /**
     * The request's Corp element, added when the message has none yet.
     */
    public static Element packCorp(Element root) {
        Element corp = root.getChild("Corp");
        return corp != null ? corp : JDomUtils.addChild(root, "Corp");
    }

    /**
     * Returns the value unchanged; a null or empty value ends the request with the given message.
     */
    public static String checkNotNull(String value, String message) {
        if (StringUtils.isEmpty(value)) {
            throw EBExceiptionUtil.serviceException(message);
        }
        return value;
    }

    /**
     * The message as the front-end machine reads it: the frame head, then the XML without
     * declaration.
     */
    public static String covert2ABCMessage(Element root) {
        String charset = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
        try {
            // The length is counted in bytes of the login's charset, not in characters, so
            // multi-byte text counts for more than xml.length().
            int length = xml.getBytes(charset).length;
            // Example: a 512-byte body gives the head "0512" padded with spaces to seven
            // characters. A body of more than 999999 bytes would make the head longer than
            // HEAD_LENGTH.
            return String.format("0%-6d", length) + xml;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The login's test server date (yyyy-MM-dd) when one is set, otherwise today.
     */
    private static LocalDate getServerDate(LocalDate today) {
        String testDate = RequestContextUtils.getBankParameterValue(AbcDcMetaDataImpl.testServerDate);
        // The test date must be in ISO form yyyy-MM-dd; any other form makes LocalDate.parse
        // throw.
        return StringUtils.isEmpty(testDate) ? today : LocalDate.parse(testDate.trim());
    }
}
