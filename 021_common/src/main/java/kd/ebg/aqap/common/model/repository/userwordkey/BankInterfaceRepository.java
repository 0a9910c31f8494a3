/*
 * Finds one payment interface by its number and by the number of its group, which is matched
 * against bankVersion, and maps it to a BankInterfaceEntity through RowMapper. A null row from the
 * load becomes a null result.
 */
package kd.ebg.aqap.common.model.repository.userwordkey;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.entity.userwordkey.BankInterfaceEntity;
import kd.ebg.aqap.common.model.repository.RowMapper;

import org.springframework.stereotype.Component;

/**
 * The payment interfaces of the bank versions, looked up by interface key.
 */
@Component
public class BankInterfaceRepository {

    private static final String ENTITY = "aqap_pay_interface";

    public BankInterfaceEntity selectByInterfaceNameAndBankVersion(String interfaceName, String bankVersion) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, RowMapper.properties(BankInterfaceEntity.class),
                QFilter.of("number = ? and group.number = ?", interfaceName, bankVersion).toArray());
        return RowMapper.toBean(row, BankInterfaceEntity.class);
    }
}
