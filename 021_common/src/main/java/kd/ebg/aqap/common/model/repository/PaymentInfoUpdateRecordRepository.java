package kd.ebg.aqap.common.model.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfoUpdateRecord;

import org.springframework.stereotype.Component;

/**
 * The history of every write of a payment. Each record is a new row; the payment's id is kept
 * with it.
 */
@Component
public class PaymentInfoUpdateRecordRepository {

    private static final String ENTITY = "aqap_bd_paymentinfo_record";

    /**
     * Setting id to 0 makes every row a new one. The payment's own id is kept in payment_id, so it
     * does not overwrite earlier history.
     */
    public void save(List<PaymentInfoUpdateRecord> records) {
        DynamicObject[] rows = RowMapper.toRows(ENTITY, records);
        for (int i = 0; i < rows.length; i++) {
            rows[i].set("id", 0L);
            rows[i].set("payment_id", records.get(i).getId());
        }
        SaveServiceHelper.save(rows);
    }
}
