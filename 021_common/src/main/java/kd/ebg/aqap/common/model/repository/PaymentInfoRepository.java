/*
 * Reads, counts, inserts, updates and deletes payment-instruction records of the
 * aqap_bd_paymentinfo entity. Every finder builds a QFilter from positional parameters, loads
 * matching rows with the shared column list, and converts each row to a PaymentInfo through the
 * PaymentTransFormer singleton; inserts and updates go the other way through the same transformer.
 * Updates hand each record to the transformer's updateWithStatus, and for records where it reports
 * false only a fixed set of non-status properties is written, on rows reloaded by bank batch.
 * Failed writes are rethrown either as a duplicate-business-number exception or as a generic save
 * exception.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.transform.PaymentTransFormer;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component, so callers receive it by injection; it holds no per-call state
 * beyond its logger and constant strings, so one instance serves all callers.
 */
@Component
public class PaymentInfoRepository {
    EBGLogger log = EBGLogger.getInstance().getLogger(PaymentInfoRepository.class);

    /**
     * Both this marker and the key marker below must appear in a write exception's message before
     * it is reported as a duplicate business number; either one alone falls through to the generic
     * save exception.
     */
    private static final String DUPLICATE_ENTRY_INFO = "Duplicate entry";
    /**
     * The key name searched for in the database message, and also the end boundary used when
     * cutting the business number out of that message.
     */
    private static final String DUPLICATE_KEY_DETAIL_BIZ_NO = "FDETAIL_BIZ_NO";
    private String PAYMENTINFO_ENTITY = "aqap_bd_paymentinfo";
    /**
     * Column projection shared by every finder, so each PaymentInfo is built from the same set of
     * fields. A column added to the entity must also be added here, or packPaymentInfo receives
     * rows without it.
     */
    private String SELECT_ALL_PROPERTIES = "id,custom_id,version,bank_login_id,ebg_id,bank_version_id,biz_type,sub_biz_type,impl_class_name,query_impl_class_name,package_key,total_count,total_amount,batch_seq_id,detail_seq_id,detail_biz_no,insert_batch_seq,insert_time,request_seq,request_time,update_time,update_batch_seq,update_operation,verify_field,amount,currency,use_code,use_cn,explanation,same_bank,same_city,urgent,individual,force,merge,fee_type,booking_time,emails,mobiles,acc_no,acc_name,bank_name,bank_address,area_code,acc_dept,acc_country,acc_province,acc_city,third_acc_no,third_acc_name,third_bank_name,third_bank_address,third_area_code,third_acc_dept,income_acc_no,income_acc_name,income_bank_name,income_bank_address,income_area_code,income_acc_dept,income_swift_code,income_cnaps,income_country,income_province,income_city,status_id,status_name,status_msg,bank_status,bank_msg,error_msg,error_stack,back_status,back_status_msg,back_bank_status,back_bank_msg,back_error_msg,back_error_stack,package_time,bank_batch_seq_id,bank_detail_seq_id,bank_serial_no,last_submit_time,last_submit_request_req,submit_count,submit_success_time,last_sync_time,last_sync_request_req,sync_count,pay_finish_date,to_give_up,payer_fee_type,payer_fee_acc_no,payer_fee_currency,exchange_rate,actual_amount,payee_bank_code,transaction_remarks,proxy_acc_no,proxy_acc_name,proxy_bank_country,proxy_bank_area,proxy_bank_swift_code,proxy_bank_name,proxy_bank_address,proxy_fee_type,proxy_fee_currency,pay_currency,ex_contract,bochk_message_bank,bbc_code_words,bank_ref_id,to_ground,iso_currency_code,iso_currency_name,clearing_code,clearing_branch_code,clearing_branch_sub_code,delivery_method,cheque_type,payment_method,service_level,trans_up,linkpay_type,relative_id,linkpay_detail_seq_id,reason,operator,reversed1,reversed2,reversed3,reversed4,reversed_biz_field,reversed_sys_field,income_branch_no,income_branch_name,abstract";


    /**
     * Status bounds are inclusive on both ends. The DataSet is closed in the finally block, so it
     * is released even when count throws.
     */
    public long countByStatusBetweenAndAccNoAndCustomID(int start, int end, String accNo, String customId) {
        QFilter filter = QFilter.of("status_id >= ? and status_id <= ? and acc_no = ? and custom_id = ?", new Object[]{start, end, accNo, customId});
        // Only the id column is selected, because the query is used for counting and no field
        // values are read.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), PAYMENTINFO_ENTITY, "id", filter.toArray(), "");
        try {
            long total = ds.count("id", false);
            return total;
        } finally {
            ds.close();
        }

    }

    /**
     * Counts every row sharing the batch sequence, whatever its status or owner, closing the
     * DataSet the same way as the method above.
     */
    public long countByBatchSeqID(String batchSeqID) {

        QFilter filter = QFilter.of("batch_seq_id = ?", new Object[]{batchSeqID});
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), PAYMENTINFO_ENTITY, "id", filter.toArray(), "");
        try {
            long total = ds.count("id", false);
            return total;
        } finally {
            ds.close();
        }
    }

    /**
     * Narrows a batch to the rows owned by one ebg_id. An unmatched filter yields an empty list,
     * never null.
     */
    public List<PaymentInfo> findByBatchSeqIDAndEbgID(String batchSeqID, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("batch_seq_id = ? and ebg_id = ?", new Object[]{batchSeqID, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;

    }

    public List<PaymentInfo> findByBatchSeqID(String batchSeqID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("batch_seq_id = ?", new Object[]{batchSeqID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;

    }

    /**
     * The range check is inclusive on status and strict on time, so a row updated exactly at the
     * cut-off is excluded. Results come back oldest update first.
     */
    public List<PaymentInfo> findByStatusBetweenAndUpdateTimeLessThanAndEbgIDOrderByUpdateTimeAsc(int start, int end, LocalDateTime time, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id >= ? and status_id <= ? and update_time < ? and ebg_id = ?", new Object[]{start, end, time, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray(), "update_time asc");

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Selects records whose result still has to be fetched from the bank. With isMe true it takes
     * rows owned by ebgID, otherwise rows owned by any other ebg_id. UNKNOWN rows are capped by
     * sync_count below limitNum, while SUBMITED rows have no cap.
     */
    public List<PaymentInfo> getNeedToQueryPaymentInfo(boolean isMe, LocalDateTime time, String ebgID, int limitNum) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter;
        if (isMe) {
            filter = QFilter.of("status_id = ? and update_time < ? and ebg_id = ? and sync_count < ?", new Object[]{PaymentState.UNKNOWN.getId(), time, ebgID, limitNum});
            // Joined with or, so the result is the union of the capped UNKNOWN rows and the
            // uncapped SUBMITED rows, both older than time. For example, with limitNum 5 an
            // UNKNOWN row already synced 5 times is skipped, but a SUBMITED row synced 9 times is
            // still returned.
            filter.or(QFilter.of("status_id = ? and update_time < ? and ebg_id = ?", new Object[]{PaymentState.SUBMITED.getId(), time, ebgID}));
        } else {
            filter = QFilter.of("status_id = ? and update_time < ? and ebg_id <> ? and sync_count < ?", new Object[]{PaymentState.UNKNOWN.getId(), time, ebgID, limitNum});
            filter.or(QFilter.of("status_id = ? and update_time < ? and ebg_id <> ?", new Object[]{PaymentState.SUBMITED.getId(), time, ebgID}));
        }
        // Ordering by update time ascending hands the stalest records to the caller first.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray(), "update_time asc");
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Same as the ordered range finder above, but rows already synced limitNum times or more are
     * left out. For example, limitNum 3 keeps sync_count 0 to 2.
     */
    public List<PaymentInfo> findByStatusBetweenAndUpdateTimeLessThanAndEbgIDAndSyncCountLessThanOrderByUpdateTimeAsc(int start, int end, LocalDateTime time, String ebgID, int limitNum) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id >= ? and status_id <= ? and update_time < ? and ebg_id = ? and sync_count < ?", new Object[]{start, end, time, ebgID, limitNum});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray(), "update_time asc");

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }


    /**
     * The mirror of the ordered range finder: it matches rows owned by any ebg_id except the given
     * one, and it applies no ordering.
     */
    public List<PaymentInfo> findByStatusBetweenAndUpdateTimeLessThanAndEbgIDNot(int start, int end, LocalDateTime date, String ebgID) {

        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id >= ? and status_id <= ? and ebg_id <> ? and update_time < ?", new Object[]{start, end, ebgID, date});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;

    }

    /**
     * Adds the sync_count cap to the finder above; no ordering is applied.
     */
    public List<PaymentInfo> findByStatusBetweenAndUpdateTimeLessThanAndEbgIDNotAndSyncCountLessThan(int start, int end, LocalDateTime date, String ebgID, int limitNum) {

        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id >= ? and status_id <= ? and ebg_id <> ? and update_time < ? and sync_count < ?", new Object[]{start, end, ebgID, date, limitNum});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Matches a single status rather than a range, for the given owner, with update_time strictly
     * before date.
     */
    public List<PaymentInfo> findByStatusAndUpdateTimeLessThanAndEbgID(int status, LocalDateTime date, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id = ? and ebg_id = ? and update_time < ?", new Object[]{status, ebgID, date});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * A batch plus a detail sequence normally pinpoints one payment, but the result is still
     * returned as a list, and the list is empty when nothing matches.
     */
    public List<PaymentInfo> findByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("batch_seq_id = ? and detail_seq_id = ?", new Object[]{batchSeqID, detailSeqID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Looks rows up by the bank-side batch sequence, across all statuses.
     */
    public List<PaymentInfo> findByBankBatchSeqID(String bankBatchSeqID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("bank_batch_seq_id = ? ", new Object[]{bankBatchSeqID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Like the bank-batch finder, but limited to rows still in the PACKAGED state.
     */
    public List<PaymentInfo> findPackagedByBankBatchSeqID(String bankBatchSeqID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);

        QFilter filter = QFilter.of("bank_batch_seq_id = ? and status_id=?", new Object[]{bankBatchSeqID, PaymentState.PACKAGED.getId()});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Single-status variant that matches rows owned by any other ebg_id whose last update is older
     * than dateTime.
     */
    public List<PaymentInfo> findByStatusAndUpdateTimeLessThanAndEbgIDNot(int status, LocalDateTime dateTime, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id = ? and update_time < ? and ebg_id <> ?", new Object[]{status, dateTime, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * The only finder that guards against load returning null; in that case an empty list is
     * returned.
     */
    public List<PaymentInfo> findByStatusAndEbgID(int status, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id=? and ebg_id=?", new Object[]{status, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
            }
        }
        return paymentInfos;
    }

    /**
     * At most 100 rows are returned. Because the order string is empty, which 100 rows come back
     * when more match is not fixed by this query.
     */
    public List<PaymentInfo> findByStatusAndEbgIDLimitHundred(int status, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id = ? and ebg_id = ?", new Object[]{status, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray(), "", 100);
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Both time bounds are strict: update_time before dateTime and insert_time after
     * insertTimeLimit, so only records inserted within the window and idle since the cut-off are
     * picked.
     */
    public List<PaymentInfo> findByStatusAndUpdateTimeLessThanAndInsertTimeAfterAndEbgIDNot(int status, LocalDateTime dateTime, LocalDateTime insertTimeLimit, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id = ? and update_time < ? and insert_time > ? and ebg_id <> ?", new Object[]{status, dateTime, insertTimeLimit, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Both parameters bound insert_time: dateTime is the exclusive upper bound and insertTimeLimit
     * the exclusive lower bound. For example, with 10:00 and 09:00, only rows inserted strictly
     * between them match.
     */
    public List<PaymentInfo> findByStatusAndInsertTimeBetweenAndEbgIDNot(int status, LocalDateTime dateTime, LocalDateTime insertTimeLimit, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id = ? and insert_time < ? and insert_time > ? and ebg_id <> ?", new Object[]{status, dateTime, insertTimeLimit, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Picks rows of one status touched after dateTime, which is the opposite direction to the
     * other time filters here.
     */
    public List<PaymentInfo> findByStatusAndUpdateTimeAfterAndEbgID(int status, LocalDateTime dateTime, String ebgID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id = ? and update_time > ? and ebg_id = ?", new Object[]{status, dateTime, ebgID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Unlike most finders, this one applies no owner filter, so it spans all ebg_id values.
     */
    public List<PaymentInfo> findByUpdateTimeBeforeAndStatusBetween(LocalDateTime updateTime, int statusStart, int statusEnd) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("status_id >= ? and status_id <= ? and update_time < ?", new Object[]{statusStart, statusEnd, updateTime});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());

        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Deletes with the same conditions that the finder above uses to read, so calling that finder
     * first shows exactly which rows this removes.
     */
    public void deleteByUpdateTimeBeforeAndStatusBetween(LocalDateTime updateTime, int statusStart, int statusEnd) {
        QFilter filter = QFilter.of("update_time < ? and status_id >= ? and status_id <= ?", new Object[]{updateTime, statusStart, statusEnd});
        DeleteServiceHelper.delete(PAYMENTINFO_ENTITY, filter.toArray());
    }


    public long countById(String id) {
        return 0;
    }

    /**
     * Returns null when no row carries the relative id, and a single PaymentInfo otherwise.
     */
    public PaymentInfo findByRelativeId(String relativeId) {
        QFilter filter = QFilter.of("relative_id = ?", new Object[]{relativeId});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObject == null)
            return null;

        PaymentInfo paymentInfo = PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject);
        return paymentInfo;
    }

    /**
     * Finds the rows of a batch that are linked to one linkpay detail sequence; the list is empty
     * when none are.
     */
    public List<PaymentInfo> findByBatchSeqIDAndLinkpayDetailSeqId(String batchSeqID, String linkPayDetailSeqID) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(1);
        QFilter filter = QFilter.of("batch_seq_id = ? and linkpay_detail_seq_id = ?", new Object[]{batchSeqID, linkPayDetailSeqID});
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * The id must be a decimal number string: Long.parseLong throws NumberFormatException for
     * anything else, including null.
     */
    public PaymentInfo findOne(String id) {
        QFilter filter = QFilter.of("id = ?", new Object[]{Long.parseLong(id)});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        PaymentInfo paymentInfo = PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject);
        return paymentInfo;
    }

    /**
     * Delegates to the non-manual updateAll and returns the same list instance, so callers see any
     * changes made on it.
     */
    public List<PaymentInfo> save(List<PaymentInfo> paymentInfos) {
        updateAll(paymentInfos);
        return paymentInfos;
    }

    /**
     * An empty list is a no-op. Otherwise each PaymentInfo is converted and all rows are saved in
     * one SaveServiceHelper call.
     */
    public void insertAll(List<PaymentInfo> paymentInfos) {
        if (paymentInfos.size() > 0) {
            List<DynamicObject> dynamicObjectList = new ArrayList<>(1);
            for (PaymentInfo paymentInfo : paymentInfos) {
                dynamicObjectList.add(PaymentTransFormer.getInstance().transPaymentInfo(paymentInfo));
            }
            // The array is sized to the input list, which matches the converted list because one
            // row is added per payment.
            DynamicObject[] dynamicObjects = dynamicObjectList
                    .toArray(new DynamicObject[paymentInfos.size()]);
            log.info("待插入付款记录：{}条", paymentInfos.size());
            try {
                Object[] objs = SaveServiceHelper.save(dynamicObjects);
                // Generated ids are written back by position, so this relies on the save result
                // being in the same order as the input array. For example, objs[2] sets the id of
                // paymentInfos.get(2).
                for (int i = 0; i < objs.length; i++) {
                    DynamicObject dynamicObject = (DynamicObject) objs[i];
                    paymentInfos.get(i).setId(dynamicObject.getString("id"));
                }
                log.info("付款记录插入完成");
            } catch (Exception e) {
                log.error("付款记录插入失败");
                // A duplicate on the business-number key becomes a duplicate exception whose
                // message names the clashing number; any other failure, including a null message,
                // becomes the generic save exception.
                if (e.getMessage() != null && e.getMessage().contains(DUPLICATE_ENTRY_INFO) && e.getMessage().contains(DUPLICATE_KEY_DETAIL_BIZ_NO)) {
                    throw EBExceiptionUtil.duplicateException(getDuplicateKeyDetailBizNo(e.getMessage(), ResManager.loadKDString("本次提交付款指令中，检查到在途或交易成功的业务号。", "PaymentInfoRepository_0", "ebg-aqap-common")), e);
                }
                throw EBExceiptionUtil.dbSaveException(ResManager.loadKDString("付款记录入库保存出现异常。", "PaymentInfoRepository_1", "ebg-aqap-common"), e);
            }
        }
    }

    /**
     * Shortcut that treats the update as automatic rather than manual when the transformer checks
     * status.
     */
    public void updateAll(List<PaymentInfo> paymentInfos) {
        updateAll(paymentInfos, false);
    }

    /**
     * The bank batch of the first record is used for the fallback lookup, so the fallback only
     * finds rows from that bank batch. With an empty list nothing happens.
     */
    public void updateAll(List<PaymentInfo> paymentInfos, boolean isManual) {

        if (paymentInfos.size() > 0) {
            String bankBatchSeqID = paymentInfos.get(0).getBankBatchSeqID();
            // Cache of the bank batch's stored rows, keyed by the decimal string of each row id;
            // it is filled lazily on the first record that needs the fallback.
            Map<String, DynamicObject> batchDynamicObjectMap = new HashMap<>(16);
            try {
                log.info("待更新付款记录：{}条", paymentInfos.size());
                List<DynamicObject> toUpdateList = new ArrayList<>(1);
                for (PaymentInfo paymentInfo : paymentInfos) {
                    List<DynamicObject> dynamicObjectList = new ArrayList<>(1);
                    // Each record gets its own fresh entity object filled from the PaymentInfo;
                    // its version field is read below, after the transformer has filled it.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(PAYMENTINFO_ENTITY);
                    dynamicObjectList.add(PaymentTransFormer.getInstance().transPaymentInfo(dynamicObject, paymentInfo));

                    DynamicObject[] dynamicObjects = dynamicObjectList
                            .toArray(new DynamicObject[dynamicObjectList.size()]);
                    // When the transformer returns false, the status is not changed for this
                    // record, and only the properties listed below are copied onto the stored row.
                    boolean isUpdate = PaymentTransFormer.getInstance().updateWithStatus(dynamicObjects, paymentInfo, isManual);
                    if (!isUpdate) {
                        // The batch is loaded only while the map is empty, so normally one query
                        // serves every refused record in the call.
                        if (batchDynamicObjectMap.size() == 0) {
                            batchDynamicObjectMap.putAll(getBankBatchPayment(bankBatchSeqID));
                        }
                        // The map key is String.valueOf of the long id, so paymentInfo.getId()
                        // must use the same form. For example, a row with id 1234 is found under
                        // "1234". Records without a stored row in that bank batch are skipped
                        // silently.
                        DynamicObject paymentDynamicObject = batchDynamicObjectMap.get(paymentInfo.getId());
                        if (paymentDynamicObject != null) {
                            // The new version is taken from the freshly built object, not from the
                            // stored row. For example, a PaymentInfo carrying version 3 is written
                            // as version 4.
                            paymentDynamicObject.set("version", dynamicObject.getInt("version") + 1);
                            // The LocalDateTime is turned into a Date through the JVM default time
                            // zone, so the stored instant depends on the server's zone setting.
                            paymentDynamicObject.set("update_time", Date.from(paymentInfo.getUpdateTime().atZone(ZoneId.systemDefault()).toInstant()));
                            paymentDynamicObject.set("sync_count", paymentInfo.getSyncCount());
                            paymentDynamicObject.set("query_impl_class_name", paymentInfo.getQueryImplClassName());
                            paymentDynamicObject.set("bank_ref_id", paymentInfo.getBankRefID());
                            paymentDynamicObject.set("reversed_sys_field", paymentInfo.getReversedSysField());
                            paymentDynamicObject.set("reversed_biz_field", paymentInfo.getReversedBizField());
                            toUpdateList.add(paymentDynamicObject);
                        }
                    }
                }
                // All property-only updates are sent in one update call, and only if at least one
                // record was refused and matched.
                if (toUpdateList.size() > 0) {
                    log.info("当前存在付款状态未发生变化或已被手工修改，付款状态不做更新，仅更新付款属性值");
                    SaveServiceHelper.update(toUpdateList.toArray(new DynamicObject[toUpdateList.size()]));
                }
                log.info("当前付款状态已更新完成");

            } catch (Exception e) {
                log.error("付款记录更新失败", e);
                // Same classification as insertAll: a duplicate on the business-number key gives a
                // duplicate exception naming the number; anything else gives the generic save
                // exception with a different resource message.
                if (e.getMessage() != null && e.getMessage().contains(DUPLICATE_ENTRY_INFO) && e.getMessage().contains(DUPLICATE_KEY_DETAIL_BIZ_NO)) {
                    throw EBExceiptionUtil.duplicateException(getDuplicateKeyDetailBizNo(e.getMessage(), ResManager.loadKDString("更新付款记录时，检查到在途或交易成功的业务号。", "PaymentInfoRepository_2", "ebg-aqap-common")), e);
                }
                throw EBExceiptionUtil.dbSaveException(ResManager.loadKDString("付款记录入库更新出现异常。", "PaymentInfoRepository_3", "ebg-aqap-common"), e);
            }
        }
    }


    /**
     * Loads only the columns the fallback update reads or sets, plus id for keying. Ids are
     * converted with String.valueOf, so keys have no leading zeros or separators.
     */
    private Map<String, DynamicObject> getBankBatchPayment(String bankBatchSeqID) {
        Map<String, DynamicObject> dynamicObjectMap = new HashMap<>(16);
        QFilter filter = QFilter.of("bank_batch_seq_id=?", new Object[]{bankBatchSeqID});
        DynamicObject[] collection = BusinessDataServiceHelper.load(PAYMENTINFO_ENTITY, "id,version,update_time,sync_count,query_impl_class_name,bank_ref_id,reversed_sys_field,reversed_biz_field", filter.toArray());
        for (DynamicObject dynamicObject : collection) {
            dynamicObjectMap.put(String.valueOf(dynamicObject.getLong("id")), dynamicObject);
        }
        return dynamicObjectMap;
    }

    // Pulls the duplicated business number out of the database's duplicate-key message and appends it to the tips
    private String getDuplicateKeyDetailBizNo(String errorMsg, String tips) {
        // The tips text is returned unchanged unless the key marker appears after the end of the
        // entry marker in the message.
        String result = tips;
        // Start is just past the entry marker; for example, in "Duplicate entry 'AB-1' for key
        // 'FDETAIL_BIZ_NO'" it points at the space before 'AB-1'.
        int startIndex = errorMsg.indexOf(DUPLICATE_ENTRY_INFO) + DUPLICATE_ENTRY_INFO.length();
        int endIndex = errorMsg.indexOf(DUPLICATE_KEY_DETAIL_BIZ_NO);
        if (startIndex > 0 && endIndex > 0 && endIndex > startIndex) {
            // In that example the slice is " 'AB-1' for key '", which splitting on spaces turns
            // into "", "'AB-1'", "for", "key" and "'".
            String msg = errorMsg.substring(startIndex, endIndex);
            String[] items = msg.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String item : items) {
                // The first token with a hyphen after its first character is taken and cut at its
                // last hyphen, then quotes are removed: "'AB-1'" becomes "'AB" and then "AB",
                // giving tips followed by "[AB]".
                int index = item.lastIndexOf('-');
                if (index > 0) {
                    item = item.substring(0, index);
                    sb.append(tips).append('[').append(item.replaceAll("'", "")).append(']');
                    break;
                }
            }
            // When no token has such a hyphen, the builder is still empty and an empty string is
            // returned instead of the tips.
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns null when no row has this bank detail sequence, and otherwise the converted record.
     */
    public PaymentInfo findByBankDetailSeqID(String bankDetailSeqID) {
        QFilter filter = QFilter.of("bank_detail_seq_id = ?", new Object[]{bankDetailSeqID});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(PAYMENTINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        PaymentInfo paymentInfo = null;
        if (dynamicObject != null) {
            paymentInfo = PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject);
        }
        return paymentInfo;
    }
}
