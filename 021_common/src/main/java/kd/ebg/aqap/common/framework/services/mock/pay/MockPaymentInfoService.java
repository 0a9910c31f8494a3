/*
 * Records simulated payments as rows of the `aqap_bd_mock_payment` entity and later marks their
 * outcome. `insertMockPayment` turns each `PaymentInfo` into a new row through `transForm` and
 * saves the whole batch at once. `updatePayStatus` finds rows by the `bank_batch_seq` value that
 * `transForm` copied in, so a status update only reaches rows inserted with that bank batch
 * sequence. The service holds no per-call state and is reached through the single instance from
 * `getInstance`.
 */
package kd.ebg.aqap.common.framework.services.mock.pay;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * @description: 模拟支付对外接口
 */
public class MockPaymentInfoService {

    /**
     * Entity key used for every load, create and save in this class.
     */
    public static String ENTITY_NAME = "aqap_bd_mock_payment";

    private static MockPaymentInfoService instance = new MockPaymentInfoService();

    public static MockPaymentInfoService getInstance() {

        return instance;
    }

    /**
     * Loads only the `pay_status` field of every row whose `bank_batch_seq` equals the argument.
     * It sets all of them to "13" when `isFail` is true and "12" otherwise, then writes them in
     * one update; when nothing matches, nothing is written.
     */
    public void updatePayStatus(String bankBatchSeqID,boolean isFail) {
        QFilter filter = QFilter.of("bank_batch_seq = ?", bankBatchSeqID);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "pay_status", filter.toArray());
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                dynamicObject.set("pay_status", isFail ? "13" : "12");
            }
            SaveServiceHelper.update(dynamicObjects);
        }
    }

    /**
     * Every record built from the list gets the same `bd_currency` id, since one currency is
     * applied to the whole batch. All records are persisted together in a single save call.
     */
    public void insertMockPayment(List<PaymentInfo> paymentInfoList, long currencyId) {
        List<DynamicObject> dynamicObjectList = new ArrayList<>(16);
        for (PaymentInfo paymentInfo : paymentInfoList) {
            DynamicObject dynamicObject = transForm(paymentInfo);
            dynamicObject.set("bd_currency", currencyId);
            dynamicObjectList.add(dynamicObject);
        }
        DynamicObject[] dynamicObjects = dynamicObjectList.toArray(new DynamicObject[paymentInfoList.size()]);
        SaveServiceHelper.save(dynamicObjects);
    }

    /**
     * Builds an unsaved row with a freshly generated long id and copies the payment fields across
     * one by one. It also changes the caller's `PaymentInfo` when that object lacks an insert
     * time.
     */
    private DynamicObject transForm(PaymentInfo paymentInfo) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        dynamicObject.set("id", ID.genLongId());
        dynamicObject.set("biz_type", paymentInfo.getBizType());
        dynamicObject.set("sub_biz_type", paymentInfo.getSubBizType());
        dynamicObject.set("merge", paymentInfo.is2Merge());
        dynamicObject.set("urgent", paymentInfo.is2Urgent());
        dynamicObject.set("abstract_msg", paymentInfo.getAbstractMsg());

        dynamicObject.set("acc_no", paymentInfo.getAccNo());
        dynamicObject.set("acc_name", paymentInfo.getAccName());
        // Booking time goes through `setDynamicObject`, so a `LocalDateTime` is stored as a
        // `Date`.
        setDynamicObject(dynamicObject, "book_date", paymentInfo.getBookingTime());

        dynamicObject.set("batch_seq", paymentInfo.getBatchSeqID());
        dynamicObject.set("detail_seq", paymentInfo.getDetailSeqID());
        dynamicObject.set("bank_batch_seq", paymentInfo.getBankBatchSeqID());
        dynamicObject.set("bank_detail_seq", paymentInfo.getBankDetailSeqID());

        dynamicObject.set("pay_status", String.valueOf(paymentInfo.getStatus()));
        dynamicObject.set("error_msg", paymentInfo.getErrorMsg());

        dynamicObject.set("bank_currency", (paymentInfo.getCurrency()));
        // `bank_currency` keeps the raw currency value, while `currency` stores the ISO code as a
        // number, or 0 when it cannot be parsed.
        dynamicObject.set("currency", getLong(paymentInfo.getIsoCurrencyCode()));

        dynamicObject.set("amount", paymentInfo.getAmount());
        dynamicObject.set("explanation", paymentInfo.getExplanation());
        dynamicObject.set("income_accno", paymentInfo.getIncomeAccNo());
        dynamicObject.set("income_name", paymentInfo.getIncomeAccName());
        dynamicObject.set("income_address", paymentInfo.getIncomeBankAddress());
        dynamicObject.set("income_branch_no", paymentInfo.getIncomeBranchNo());
        dynamicObject.set("income_branch_name", paymentInfo.getIncomeBranchName());

        // Fills a missing insert time with the current time on the input object itself, so the
        // stored value and the caller's object agree afterwards.
        if (paymentInfo.getInsertTime() == null) {
            paymentInfo.setInsertTime(LocalDateTime.now());
        }
        setDynamicObject(dynamicObject, "insert_time", paymentInfo.getInsertTime());
        dynamicObject.set("route_rec_tag", paymentInfo.getPackageKey());
        dynamicObject.set("enable", "1");
        return dynamicObject;
    }

    /**
     * Parses the code as a long and falls back to 0 on any `NumberFormatException`, which includes
     * null input. For example, "840" gives 840, while "USD" or null gives 0.
     */
    private long getLong(String bankCurrencyCode) {
        try {
            return Long.parseLong(bankCurrencyCode);
        } catch (NumberFormatException e) {
            return 0l;
        }
    }

    /**
     * Despite the parameter names, the second argument is the field key and the third is the
     * value. A `LocalDateTime` is converted to a `Date` in the JVM's default time zone; any other
     * value, including null, is stored unchanged.
     */
    private void setDynamicObject(DynamicObject dynamicObject, String bankBatchSeqID, Object paymentInfo) {
        if (paymentInfo instanceof LocalDateTime) {
            LocalDateTime localDateTime = (LocalDateTime) paymentInfo;
            Date date = Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set(bankBatchSeqID, date);
        } else {
            dynamicObject.set(bankBatchSeqID, paymentInfo);
        }
    }

}
