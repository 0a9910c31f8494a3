/*
 * Stores and looks up PaymentHash records in the aqap_bd_payment_hash entity, each pairing a
 * detail sequence id with a data hash. packPaymentHash builds a new entity object from a
 * PaymentHash, and transPaymentHash maps a loaded row back. save chooses between insert and update
 * by id, and insert writes a batch without reading ids back. The lookups return either a
 * PaymentHash or a map from detail id to hash.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentHash;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class PaymentHashRepository {

    private String entity = "aqap_bd_payment_hash";

    /**
     * Fields loaded by the single-record lookups; the status column set by packPaymentHash is not
     * among them.
     */
    private String properties = "id,bank_detail_seq_id,create_time,data_hash,detail_seq_id,custom_id";

    private PaymentHash transPaymentHash(DynamicObject dynamicObject) {
        PaymentHash paymentHash = new PaymentHash();
        paymentHash.setId(dynamicObject.getString("id"));
        paymentHash.setBankDetailSeqID(dynamicObject.getString("bank_detail_seq_id"));
        paymentHash.setCustomID(dynamicObject.getString("custom_id"));
        paymentHash.setDataHash(dynamicObject.getString("data_hash"));
        paymentHash.setDetailSeqID(dynamicObject.getString("detail_seq_id"));
        // create_time is read as a string and parsed with DTFactoryUtil, and an empty or null
        // value leaves createTime unset.
        String time = dynamicObject.getString("create_time");
        if (StringUtils.isNotEmpty(time))
            paymentHash.setCreateTime(DTFactoryUtil.parseDateTime(time));
        return paymentHash;
    }

    private DynamicObject packPaymentHash(PaymentHash paymentHash) {
        // Always a new object with no id set; save adds the id itself when it takes the update
        // path.
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entity);
        dynamicObject.set("bank_detail_seq_id", paymentHash.getBankDetailSeqID());
        dynamicObject.set("custom_id", paymentHash.getCustomID());
        dynamicObject.set("data_hash", paymentHash.getDataHash());
        dynamicObject.set("detail_seq_id", paymentHash.getDetailSeqID());
        LocalDateTime time = paymentHash.getCreateTime();
        if (time != null) {
            // The LocalDateTime is interpreted in the server's default zone, and a null time
            // leaves create_time unset.
            Date createTime = Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("create_time", createTime);
        }
        dynamicObject.set("status", "A");

        return dynamicObject;
    }

    public PaymentHash findByDetailSeqID(String detailSeqID) {
        // Returns a blank PaymentHash, never null, when no row matches, so callers must check its
        // fields rather than the reference.
        PaymentHash paymentHash = new PaymentHash();
        QFilter filter = QFilter.of("detail_seq_id=?", detailSeqID);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                entity,
                properties,
                filter.toArray()
        );
        if (dynamicObject != null) {
            paymentHash = transPaymentHash(dynamicObject);
        }
        return paymentHash;
    }

    public Map<String, String> findByDetailSeqIDList(List<String> detailSeqIDList) {
        // Maps detail_seq_id to data_hash. Ids with no stored row are absent from the map, and if
        // two rows share a detail id, the one loaded later wins.
        Map<String, String> result = new HashMap<>(16);
        QFilter filter = new QFilter("detail_seq_id", "in", detailSeqIDList);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                entity,
                properties,
                filter.toArray()
        );
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String detailSeqID = dynamicObject.getString("detail_seq_id");
                String dataHash = dynamicObject.getString("data_hash");
                result.put(detailSeqID, dataHash);
            }
        }
        return result;
    }

    public PaymentHash findByIdAndCustomID(String id, String customId) {
        // Both id and custom_id must match; otherwise a blank PaymentHash comes back, as in
        // findByDetailSeqID.
        PaymentHash paymentHash = new PaymentHash();
        QFilter filter = QFilter.of("id=? and custom_id=?", id, customId);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                entity,
                properties,
                filter.toArray()
        );
        if (dynamicObject != null) {
            paymentHash = transPaymentHash(dynamicObject);
        }
        return paymentHash;
    }

    public PaymentHash save(PaymentHash paymentHash) {

        DynamicObject[] dynamicObjects = new DynamicObject[1];
        DynamicObject dynamicObject = packPaymentHash(paymentHash);
        dynamicObjects[0] = dynamicObject;

        String id = paymentHash.getId();
        // An empty id, or an id with no stored row, leads to an insert and the generated id is
        // copied back onto paymentHash. Otherwise the stored row of that id is updated.
        if (isEmpty(id) || !QueryServiceHelper.exists(entity, id)) {
            Object[] objs = SaveServiceHelper.save(dynamicObjects);
            for (int i = 0; i < objs.length; i++) {
                DynamicObject temp = (DynamicObject) objs[i];
                paymentHash.setId(temp.getString("id"));
            }
        } else {
            // The id is set on the freshly packed object so that update targets the stored row; on
            // this path the id must parse as a long.
            dynamicObject.set("id", Long.parseLong(id));
            SaveServiceHelper.update(dynamicObjects);
        }
        return paymentHash;
    }

    public void insert(List<PaymentHash> paymentHashList) {
        // All hashes are written in one save call and their generated ids are not read back. An
        // empty list yields an empty array.
        DynamicObject[] dynamicObjects = new DynamicObject[paymentHashList.size()];
        for (int i = 0; i < paymentHashList.size(); i++) {
            PaymentHash paymentHash = paymentHashList.get(i);
            DynamicObject dynamicObject = packPaymentHash(paymentHash);
            dynamicObjects[i] = dynamicObject;
        }
        SaveServiceHelper.save(dynamicObjects);
    }

    boolean isEmpty(String s) {
        // Only null and zero-length strings count as empty, so " " is treated as an id.
        return s == null || s.length() == 0;
    }


}
