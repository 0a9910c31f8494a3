/*
 * Loads the purpose-word mappings that match a bank version, an interface name and a customer id
 * all together, and maps them to beans through RowMapper. No match gives an empty list. Because
 * toBean fills absent text with an empty string, the text fields of the beans are never null.
 */
package kd.ebg.aqap.common.model.repository.userwordkey;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.entity.userwordkey.UseKeyWordMappingEntity;
import kd.ebg.aqap.common.model.repository.RowMapper;

import org.springframework.stereotype.Component;

/**
 * How the purposes sent by the business system map to a bank interface's purpose words.
 */
@Component
public class UseKeyWordMappingRepository {

    private static final String ENTITY = "aqap_use_keyword_mapping";

    public List<UseKeyWordMappingEntity> getKeyWordListByBankVersionAndInterfaceAndCustomId(String bankVersion, String interfaceName, String customId) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, RowMapper.properties(UseKeyWordMappingEntity.class),
                QFilter.of("bank_version = ? and interface_name = ? and custom_id = ?", bankVersion, interfaceName, customId).toArray());
        return RowMapper.toBeans(rows, UseKeyWordMappingEntity.class);
    }
}
