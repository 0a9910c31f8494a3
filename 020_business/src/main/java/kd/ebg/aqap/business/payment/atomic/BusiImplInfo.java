/*
 * Holds the pay implementation class name, its default query class name and a routing trail for
 * one payment. setImplName instantiates the pay class to find its query class. appendNode pushes
 * route steps, and getPayRoute, also reached through getPackageKey, drains them into a route
 * string.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.Stack;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 业务实现信息：付款实现类、默认查询实现类及付款路由。
 */
public class BusiImplInfo {
    private String implName;
    private String queryImplName;
    private String packageKey;
    /**
     * Holds the nodes pushed by appendNode; each getPayRoute call empties it.
     */
    private Stack stack = new Stack();

    public String getImplName() {
        return implName;
    }

    /**
     * setImplName根据payimpl获取到默认的queryimpl。
     * @param impl
     */
    public void setImplName(String impl) {
        // An empty name leaves both class names as they were.
        if (StringUtils.isEmpty(impl)) {
            return;
        }
        this.implName = impl;
        try {
            // The class needs a public no-arg constructor. A class that is not an AbstractPayImpl
            // fails the cast and also ends in a service exception.
            AbstractPayImpl pay = (AbstractPayImpl) Class.forName(impl).newInstance();
            this.setQueryImplName(pay.defaultQueryClass().getName());
        } catch (Exception e) {
            // A bad class name raises a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String getQueryImplName() {
        return queryImplName;
    }

    public void setQueryImplName(String impl) {
        this.queryImplName = impl;
    }

    public String getPackageKey() {
        // Returns the route string, not the raw packageKey, and empties the recorded nodes as a
        // side effect.
        return getPayRoute();
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    // 由packageKey和已记录的节点拼出路由，读取时会清空节点
    public String getPayRoute() {
        // Nodes come off last-in first-out, so they print newest first. Example: key "pk" with
        // pushes "a" then "b" gives "pk|b -> a -> end"; with no nodes the result is just "pk".
        StringBuilder payRoute = new StringBuilder(packageKey);
        if (!stack.empty()) {
            payRoute.append("|");
            while (!stack.empty()) {
                payRoute.append(stack.pop()).append(" -> ");
            }
            payRoute.append("end");
        }
        return payRoute.toString();
    }

    public void appendNode(String node) {
        // Marks the entry node. Example: "getBusiImplInfo()" becomes "start -> getBusiImplInfo()".
        if (node.startsWith("getBusiImplInfo")) {
            node = "start -> " + node;
        }

        stack.push(node);
    }

    public boolean assertSubBizType(PaymentInfo paymentInfo, String subPayType) {
        // The match ignores case, and a null or empty subPayType never matches.
        if (StringUtils.isNotEmpty(subPayType)) {
            return subPayType.equalsIgnoreCase(paymentInfo.getSubBizType());
        }
        return false;
    }

}
