/*
 * Static helpers for reading JDOM elements from bank replies and for writing a document out as
 * text. The `NotNull` readers throw a localized service exception that names the missing node, so
 * a malformed reply stops processing at once. The writer serializes a `Document` on one line or in
 * pretty form.
 */
package kd.ebg.aqap.banks.gzcb.dc.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class DomHelper {

    /**
     * Returns the child's text, which can be empty but never null; a missing child throws an error
     * that names the node.
     */
    public static String getChildTextNotNull(Element e, String name) {
        String text = e.getChildText(name);
        if (null == text) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "返回数据中未包含子节点 <%s>,请检查返回数据是否正确", "DomHelper_4",
                    "ebg-aqap-banks-gzcb-dc", new Object[0]), name));
        }
        return text;
    }

    /**
     * Same as the two-argument form, except that `tips` is added in brackets after the node name
     * in the error message.
     */
    public static String getChildTextNotNull(Element e, String name, String tips) {
        String text = e.getChildText(name);
        if (null == text) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "返回数据中未包含子节点 <%1$s>(%2$s),请检查返回数据是否正确", "DomHelper_5",
                    "ebg-aqap-banks-gzcb-dc", new Object[0]), name, tips));
        }
        return text;
    }

    /**
     * Returns null when the child is absent, so callers must handle null themselves.
     */
    public static String getChildText(Element e, String name) {
        String text = e.getChildText(name);
        return text;
    }

    /**
     * Looks up only direct children, not descendants, and throws if the named child is missing.
     */
    public static Element getChildElementNotNull(Element e, String name) {
        Element element = e.getChild(name);
        if (null == element) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                    "返回数据中未包含节点<%s>,请检查返回数据是否正确", "DomHelper_6",
                    "ebg-aqap-banks-gzcb-dc", new Object[0]), name));
        }
        return element;
    }


    //DOM对象转换成纯文本
    public static String doc2StringPlain(Document doc, String charset) {
        return doc2String(doc, charset, "", false);
    }

    //DOM对象转换成文本,可指定缩进和是否换行
    public static String doc2String(Document doc, String charset, String indentString, boolean newLine) {
        // The output starts from the pretty format, whose indent and line separator are then
        // overridden by the arguments.
        XMLOutputter XMLOut = new XMLOutputter();
        Format format = Format.getPrettyFormat();
        format.setEncoding(charset);
        format.setIndent(indentString);
        // An empty line separator puts the whole document on one line; with `doc2StringPlain` the
        // indent is also empty.
        if (!newLine)
            format.setLineSeparator("");
        XMLOut.setFormat(format);
        String output = XMLOut.outputString(doc).trim();
        // Turns self-closing tags such as `<a />` into `<a/>`.
        output = output.replace(" /", "/");
        return output;
    }

}
