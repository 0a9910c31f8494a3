package kd.ebg.aqap.formplugin.repository;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 银行版本信息表获取方法类
 */
@Component
public class EbcBankVersionRepository {

    private final static String ENTITY_NAME = "aqap_bank";

    /**
     * The bank version (number) of the bank with that id, or an empty string when there is none.
     */
    public String getBankVersionByID(String id) {
        DynamicObjectCollection datas = QueryServiceHelper.query(ENTITY_NAME, "number", new QFilter[]{
                new QFilter("id", "=", Long.parseLong(id))
        });
        return datas.isEmpty() ? "" : datas.get(0).getString("number");
    }
}
