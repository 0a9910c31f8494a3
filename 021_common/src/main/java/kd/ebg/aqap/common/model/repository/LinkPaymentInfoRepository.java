/*
 * Loads and saves the linked payment records of a batch, leaving the mapping between record and
 * row to the shared LinkpaymentTransFormer instance. Both finders run one filter through load,
 * which converts each row in load order. save builds one row per record, saves them together and
 * writes the resulting ids back onto the records as strings.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.transform.LinkpaymentTransFormer;

import org.springframework.stereotype.Component;

/**
 * Linked payments (a child account paying through its parent account), stored through
 * LinkpaymentTransFormer.
 */
@Component
public class LinkPaymentInfoRepository {

    /**
     * Returns every record of the batch, whatever its detail sequence.
     */
    public List<LinkPaymentInfo> findByBatchSeqId(String batchSeqId) {
        return load(QFilter.of("batch_seq_id = ?", batchSeqId));
    }

    /**
     * Both ids must match; no match gives an empty list.
     */
    public List<LinkPaymentInfo> findByBatchSeqIdAndDetailSeqId(String batchSeqId, String detailSeqId) {
        return load(QFilter.of("batch_seq_id = ? and detail_seq_id = ?", batchSeqId, detailSeqId));
    }

    public void save(LinkPaymentInfo linkPaymentInfo) {
        save(Collections.singletonList(linkPaymentInfo));
    }

    /**
     * Records whose id is stored are updated, the others are added.
     */
    public void save(List<LinkPaymentInfo> linkPaymentInfos) {
        // Null or empty input returns without a save.
        if (linkPaymentInfos == null || linkPaymentInfos.isEmpty()) {
            return;
        }
        DynamicObject[] rows = new DynamicObject[linkPaymentInfos.size()];
        for (int i = 0; i < rows.length; i++) {
            LinkPaymentInfo info = linkPaymentInfos.get(i);
            DynamicObject row = isNumber(info.getId()) ? BusinessDataServiceHelper.newDynamicObject(LinkpaymentTransFormer.ENTITY) : null;
            rows[i] = LinkpaymentTransFormer.getInstance().packLinkPaymentInfo(row, info);
        }
        Object[] saved = SaveServiceHelper.save(rows);
        // Ids are copied back by position, so the saved rows line up with the list order; each id
        // is read from its saved row as a string.
        for (int i = 0; i < saved.length; i++) {
            linkPaymentInfos.get(i).setId(((DynamicObject) saved[i]).getString("id"));
        }
    }

    private List<LinkPaymentInfo> load(QFilter filter) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(LinkpaymentTransFormer.ENTITY, LinkpaymentTransFormer.SELECT_ALL_PROPERTIES, filter.toArray());
        List<LinkPaymentInfo> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            result.add(LinkpaymentTransFormer.getInstance().transLinkPaymentInfo(row));
        }
        return result;
    }

    private boolean isNumber(String id) {
        // Allows at most 18 digits so the text always fits a long: eighteen nines stay below
        // Long.MAX_VALUE, which has 19 digits.
        return id != null && id.matches("[0-9]{1,18}");
    }
}
