/*
 * Routes status queries for current/fixed deposit operations to the bank-specific query classes. A
 * header sub-business type of "cancelNotification" goes to ntsCancel, and every other type goes to
 * query. Only the first CurAndFixedInfo of the request decides the route, but the whole request is
 * passed on. The cancel flow may first send a CFRT10 cancel request. It then runs a CQRA28 query
 * and converts a SUCCESS or UNKNOWN status on that same info object into a cancel-finished or
 * cancel-failed state.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.cancel.CFRT10Impl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CQRA15Impl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CQRA25Impl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CQRA26Impl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.query.CQRA28Impl;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryCurAndFixedImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedImpl.class);

    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        return null;
    }

    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseStr) {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        if ("cancelNotification".equalsIgnoreCase(request.getHeader().getSubBizType())) {
            return ntsCancel(request);
        } else {
            return query(request);
        }
    }

    public EBBankCurAndFixedResponse query(BankCurAndFixedRequest request) {
        // Only the first info is inspected, so a batch is routed by its first entry's type.
        CurAndFixedInfo info = request.getCafInfos().get(0);
        logger.info("即将进行状态查询流水号为：" + request.getBatchSeqId() + " 类型：" + info.getSubBizType() + "实现类" + info.getImplClassName());
        // ATC returns the CQRA28 result directly. For CTF/FTC (CQRA26) and all other types
        // (CQRA25), the query result is discarded and the response returned comes from CQRA15.
        if (info.isATC()) {
            return new CQRA28Impl().queryCurrentAndFixed(request);
        } else if (info.isCTF() || info.isFTC()) {
            new CQRA26Impl().queryCurrentAndFixed(request);
        } else {
            new CQRA25Impl().queryCurrentAndFixed(request);
        }
        return new CQRA15Impl().queryCurrentAndFixed(request);
    }

    // cancel notification
    public EBBankCurAndFixedResponse ntsCancel(BankCurAndFixedRequest request) {
        // Branches on the first info's status: NTS_CANCEL_REQ sends the cancel request and then
        // queries, and any other status only queries.
        logger.info(String.format("【%s】业务正在处理", request.getHeader().getSubBizType()));
        CurAndFixedInfo info = request.getCafInfos().get(0);
        if (CurAndFixedState.NTS_CANCEL_REQ == CurAndFixedState.getEnumById(info.getStatus())) {
            // send the cancel request first
            logger.info("发起取消通知请求");
            EBBankCurAndFixedResponse cfrt10 = new CFRT10Impl().doBiz(request);
            // The follow-up query and state mapping happen only when the first detail of the
            // CFRT10 response reports NTS_CANCEL_SUBMITTED. Otherwise the CFRT10 response is
            // returned as is.
            if (cfrt10.getDetails().get(0).getStatus() == CurAndFixedState.NTS_CANCEL_SUBMITTED.getId()) {
                // query status
                new CQRA28Impl().queryCurrentAndFixed(request);
                // map the query result to the cancel state
                if (CurAndFixedState.SUCCESS.getId() == info.getStatus()) {
                    // The status is read from info again after the CQRA28 call. SUCCESS maps to
                    // NTS_CANCEL_FINISHED with a message, UNKNOWN maps to NTS_CANCEL_FAILED, and
                    // any other status is left unchanged.
                    CAFUtil.setState(info, CurAndFixedState.NTS_CANCEL_FINISHED, "", ""
                            , ResManager.loadKDString("取消通知成功", "QueryCurAndFixedImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
                } else if (CurAndFixedState.UNKNOWN.getId() == info.getStatus()) {
                    CAFUtil.setState(info, CurAndFixedState.NTS_CANCEL_FAILED, "", "", "");
                }
            }
            // The CFRT10 response is returned, not a newly built one, whether or not the follow-up
            // query ran.
            return cfrt10;
        } else {
            // query status
            new CQRA28Impl().queryCurrentAndFixed(request);
            // map the query result to the cancel state
            if (CurAndFixedState.SUCCESS.getId() == info.getStatus()) {
                // Same mapping as in the submit branch: SUCCESS becomes NTS_CANCEL_FINISHED,
                // UNKNOWN becomes NTS_CANCEL_FAILED, and other statuses are untouched.
                CAFUtil.setState(info, CurAndFixedState.NTS_CANCEL_FINISHED, "", ""
                        , ResManager.loadKDString("取消通知成功", "QueryCurAndFixedImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
            } else if (CurAndFixedState.UNKNOWN.getId() == info.getStatus()) {
                CAFUtil.setState(info, CurAndFixedState.NTS_CANCEL_FAILED, "", "", "");
            }
            // The response wraps the request's own info list, so the caller sees the states just
            // set on those objects.
            EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
            ebBankCurAndFixedResponse.setDetails(request.getCafInfos());
            return ebBankCurAndFixedResponse;
        }
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("农行定存接口在交易时即可确认状态。", "QueryCurAndFixedImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }
}
