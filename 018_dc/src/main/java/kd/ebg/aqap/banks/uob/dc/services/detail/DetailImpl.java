/*
 * Fetches one account's transactions over a date range and maps each of them into a DetailInfo,
 * serving both the current-day and historical detail interfaces from the same endpoint. pack signs
 * the account, currency and both dates into the request. parse walks the "transactions" array,
 * puts the amount on the debit or credit side according to the drCr flag, and keeps each raw row
 * as JSON.
 */
package kd.ebg.aqap.banks.uob.dc.services.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.utils.UobApi;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Transactions of one account between two days, both included, for today's and past days alike
 * (accounts/transactions).
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public String pack(BankDetailRequest request) {
        JSONObject payload = new JSONObject(true);
        payload.put("accountNo", request.getAcnt().getAccNo());
        payload.put("currency", request.getBankCurrency());
        payload.put("fromDate", request.getStartDate().toString());
        payload.put("toDate", request.getEndDate().toString());
        return UobApi.sign(payload);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        // A non-success answer has already thrown inside getData; an empty array gives an empty
        // response.
        JSONArray transactions = UobApi.getData(response).getJSONArray("transactions");
        List<DetailInfo> details = new ArrayList<>(transactions.size());
        for (int i = 0; i < transactions.size(); i++) {
            JSONObject row = transactions.getJSONObject(i);
            DetailInfo detail = new DetailInfo();
            // The account number and name come from the request rather than the row, so every
            // detail is tagged with the queried account.
            detail.setAccNo(request.getAcnt().getAccNo());
            detail.setAccName(request.getAcnt().getAccName());
            detail.setCurrency(row.getString("currency"));
            BigDecimal amount = row.getBigDecimal("amount");
            String drCr = row.getString("drCr");
            // Exactly one side carries the amount and the other is zero: drCr "D" with an amount
            // of 150.00 gives debit 150.00 and credit 0, while "C" gives the reverse.
            if ("D".equals(drCr)) {
                detail.setDebitAmount(amount);
                detail.setCreditAmount(BigDecimal.ZERO);
            } else if ("C".equals(drCr)) {
                detail.setDebitAmount(BigDecimal.ZERO);
                detail.setCreditAmount(amount);
            } else {
                // Any other flag, a missing one included, aborts the whole parse with an error
                // naming the flag, so no partial list is returned.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未能识别的借贷标志：%s", "DetailImpl_0", "ebg-aqap-banks-uob-dc"), drCr));
            }
            detail.setBalance(row.getBigDecimal("balance"));
            detail.setTransTime(LocalDateTime.parse(row.getString("valueDateTime")));
            // The transaction date is the date part of valueDateTime.
            detail.setTransDate(detail.getTransTime().toLocalDate());
            detail.setOppAccNo(row.getString("counterpartyAccountNo"));
            detail.setOppAccName(row.getString("counterpartyName"));
            detail.setExplanation(row.getString("narrative"));
            // transactionId is the bank's own detail number; paymentRef is the reference
            // PaymentImpl sends, which ties a detail to the payment it came from.
            detail.setBankDetailNo(row.getString("transactionId"));
            detail.setPayBankDetailSeqID(row.getString("paymentRef"));
            // The whole raw row is kept as JSON next to the mapped fields.
            detail.setJsonMap(row.toJSONString());
            details.add(detail);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        UobApi.configFactory(factory, "/api/v1/accounts/transactions");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "accounts/transactions";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易明细查询", "DetailImpl_1", "ebg-aqap-banks-uob-dc");
    }
}
