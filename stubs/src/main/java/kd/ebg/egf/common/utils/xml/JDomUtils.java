// Stand-in for the gateway framework's JDOM utilities: build, read and print XML messages.
package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class JDomUtils {
    private JDomUtils() {
    }

    public static Element createRoot(String name) {
        Element root = new Element(name);
        new Document(root);
        return root;
    }

    /**
     * Adds an empty child element and returns it.
     */
    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /**
     * Adds a child element holding the text (a null text gives an empty element) and returns it.
     */
    public static Element addChild(Element parent, String name, String text) {
        Element child = addChild(parent, name);
        child.setText(text == null ? "" : text);
        return child;
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static Element getChildElement(Element parent, String name) {
        return parent == null ? null : parent.getChild(name);
    }

    public static Element getChildElementNotNull(Element parent, String name) {
        Element child = getChildElement(parent, name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文中缺少节点%s。", "JDomUtils_0", "ebg-egf-common", new Object[0]), name));
        }
        return child;
    }

    /**
     * The trimmed text of the named child, or null when there is no such child.
     */
    public static String getChildText(Element parent, String name) {
        return parent == null ? null : parent.getChildTextTrim(name);
    }

    /**
     * Parses an XML message and returns its root element.
     */
    public static Element string2Root(String xml, String charset) {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setExpandEntities(false);
            return builder.build(new StringReader(xml.trim())).getRootElement();
        } catch (JDOMException | IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解析XML报文失败：%s", "JDomUtils_1", "ebg-egf-common", new Object[0]), e.getMessage()), e);
        }
    }

    public static String root2String(Element root, String charset) {
        return output(root, charset, Format.getRawFormat(), false);
    }

    public static String root2StringWithoutXMLDeclaration(Element root, String charset) {
        return output(root, charset, Format.getRawFormat(), true);
    }

    public static String root2StringWithoutXMLDecAndPrettyFormat(Element root, String charset) {
        return output(root, charset, Format.getPrettyFormat(), true);
    }

    /**
     * The element alone, compact, without declaration.
     */
    public static String element2StringPlain(Element element, String charset) {
        return output(element, charset, Format.getCompactFormat(), true);
    }

    private static String output(Element element, String charset, Format format, boolean omitDeclaration) {
        format.setEncoding(charset);
        format.setOmitDeclaration(omitDeclaration);
        XMLOutputter outputter = new XMLOutputter(format);
        if (omitDeclaration) {
            return outputter.outputString(element);
        }
        Document document = element.getDocument();
        if (document == null || document.getRootElement() != element) {
            document = new Document(element.clone());
        }
        return outputter.outputString(document).replaceAll("[\\r\\n]+$", "");
    }
}
