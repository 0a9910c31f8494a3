/*
 * Serves both current and history detail queries for a bank version whose transactions arrive in
 * statement files. It first runs the shared SFTP fetch, then reads the stored lines for the
 * account and currency between the request's start and end dates. Lines are sorted by transaction
 * date and converted to DetailInfo with the amount split into debit or credit. match accepts every
 * request.
 */
package kd.ebg.aqap.proxy.oversea;

import java.math.BigDecimal;
import java.util.Comparator;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;

/**
 * Transaction details of an overseas bank that reports them in statement files: the bank's files
 * are fetched and handled first, then the account's reported lines in the dates asked are
 * returned, oldest day first.
 */
public abstract class AbstractOverseaDetailImpl implements IDetail, IHisDetail {

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        // The fetch runs first so that statement lines arrived since the last query are stored
        // before the read.
        OverseaFileProcessor.fetchAndProcess();
        String currency = request.getBankCurrency() == null ? request.getAcnt().getCurrency() : request.getBankCurrency();
        EBBankDetailResponse response = new EBBankDetailResponse();
        // The sort is stable on this ordered stream, so lines of the same day keep the order in
        // which getDetails returned them.
        OverseaDBHelper.getDetails(request.getAcnt().getAccNo(), currency, request.getStartDate(), request.getEndDate())
                .stream().sorted(Comparator.comparing(OverseaDetail::getTxDate)).forEach(detail -> {
            boolean debit = "DEBIT".equals(detail.getCordFlag());
            // Lines with no amount, or with a flag other than exactly "DEBIT" or "CREDIT", are
            // skipped. A lower-case "debit", for example, is dropped.
            if (detail.getTxAmt() == null || !debit && !"CREDIT".equals(detail.getCordFlag())) {
                return;
            }
            DetailInfo info = new DetailInfo();
            info.setAccNo(detail.getNumber());
            info.setCurrency(detail.getCurrency());
            info.setTransDate(detail.getTxDate());
            // The transaction time is set to midnight of the transaction date.
            info.setTransTime(detail.getTxDate().atStartOfDay());
            // Example: DEBIT 100 gives debit 100 and credit 0, while CREDIT 100 gives debit 0 and
            // credit 100.
            info.setDebitAmount(debit ? detail.getTxAmt() : BigDecimal.ZERO);
            info.setCreditAmount(debit ? BigDecimal.ZERO : detail.getTxAmt());
            info.setExplanation(detail.getExplanation());
            info.setOppAccNo(detail.getBenefitAccNo());
            info.setOppAccName(detail.getBenefitAccName());
            info.setOppBankName(detail.getBenefitBankName());
            info.setTransType(detail.getTransType());
            info.setBankDetailNo(detail.getDetail_no());
            // The line's extra field 1 is passed on as the pay bank detail sequence id.
            info.setPayBankDetailSeqID(detail.getExtField1());
            response.getDetails().add(info);
        });
        return response;
    }

    @Override
    public boolean match(BankDetailRequest request) {
        return true;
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
        return ResManager.loadKDString("交易明细查询", "AbstractOverseaDetailImpl_0", "ebg-aqap-business");
    }
}
