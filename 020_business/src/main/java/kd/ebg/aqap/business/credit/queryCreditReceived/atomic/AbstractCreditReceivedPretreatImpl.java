/*
 * Picks the implementation class for a received-credit query from the request header's
 * sub-business type and writes its name onto the request. Only the sub-business type "reply" is
 * accepted; it maps to whatever class a subclass returns from getReplyClass.
 */
package kd.ebg.aqap.business.credit.queryCreditReceived.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractCreditReceivedPretreatImpl implements ICreditReceivedPretreat {
    public AbstractCreditReceivedPretreatImpl() {
    }

    @Override
    public void completeBusiImplInfo(QueryCreditReceivedRequest queryCreditRequest) {
        String subBizType = queryCreditRequest.getHeader().getSubBizType();
        String implClass = "";
        // The sub-business type must be non-null, because equals is called on it. Any value other
        // than "reply" throws with that value in the message.
        if (subBizType.equals("reply")) {
            implClass = this.getReplyClass();
            this.setImplClass(queryCreditRequest, implClass, subBizType);
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractCreditQueryPretreatImpl_0", "ebg-aqap-business", new Object[0]), subBizType));
        }
    }

    protected abstract String getReplyClass();

    protected void setImplClass(QueryCreditReceivedRequest queryCreditRequest, String implClass, String subBizType) {
        // An empty class name from getReplyClass is rejected with the same message, so the request
        // never receives an empty implementation name.
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractCreditQueryPretreatImpl_0", "ebg-aqap-business", new Object[0]), subBizType));
        } else {
            queryCreditRequest.setImplClassName(implClass);
        }
    }
}
