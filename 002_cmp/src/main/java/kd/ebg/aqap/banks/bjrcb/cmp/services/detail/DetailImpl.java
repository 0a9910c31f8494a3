/*
 * Connects this bank's transaction-detail query to the shared detail framework. pack delegates to
 * a new DetailPacker to build the request string, and parse hands the raw response to a new
 * DetailParser and wraps the resulting list in an EBBankDetailResponse.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.detail;

import java.util.List;

import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        return new DetailPacker().packTodayDetail(bankDetailRequest);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseStr) {
        List<DetailInfo> detailInfos = new DetailParser().parseTodayDetail(bankDetailRequest, responseStr);
        return new EBBankDetailResponse(detailInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This business code equals DetailPacker.trade_code, which is the code written into the
        // request head, so the two values must change together.
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
