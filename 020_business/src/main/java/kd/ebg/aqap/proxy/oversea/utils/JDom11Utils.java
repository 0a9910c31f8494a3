/*
 * Namespace-qualified child lookups on JDOM2 elements, each stricter form built on the lenient
 * one.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * Namespace-aware child lookups of ISO 20022 documents; the UnNull forms fail on a missing child.
 */
public class JDom11Utils {

    /**
     * A null parent gives null instead of throwing, so lookups can be chained down a path whose
     * upper nodes may be absent.
     */
    public static Element getChildElement(Element parent, String name, Namespace ns) {
        return parent == null ? null : parent.getChild(name, ns);
    }

    /**
     * A missing parent and a missing child both raise the service exception, which names only the
     * requested child.
     */
    public static Element getUnNullChildElement(Element parent, String name, Namespace ns) {
        Element child = getChildElement(parent, name, ns);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文缺少节点%s。", "JDom11Utils_0", "ebg-aqap-business", new Object[0]), name));
        }
        return child;
    }

    public static String getUnNuLLChildText(Element parent, String name, Namespace ns) {
        return getUnNullChildElement(parent, name, ns).getText();
    }
}
