package kd.ebg.aqap.common.model.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.RowMapper;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Maps PaymentInfo to and from the aqap_bd_paymentinfo entity. The row fields are the payment's
 * fields in snake case, except status (status_id) and abstractMsg (abstract); the values kept in
 * the sys and biz maps travel in reversed_sys_field and reversed_biz_field. Each write raises the
 * record's version.
 */
public class PaymentTransFormer {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(PaymentTransFormer.class);

    public static final String ENTITY = "aqap_bd_paymentinfo";

    private static PaymentTransFormer instance;

    /**
     * Locks on the class for every call; updateWithVersion holds the same lock.
     */
    public static PaymentTransFormer getInstance() {
        synchronized (PaymentTransFormer.class) {
            if (instance == null) {
                instance = new PaymentTransFormer();
            }
        }
        return instance;
    }

    /**
     * The payment held by a loaded row; null for no row.
     */
    public PaymentInfo packPaymentInfo(DynamicObject dynamicObject) {
        if (dynamicObject == null) {
            return null;
        }
        PaymentInfo paymentInfo = RowMapper.toBean(dynamicObject, PaymentInfo.class);
        Object status = dynamicObject.get("status_id");
        // A status that is not integer text throws NumberFormatException.
        paymentInfo.setStatus(status == null ? null : Integer.valueOf(String.valueOf(status)));
        paymentInfo.setAbstractMsg(dynamicObject.getString("abstract"));
        return paymentInfo;
    }

    /**
     * A new row for the payment.
     */
    public DynamicObject transPaymentInfo(PaymentInfo paymentInfo) {
        return transPaymentInfo(BusinessDataServiceHelper.newDynamicObject(ENTITY), paymentInfo);
    }

    /**
     * Writes the payment into the row; a payment with a stored id keeps it.
     */
    public DynamicObject transPaymentInfo(DynamicObject dynamicObject, PaymentInfo paymentInfo) {
        RowMapper.toRow(dynamicObject, paymentInfo);
        dynamicObject.set("status_id", paymentInfo.getStatus());
        dynamicObject.set("abstract", paymentInfo.getAbstractMsg());
        return dynamicObject;
    }

    /**
     * Writes the whole payment, unless its stored status is the same, or was set by hand and this
     * is not a change by hand; then nothing is written and false is returned, so the caller writes
     * only the fields that do not touch the status.
     */
    public boolean updateWithStatus(DynamicObject[] dynamicObjects, PaymentInfo paymentInfo, boolean isManual) {
        // A payment without a numeric id has no stored row to check, so it is written as it
        // stands.
        DynamicObject stored = loadStored(paymentInfo.getId(), "id,status_id,update_operation,version");
        if (stored != null) {
            boolean keptManual = !isManual && UpdateOpState.MANUAL.getId().equalsIgnoreCase(stored.getString("update_operation"));
            // Both sides go through String.valueOf, so a null stored status equals a null new
            // status ("null" == "null").
            boolean sameStatus = Objects.equals(String.valueOf(stored.get("status_id")), String.valueOf(paymentInfo.getStatus()));
            if (keptManual || sameStatus) {
                return false;
            }
        }
        // The new version is one above the version the payment carries, not the stored one; null
        // counts as 0.
        int version = nextVersion(paymentInfo);
        for (DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("version", version);
        }
        SaveServiceHelper.save(dynamicObjects);
        paymentInfo.setVersion(version);
        return true;
    }

    /**
     * Writes each payment only if its stored version is still the one it was read with; the
     * payments written are returned with their new version, the others are left out.
     */
    public List<PaymentInfo> updateWithVersion(List<PaymentInfo> paymentInfos) {
        List<PaymentInfo> result = new ArrayList<>(paymentInfos.size());
        // Serialises version checks in this process only, so two threads here cannot both pass the
        // check for one payment.
        synchronized (PaymentTransFormer.class) {
            for (PaymentInfo paymentInfo : paymentInfos) {
                DynamicObject stored = loadStored(paymentInfo.getId(), "id,version");
                // A null version counts as 0, so it matches only a stored version of 0.
                int current = paymentInfo.getVersion() == null ? 0 : paymentInfo.getVersion();
                if (stored == null || stored.getInt("version") != current) {
                    log.info("付款记录{}版本号与数据库不一致，不做更新", paymentInfo.getId());
                    continue;
                }
                // A fresh row, but toRow keeps the numeric id, so the save updates the stored
                // payment.
                DynamicObject row = transPaymentInfo(paymentInfo);
                row.set("version", current + 1);
                SaveServiceHelper.save(new DynamicObject[]{row});
                paymentInfo.setVersion(current + 1);
                result.add(paymentInfo);
            }
        }
        return result;
    }

    private int nextVersion(PaymentInfo paymentInfo) {
        return (paymentInfo.getVersion() == null ? 0 : paymentInfo.getVersion()) + 1;
    }

    private DynamicObject loadStored(String id, String properties) {
        // Ids that are not 1 to 18 digits give null without a query.
        if (id == null || !id.matches("[0-9]{1,18}")) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(ENTITY, properties, new QFilter("id", "=", Long.parseLong(id)).toArray());
    }
}
