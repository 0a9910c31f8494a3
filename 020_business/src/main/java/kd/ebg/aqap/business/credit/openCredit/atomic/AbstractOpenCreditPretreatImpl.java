/*
 * Fills in, for one letter-of-credit detail, the implementation class and package key that later
 * send and query steps use, chosen by its sub-business type. completeBusiImplInfo first sets a
 * default package key. It then maps openCredit, modifyCredit, aceptCredit, refuseCredit and
 * paymentCredit to the matching subclass-supplied class name and key, and throws a service
 * exception for any other type. Finally, setQueryImplClass tries to instantiate that class to
 * record the name of its default query class.
 */
package kd.ebg.aqap.business.credit.openCredit.atomic;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractOpenCreditPretreatImpl implements IOpencreditPretreat {
    @Override
    public void completeBusiImplInfo(OpenCreditDetail openCreditDetail) {
        // The default key is set first so it survives when the type-specific key comes back empty,
        // because setPackageKey ignores empty keys.
        openCreditDetail.setPackageKey(getDefautPackageKey(openCreditDetail));
        String subBizType =openCreditDetail.getSubBizType();
        String implClass ="";
        String id="";
        // equals is called on subBizType, so a null type throws NullPointerException rather than
        // the service exception. Only openCredit has its own package key; the other four types all
        // use getModifyCreditPackageKey.
        if(subBizType.equals("openCredit")){
            implClass=getOpenCreditImplClass();
            id=getOpenCreditPackageKey(openCreditDetail);
         }else if(subBizType.equals("modifyCredit")){ //修改
            implClass=getModifyCreditImplClass();
            id=getModifyCreditPackageKey(openCreditDetail);
        }else if (subBizType.equals("aceptCredit")) { //承兑
            implClass=getAceptCreditImplClass();
            id=getModifyCreditPackageKey(openCreditDetail);
        }else if (subBizType.equals("refuseCredit")) { //拒付
            implClass=getRefuseCreditImplClass();
            id=getModifyCreditPackageKey(openCreditDetail);
        }else if (subBizType.equals("paymentCredit")) { //付款
            implClass=getPaymentCreditImplClass();
            id=getModifyCreditPackageKey(openCreditDetail);
        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。", "AbstractOpenCreditPretreatImpl_2", "ebg-aqap-business",
                    new Object[0]), subBizType));
        }

        this.setImplClass(openCreditDetail,implClass,subBizType);
        this.setPackageKey(openCreditDetail,id);

        setQueryImplClass(openCreditDetail);


    }

    /**
     * This only works when the class name loads as an AbstractOpenCreditImpl subclass with an
     * accessible no-argument constructor. Any failure, a cast failure included, is swallowed and
     * leaves the query class name as it was.
     */
    protected void setQueryImplClass(OpenCreditDetail openCreditDetail){
        // 主要是为了设置查询的实现类使用
        try {
            AbstractOpenCreditImpl instance =
                    (AbstractOpenCreditImpl) Class.forName(openCreditDetail.getImplClassName()).newInstance();
            openCreditDetail.setQueryImplClassName(instance.defaultQueryClass().getName());
        } catch (Exception e) {
            // 由于包含自动路由和银行Controllerm，所以获取不到实现类，不处理
            // 后续查询时 Subbiztype-》获取相应的实现类处理
        }
    }


    protected abstract String getDefautPackageKey(OpenCreditDetail openCreditDetail); //默认包类型

    protected abstract String getOpenCreditImplClass(); //开证实现类

    protected abstract String getOpenCreditPackageKey(OpenCreditDetail openCreditDetail); //开证包类型

    protected abstract String getModifyCreditImplClass(); //修改实现类

    protected abstract String getAceptCreditImplClass(); //承兑实现类

    protected abstract String getRefuseCreditImplClass(); //拒付实现类

    protected abstract String getPaymentCreditImplClass(); //付款实现类

    protected abstract String getModifyCreditPackageKey(OpenCreditDetail openCreditDetail); //修改包报文类型


    /**
     * Throws when a known sub-type maps to an empty class name, so each subclass getter must
     * return a non-empty name for every type it supports.
     */
    protected void setImplClass(OpenCreditDetail openCreditDetail, String implClass,String subBizType) {
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%S业务的实现类型。", "AbstractOpenCreditPretreatImpl_3", "ebg-aqap-business",
                    new Object[0]), subBizType));
        }
        openCreditDetail.setImplClassName(implClass);
    }

    protected void setPackageKey(OpenCreditDetail openCredit, String key) {
        if(!StringUtils.isEmpty(key)){
            openCredit.setPackageKey(key);
        }
    }

    @Override
    public boolean match(OpenCreditDetail openCreditDetail) {
        return true;
    }
}
