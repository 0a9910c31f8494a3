/*
 * Loads a customer's payment controls, keeping only those whose enable flag is true, and maps each
 * row to a PayControl through RowMapper.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.PayControl;

import org.springframework.stereotype.Component;

/**
 * The payment controls a customer set: per strategy, the values payments must not have.
 */
@Component
public class PayControlRepository {

    private static final String ENTITY = "aqap_pay_control";

    /**
     * No match gives an empty list, since toBeans turns an empty row array into an empty list.
     */
    public List<PayControl> findAllByCustomerNoAndEnableIsTrue(String customerNo) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(PayControl.class),
                QFilter.of("customer_no = ? and enable = ?", customerNo, true).toArray());
        return RowMapper.toBeans(rows, PayControl.class);
    }
}
