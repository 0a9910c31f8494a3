/*
 * Answers today's detail query by handing the whole request to a HisDetailImpl and returning its
 * response. Because detail is overridden this way, this class's own pack and parse only return
 * null, and the history service builds and reads the messages.
 */
package kd.ebg.aqap.banks.nbb.opa.services.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

/**
 * 当日明细：与历史明细是同一个 queryAccDetail 查询，起止日期都是当日。
 */
public class TodayDetaillmpl extends AbstractDetailImpl implements IDetail {

    /**
     * One history service is created per instance and reused on every call.
     */
    private final HisDetailImpl hisDetail = new HisDetailImpl();

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        // The request is passed through unchanged.
        return hisDetail.hisDetail(request);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日明细", "TodayDetaillmpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return null;
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String respStr) {
        return null;
    }
}
