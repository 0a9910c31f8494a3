/*
 * Persists PayAttachment records in the aqap_pay_attachment entity and reads them back by bank
 * batch sequence id. Writes go through transDynamicObject, which copies every field of an
 * attachment onto either a new entity object (saveAll) or a row already loaded by id (updateAll).
 * Each value is routed through setDynamicParamater, so empty strings are stored as a single space,
 * and createtime and modifytime are maintained on the way out. Reads query plain rows with
 * SELECT_ALL_PROPERTIES and map them field by field with transPayAttachment.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class PayAttachmentRepository {

    private String ATTACHMENT_ENTITY = "aqap_pay_attachment";
    /**
     * Columns read by findByBankBatchSeqId. transPayAttachment reads exactly these names, so the
     * two must stay in step. createtime and modifytime are not listed, so attachments read back
     * carry no stored times.
     */
    private String SELECT_ALL_PROPERTIES = "id,custom_id,bank_login_id,bank_version_id,impl_class_name,"
                                           + "query_impl_class_name,enable,status_id,status_name,status_msg,"
                                           + "bank_status,bank_msg,bank_batch_seq_id,bank_detail_seq_id,download_url,"
                                           + "file_path,file_id,file_name,reversed1,reversed2,"
                                           + "reversed3,reversed4";

    /**
     * 附件记录批量新增
     *
     * @param details
     */
    public void saveAll(List<PayAttachment> details) {
        // A null or empty list does nothing. Otherwise every attachment becomes a new object,
        // keeping its id only if one is set, and all are written in one save call whose returned
        // objects are not read.
        if (CollectionUtils.isNotEmpty(details)) {
            DynamicObject[] dynamicObjects = new DynamicObject[details.size()];
            for (int i = 0; i < details.size(); i++) {
                dynamicObjects[i] = transDynamicObject(null, details.get(i));
            }
            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * Reads id as a string and enable and status_id as ints; every other listed column maps one to
     * one onto its setter.
     */
    private PayAttachment transPayAttachment(DynamicObject dynamicObject) {
        PayAttachment payAttachment = new PayAttachment();
        payAttachment.setId(dynamicObject.getString("id"));
        payAttachment.setCustomID(dynamicObject.getString("custom_id"));
        payAttachment.setBankLoginID(dynamicObject.getString("bank_login_id"));
        payAttachment.setBankVersionID(dynamicObject.getString("bank_version_id"));
        payAttachment.setImplClassName(dynamicObject.getString("impl_class_name"));
        payAttachment.setQueryImplClassName(dynamicObject.getString("query_impl_class_name"));
        payAttachment.setEnable(dynamicObject.getInt("enable"));
        payAttachment.setStatus(dynamicObject.getInt("status_id"));
        payAttachment.setStatusName(dynamicObject.getString("status_name"));
        payAttachment.setStatusMsg(dynamicObject.getString("status_msg"));
        payAttachment.setBankStatus(dynamicObject.getString("bank_status"));
        payAttachment.setBankMsg(dynamicObject.getString("bank_msg"));
        payAttachment.setBankBatchSeqID(dynamicObject.getString("bank_batch_seq_id"));
        payAttachment.setBankDetailSeqID(dynamicObject.getString("bank_detail_seq_id"));
        payAttachment.setDownloadUrl(dynamicObject.getString("download_url"));
        payAttachment.setFilePath(dynamicObject.getString("file_path"));
        payAttachment.setFileID(dynamicObject.getString("file_id"));
        payAttachment.setFileName(dynamicObject.getString("file_name"));
        payAttachment.setReversed1(dynamicObject.getString("reversed1"));
        payAttachment.setReversed2(dynamicObject.getString("reversed2"));
        payAttachment.setReversed3(dynamicObject.getString("reversed3"));
        payAttachment.setReversed4(dynamicObject.getString("reversed4"));
        return payAttachment;
    }

    private DynamicObject transDynamicObject(DynamicObject dynamicObject, PayAttachment payAttachment) {
        // isNew is captured before the null check replaces the argument, so it records whether the
        // caller passed a loaded row. The createtime rule below depends on it.
        boolean isNew = dynamicObject == null;
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT_ENTITY);
        }
        // 有id时才设置id
        if (StringUtils.isNotEmpty(payAttachment.getId())) {
            setDynamicParamater(dynamicObject, "id", payAttachment.getId());
        }
        // Every field, changed or not, is written through setDynamicParamater. On an update, an
        // empty string on the attachment therefore overwrites the stored value with a single
        // space.
        setDynamicParamater(dynamicObject, "custom_id", payAttachment.getCustomID());
        setDynamicParamater(dynamicObject, "bank_login_id", payAttachment.getBankLoginID());
        setDynamicParamater(dynamicObject, "bank_version_id", payAttachment.getBankVersionID());
        setDynamicParamater(dynamicObject, "impl_class_name", payAttachment.getImplClassName());
        setDynamicParamater(dynamicObject, "query_impl_class_name", payAttachment.getQueryImplClassName());
        setDynamicParamater(dynamicObject, "enable", payAttachment.getEnable());
        setDynamicParamater(dynamicObject, "status_id", payAttachment.getStatus());
        setDynamicParamater(dynamicObject, "status_name", payAttachment.getStatusName());
        setDynamicParamater(dynamicObject, "status_msg", payAttachment.getStatusMsg());
        setDynamicParamater(dynamicObject, "bank_status", payAttachment.getBankStatus());
        setDynamicParamater(dynamicObject, "bank_msg", payAttachment.getBankMsg());
        setDynamicParamater(dynamicObject, "bank_batch_seq_id", payAttachment.getBankBatchSeqID());
        setDynamicParamater(dynamicObject, "bank_detail_seq_id", payAttachment.getBankDetailSeqID());
        setDynamicParamater(dynamicObject, "download_url", payAttachment.getDownloadUrl());
        setDynamicParamater(dynamicObject, "file_path", payAttachment.getFilePath());
        setDynamicParamater(dynamicObject, "file_id", payAttachment.getFileID());
        setDynamicParamater(dynamicObject, "file_name", payAttachment.getFileName());
        setDynamicParamater(dynamicObject, "reversed1", payAttachment.getReversed1());
        setDynamicParamater(dynamicObject, "reversed2", payAttachment.getReversed2());
        setDynamicParamater(dynamicObject, "reversed3", payAttachment.getReversed3());
        setDynamicParamater(dynamicObject, "reversed4", payAttachment.getReversed4());
        // A given insert time is kept; otherwise a new record gets the current system-zone time and
        // a loaded record keeps its stored one. Modifytime
        // is always set to now, so an update refreshes it.
        if (payAttachment.getInsertTime() == null) {
            if (isNew) {
                Date insertTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
                setDynamicParamater(dynamicObject, "createtime", insertTime);
            }
        } else {
            setDynamicParamater(dynamicObject, "createtime", LocalDateUtil.localDateTime2Date(payAttachment.getInsertTime()));
        }
        setDynamicParamater(dynamicObject, "modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        return dynamicObject;
    }

    // 空字符串以空格代替后再赋值
    public void setDynamicParamater(DynamicObject dy, String key, Object value) {
        // Only a String that StringUtils.isEmpty reports as empty is replaced; for example ""
        // becomes " ". A null value is an instance of no type, so it reaches dy.set unchanged, as
        // do all non-String values.
        if (value instanceof String) {
            if (StringUtils.isEmpty((String) value)) {
                value = " ";
            }
        } else if  (value instanceof Integer) {
            if (value == null) {
                value = 0;
            }
        }
        dy.set(key, value);
    }

    /**
     * Runs a plain query with SELECT_ALL_PROPERTIES filtered on bank_batch_seq_id and maps each
     * row in result order. No match returns an empty list.
     */
    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqId) {
        List<PayAttachment> list = new ArrayList<PayAttachment>(10);
        QFilter qFilter = QFilter.of("bank_batch_seq_id = ?", bankBatchSeqId);
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query(ATTACHMENT_ENTITY, SELECT_ALL_PROPERTIES, qFilter.toArray());
        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
            list.add(transPayAttachment(dynamicObjectCollection.get(i)));
        }
        return list;
    }

    public void updateAll(List<PayAttachment> lists) {
        if (CollectionUtils.isNotEmpty(lists)) {
            // Each id must parse as a long. A null or non-numeric id makes Long.parseLong throw
            // before anything is loaded.
            int len = lists.size();
            Object[] pks = new Object[len];
            for (int i = 0; i < len; i++) {
                pks[i] = Long.parseLong(lists.get(i).getId());
            }
            // The entity type is taken from a throwaway new object because this load overload
            // takes a DynamicObjectType rather than an entity name.
            DynamicObjectType type = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT_ENTITY).getDynamicObjectType();
            // Loaded rows are matched to the attachments by id; an id with no loaded row is skipped.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(pks, type);
            Map<String, DynamicObject> loadedById = new HashMap<>();
            for (DynamicObject loaded : dynamicObjects) {
                // Keys are the decimal string of each primary key, so they match
                // String.valueOf(pks[i]) below; for example id "042" parses to 42L and finds the
                // row keyed "42".
                loadedById.put(String.valueOf(loaded.getPkValue()), loaded);
            }
            List<DynamicObject> toUpdate = new ArrayList<>(len);

            for (int i = 0; i < len; i++) {
                PayAttachment payAttachment = lists.get(i);
                // The loaded row is overwritten field by field, including
                // modifytime, and then the whole batch is written in one update call.
                DynamicObject loaded = loadedById.get(String.valueOf(pks[i]));
                if (loaded != null) {
                    toUpdate.add(transDynamicObject(loaded, payAttachment));
                }
            }
            // Only matched rows are passed, so if none matched, update receives an empty array.
            SaveServiceHelper.update(toUpdate.toArray(new DynamicObject[0]));
        }
    }
}
