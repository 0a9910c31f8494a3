/*
 * Lists the eight bank-adapter interfaces of the credit businesses as AtomicBizMeta entries. Each
 * entry ties an interface to a business name, a sub-business name and a localized description.
 * type marks the whole list as business entries.
 */
package kd.ebg.aqap.business.credit.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.openCredit.atomic.IOpenCredit;
import kd.ebg.aqap.business.credit.openCredit.atomic.IOpencreditPretreat;
import kd.ebg.aqap.business.credit.openCredit.atomic.IQueryOpenCredit;
import kd.ebg.aqap.business.credit.queryCredit.atomic.ICreditDetail;
import kd.ebg.aqap.business.credit.queryCredit.atomic.ICreditDetailPretreat;
import kd.ebg.aqap.business.credit.queryCreditReceived.atomic.ICreditReceived;
import kd.ebg.aqap.business.credit.queryCreditReceived.atomic.ICreditReceivedPretreat;
import kd.ebg.egf.common.framework.bank.api.ICodelessCommon;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

/**
 * The entries fall into three businesses. Open credit has a preprocessing interface, a sending
 * interface and the codeless common handler, and its state query has a business of its own. Credit
 * query and received-credit query each have a preprocessing interface and a query interface.
 */
public class CreditAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    @Override
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // A new list is built on each call, so a caller that changes it does not change later
        // results. The description keys run from _0 to _7 in list order and are looked up in the
        // ebg-aqap-business resources.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IOpencreditPretreat.class)
                        .bizName(BizName.OPEN_CREDIT.name())
                        .subBizName(BizName.OpenCredit.OPEN_CREDIT.name())
                        .bizDesc(ResManager.loadKDString("受理授信预处理。", "CreditAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IOpenCredit.class)
                        .bizName(BizName.OPEN_CREDIT.name())
                        .subBizName(BizName.OpenCredit.OPEN_CREDIT.name())
                        .bizDesc(ResManager.loadKDString("受理授信。", "CreditAtomicBizMetaCollectorImpl_1", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(IQueryOpenCredit.class)
                        .bizName(BizName.QUERY_OPEN_CREDIT.name())
                        .subBizName(BizName.OpenCredit.QUERY_OPEN_CREDIT.name())
                        .bizDesc(ResManager.loadKDString("授信状态查询。", "CreditAtomicBizMetaCollectorImpl_2", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(ICreditDetailPretreat.class)
                        .bizName(BizName.QUERYCREDIT.name())
                        .subBizName(BizName.QueryCredit.QUERYCREDIT.name())
                        .bizDesc(ResManager.loadKDString("授信查询预处理。", "CreditAtomicBizMetaCollectorImpl_3", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(ICreditDetail.class)
                        .bizName(BizName.QUERYCREDIT.name())
                        .subBizName(BizName.QueryCredit.QUERYCREDIT.name())
                        .bizDesc(ResManager.loadKDString("授信查询。", "CreditAtomicBizMetaCollectorImpl_4", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(ICreditReceivedPretreat.class)
                        .bizName(BizName.QUERYCREDITRECEIVED.name())
                        .subBizName(BizName.QueryCreditReceived.QUERYCREDITRECEIVED.name())
                        .bizDesc(ResManager.loadKDString("授信额度查询预处理。", "CreditAtomicBizMetaCollectorImpl_5", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(ICreditReceived.class)
                        .bizName(BizName.QUERYCREDITRECEIVED.name())
                        .subBizName(BizName.QueryCreditReceived.QUERYCREDITRECEIVED.name())
                        .bizDesc(ResManager.loadKDString("授信额度查询（已领用）。", "CreditAtomicBizMetaCollectorImpl_6", "ebg-aqap-business", new Object[0]))
                        .build(),
                AtomicBizMeta.builder()
                        .bizInterface(ICodelessCommon.class)
                        .bizName(BizName.OPEN_CREDIT.name())
                        .subBizName(BizName.OpenCredit.OPEN_CREDIT.name())
                        .bizDesc(ResManager.loadKDString("无代码报文公共处理。", "CreditAtomicBizMetaCollectorImpl_7", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    /**
     * BIZ files every entry above as a business interface, not as another AtomicMetaType.
     */
    @Override
    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
