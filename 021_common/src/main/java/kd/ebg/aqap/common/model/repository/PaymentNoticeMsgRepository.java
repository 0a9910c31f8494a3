/*
 * Saves payment notices in one call and writes the ids the store assigned back onto the given
 * messages, by position, through RowMapper.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.List;

import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentNoticeMsg;

import org.springframework.stereotype.Component;

/**
 * Notices about payments that need attention (e.g. suspected duplicates).
 */
@Component
public class PaymentNoticeMsgRepository {

    private static final String ENTITY = "aqap_payment_notice_msg";

    public void save(List<PaymentNoticeMsg> msgs) {
        Object[] saved = SaveServiceHelper.save(RowMapper.toRows(ENTITY, msgs));
        RowMapper.copyIds(saved, msgs);
    }
}
