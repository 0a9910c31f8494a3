package kd.ebg.aqap.common.model.repository;

import java.util.List;

import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfoArchive;

import org.springframework.stereotype.Component;

/**
 * Finished payments moved out of the working table when they grow old.
 */
@Component
public class PaymentInfoArchiveRepository {

    private static final String ENTITY = "aqap_bd_paymentinfo_archive";

    /**
     * A bean whose id is 1 to 18 digits keeps it as the row id (see RowMapper.toRow); the others
     * get a new id.
     */
    public void save(List<PaymentInfoArchive> archives) {
        SaveServiceHelper.save(RowMapper.toRows(ENTITY, archives));
    }
}
