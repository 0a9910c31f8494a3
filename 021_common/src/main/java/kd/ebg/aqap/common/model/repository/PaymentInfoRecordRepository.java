package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfoRecord;

import org.springframework.stereotype.Component;

/**
 * One record per payment sent to the bank (same id as the payment), counting repeated sends.
 */
@Component
public class PaymentInfoRecordRepository {

    private static final String ENTITY = "aqap_bd_payment_submit_record";

    /**
     * New records and changed ones alike are written by id.
     */
    public void save(List<PaymentInfoRecord> records, boolean isUpdate) {
        // Rows keep the record's numeric id, so one record per payment is kept.
        SaveServiceHelper.save(RowMapper.toRows(ENTITY, records));
    }

    /**
     * A non-numeric id throws NumberFormatException. No row gives null.
     */
    public PaymentInfoRecord findById(String id) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, RowMapper.properties(PaymentInfoRecord.class),
                new QFilter("id", "=", Long.parseLong(id)).toArray());
        return RowMapper.toBean(row, PaymentInfoRecord.class);
    }

    /**
     * The stored records of the given payments, by payment id.
     */
    public Map<String, PaymentInfoRecord> findByIds(List<String> ids) {
        Map<String, PaymentInfoRecord> result = new HashMap<>(16);
        List<Long> longIds = new ArrayList<>(ids.size());
        for (String id : ids) {
            longIds.add(Long.parseLong(id));
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(PaymentInfoRecord.class),
                new QFilter("id", "in", longIds).toArray());
        for (PaymentInfoRecord record : RowMapper.toBeans(rows, PaymentInfoRecord.class)) {
            result.put(record.getId(), record);
        }
        return result;
    }
}
