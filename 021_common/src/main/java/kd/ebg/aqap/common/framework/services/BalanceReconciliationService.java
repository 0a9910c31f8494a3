/*
 * Writes a batch of bank balance details for one account and currency over a month range and keeps
 * a sync record for each month. insertOrUpdate runs in a new transaction. It merges the batch into
 * the stored details, keyed by month, then bumps or creates one record for each month from start
 * to end inclusive. Any failure marks the transaction for rollback and is rethrown as a service
 * exception.
 */
package kd.ebg.aqap.common.framework.services;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.BalanceReconciliationRecord;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationRecordRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.stereotype.Service;

@Service
public class BalanceReconciliationService {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationService.class);
    /**
     * Both repositories are looked up from the Spring context at the start of every insertOrUpdate
     * call and stored here. They are not set anywhere else.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository;
    private BalanceReconciliationRecordRepository balanceRecordRepository;

    public void insertOrUpdate(String startMonthStr,  String endMonthStr, List<BalanceReconciliationDetail> bankDetails) {
        this.balanceDetailRepository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
        this.balanceRecordRepository = SpringContextUtil.getBean(BalanceReconciliationRecordRepository.class);
        // An empty or null batch writes nothing, not even sync records.
        if (CollectionUtil.isEmpty(bankDetails)) {
            return;
        }
        // The account and currency come from the first detail only, and the lookups below use just
        // these two values, so every detail is assumed to belong to them.
        String  accNo = bankDetails.get(0).getAccNo();
        String currency = bankDetails.get(0).getCurrency();
        LocalDate startMonth = LocalDateUtil.parserMonth(startMonthStr);
        LocalDate endMonth = LocalDateUtil.parserMonth(endMonthStr);
        // Everything from here until close runs in its own transaction, separate from any
        // transaction of the caller.
        TXHandle h = TX.requiresNew();
        boolean failed = false;
        try {
                List<BalanceReconciliationDetail> dbDetails = this.balanceDetailRepository.findByAccNoAndCurrencyAndMonthBetween(accNo, currency, startMonth, endMonth);
                // With no stored details in the range, the whole batch is new and is saved as it
                // is.
                if (CollectionUtil.isEmpty(dbDetails)) {
                    logger.info("账号{}币种{}在{}-{}准备插入记录{}条", new Object[]{accNo, currency, startMonthStr, endMonthStr, bankDetails.size()});
                    this.balanceDetailRepository.saveAll(bankDetails);
                    logger.info("账号{}币种{}在{}-{}插入数据库成功，全部为新增记录{}条", new Object[]{accNo, currency, startMonthStr, endMonthStr, bankDetails.size()});
                } else {
                    Map<String, BalanceReconciliationDetail> dbDetailMap = Maps.newHashMapWithExpectedSize(dbDetails.size());
                    List<BalanceReconciliationDetail> saveDetails = new ArrayList<>(bankDetails.size());
                    // Stored details are keyed by month. If two share a month, the later one in
                    // the list wins.
                    for (BalanceReconciliationDetail dbDetail : dbDetails) {
                        dbDetailMap.put(dbDetail.getMonth(), dbDetail);
                    }

                    int insertCount = 0;
                    for (BalanceReconciliationDetail bankDetail : bankDetails) {
                        // A month that is already stored is updated in place on the stored entity,
                        // so that entity's identity is kept. Balance, statement number and the
                        // reserved fields are copied over, and the other stored fields stay as
                        // they were.
                        if (dbDetailMap.get(bankDetail.getMonth()) != null) {
                            logger.info("账号{}币种{}在{}已存在记录，做更新操作", new Object[]{bankDetail.getAccNo(), bankDetail.getCurrency(), bankDetail.getMonth()});
                            BalanceReconciliationDetail dbDetail = dbDetailMap.get(bankDetail.getMonth());
                            dbDetail.setBalance(bankDetail.getBalance());
                            dbDetail.setStatementNo(bankDetail.getStatementNo());
                            dbDetail.setReserved1(bankDetail.getReserved1());
                            dbDetail.setReserved2(bankDetail.getReserved2());
                            dbDetail.setReserved3(bankDetail.getReserved3());
                            dbDetail.setReversedSysField(bankDetail.getReversedSysField());
                            dbDetail.setReversedBizField(bankDetail.getReversedBizField());
                            saveDetails.add(dbDetail);
                        } else {
                            ++insertCount;
                            // A month not yet stored is saved as the bank's own object, and
                            // insertCount counts these.
                            saveDetails.add(bankDetail);
                        }
                    }

                    logger.info("账号{}币种{}在{}-{}准备插入记录{}条", new Object[]{accNo, currency, startMonthStr, endMonthStr, saveDetails.size()});
                    // Updated stored entities and new details go through a single updateAll call.
                    this.balanceDetailRepository.updateAll(saveDetails);
                    logger.info("账号{}币种{}在{}-{}插入数据库成功，其中新增记录{}条，更新记录{}条", new Object[]{accNo, currency, startMonthStr, endMonthStr, insertCount, dbDetails.size()});
                }

                List<BalanceReconciliationRecord> insertRecords = new ArrayList<>(1);
                List<BalanceReconciliationRecord> updateRecords = new ArrayList<>(1);
                List<BalanceReconciliationRecord> dbRecords = this.balanceRecordRepository.findByAccNoAndCurrencyAndMonthBetween(accNo, currency, startMonth, endMonth);
                // Records are keyed by sync date, and the loop below looks them up by the month
                // dates it steps through. A record is found only when its date equals one of those
                // values.
                Map<LocalDate, BalanceReconciliationRecord> dbRecordMap = new HashMap<>();
                if (CollectionUtil.isNotEmpty(dbRecords)) {
                    for (BalanceReconciliationRecord dbRecord : dbRecords) {
                        dbRecordMap.put(dbRecord.getSyncDate(), dbRecord);
                    }
                }

                // Steps one month at a time and includes the end month. A three-month range yields
                // three records, and a start after the end yields none.
                for(LocalDate tempMonth = startMonth; tempMonth.isBefore(endMonth) || tempMonth.isEqual(endMonth); tempMonth = tempMonth.plusMonths(1L)) {
                    if (dbRecordMap.get(tempMonth) != null) {
                        BalanceReconciliationRecord record = dbRecordMap.get(tempMonth);
                        // Each rerun over a month adds one to that month's sync count. A new
                        // record starts at 1 and is enabled.
                        record.setSyncCount(record.getSyncCount() + 1);
                        updateRecords.add(record);
                    } else {
                        BalanceReconciliationRecord record = new BalanceReconciliationRecord();
                        record.setSyncCount(1);
                        record.setAccNo(accNo);
                        record.setCurrency(currency);
                        record.setSyncDate(tempMonth);
                        record.setEnable(1);
                        insertRecords.add(record);
                    }
                }

                int countSize = insertRecords.size() + updateRecords.size();
                logger.info("账号{}币种{}在{}-{}准备插入recode表{}条记录", new Object[]{accNo, currency, startMonthStr, endMonthStr, countSize});
                // Inserts and updates are written in one call.
                this.balanceRecordRepository.saveOrUpdateAll(insertRecords, updateRecords);
                logger.info("账号{}币种{}在{}-{}插入recode表成功，新增{}条，更新{}条", new Object[]{accNo, currency, startMonthStr, endMonthStr, insertRecords.size(), updateRecords.size()});
        } catch (Exception ex) {
            // Rollback is marked before rethrowing so that the detail writes above are undone as
            // well.
            h.markRollback();
            failed = true;
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额对账待经办记录写入数据库出现异常", "BalanceReconciliationService_0", "ebg-aqap-common", new Object[0]), ex);
        } finally {
            try {
                // A failure while closing is swallowed only when an earlier exception is already
                // being thrown, so that it cannot replace the original exception.
                h.close();
            } catch (Throwable e) {
                if (!failed) {
                    // A close failure after a successful run is rethrown, with any Throwable that
                    // is not a RuntimeException wrapped in one.
                    throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
                }
            }

        }
    }
}
