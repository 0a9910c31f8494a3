package kd.ebg.aqap.proxy.oversea.utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.aqap.common.model.repository.RowMapper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;

/**
 * Stored records an overseas bank's files refer to, and the balances and details read from them.
 */
public class OverseaDBHelper {

    private static final String BALANCE_ENTITY = "aqap_oversea_balance";
    private static final String DETAIL_ENTITY = "aqap_oversea_detail";

    /**
     * The payments sent to the bank under that bank batch number.
     */
    public static List<PaymentInfo> getPaymentInfoByBatchId(String batchId) {
        PaymentInfoRepository repository = SpringContextUtil.getBean(PaymentInfoRepository.class);
        return repository.findByBankBatchSeqID(batchId);
    }

    /**
     * Keeps one balance per account and currency: a report replaces the stored one unless that is
     * of a later date.
     */
    public static void saveBalances(List<OverseaBalance> balances) {
        for (OverseaBalance balance : balances) {
            // Only the first row found is used as the stored balance for this account and
            // currency.
            DynamicObject[] rows = loadRows(BALANCE_ENTITY, balance.getNumber(), balance.getCurrency());
            if (rows.length > 0) {
                OverseaBalance stored = RowMapper.toBean(rows[0], OverseaBalance.class);
                // The stored balance is kept only when both dates are known and the stored one is
                // strictly later. An equal date lets the report replace it.
                if (stored.getBalanceDate() != null && balance.getBalanceDate() != null
                        && stored.getBalanceDate().isAfter(balance.getBalanceDate())) {
                    continue;
                }
                // Writes into the loaded row, so the stored record keeps its id.
                SaveServiceHelper.save(new DynamicObject[]{RowMapper.toRow(rows[0], balance)});
            } else {
                SaveServiceHelper.save(new DynamicObject[]{RowMapper.toRow(BALANCE_ENTITY, balance)});
            }
        }
    }

    /**
     * The details of one report file: a file lists whole days, so its lines replace the stored
     * lines of the same account and day.
     */
    public static void saveDetails(List<OverseaDetail> details) {
        List<Object> replaced = new ArrayList<>(16);
        for (OverseaDetail detail : details) {
            // A null currency loads the account's lines in every currency.
            for (DynamicObject row : loadRows(DETAIL_ENTITY, detail.getNumber(), null)) {
                OverseaDetail stored = RowMapper.toBean(row, OverseaDetail.class);
                // The contains check keeps an id from being listed twice when several new lines
                // share an account and day.
                if (Objects.equals(stored.getTxDate(), detail.getTxDate()) && !replaced.contains(row.getPkValue())) {
                    replaced.add(row.getPkValue());
                }
            }
        }
        // All ids are collected before anything is saved. The file's own new lines are therefore
        // never among those deleted.
        if (!replaced.isEmpty()) {
            DeleteServiceHelper.delete(DETAIL_ENTITY, new QFilter[]{new QFilter("id", "in", replaced)});
        }
        // An empty list deletes nothing and saves nothing.
        if (!details.isEmpty()) {
            SaveServiceHelper.save(RowMapper.toRows(DETAIL_ENTITY, details));
        }
    }

    /**
     * The account's balance in that currency, or null when no report gave one.
     */
    public static OverseaBalance getBalance(String accNo, String currency) {
        DynamicObject[] rows = loadRows(BALANCE_ENTITY, accNo, currency);
        return rows.length == 0 ? null : RowMapper.toBean(rows[0], OverseaBalance.class);
    }

    /**
     * The account's details in that currency from one day to another, both included.
     */
    public static List<OverseaDetail> getDetails(String accNo, String currency, LocalDate startDate, LocalDate endDate) {
        List<OverseaDetail> result = new ArrayList<>(16);
        for (OverseaDetail detail : RowMapper.toBeans(loadRows(DETAIL_ENTITY, accNo, currency), OverseaDetail.class)) {
            // Both bounds are inclusive; with startDate equal to endDate, only that day's lines
            // are returned.
            if (!detail.getTxDate().isBefore(startDate) && !detail.getTxDate().isAfter(endDate)) {
                result.add(detail);
            }
        }
        return result;
    }

    private static DynamicObject[] loadRows(String entity, String accNo, String currency) {
        QFilter filter = new QFilter("number", "=", accNo);
        if (currency != null) {
            filter = filter.and("currency", "=", currency);
        }
        // The property list is chosen by entity name; any entity other than the balance one is
        // mapped as a detail.
        return BusinessDataServiceHelper.load(entity, RowMapper.properties(
                BALANCE_ENTITY.equals(entity) ? OverseaBalance.class : OverseaDetail.class), filter.toArray());
    }
}
