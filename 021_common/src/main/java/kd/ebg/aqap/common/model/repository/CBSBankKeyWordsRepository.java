/*
 * Maps bank names to settlement account numbers using keyword records of the
 * aqap_bank_cbs_word_bill entity. Records are read from the platform cache and converted to
 * SettleBankAccNoEntity. matchBankNoByKey scans the full list, preferring an exact keyword match
 * and falling back to a keyword contained in the bank name.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class CBSBankKeyWordsRepository {

    private String BANK_KEYWORDS_ENTITY = "aqap_bank_cbs_word_bill";
    private String SELECT_PROPERTIES = "id,modifytime,createtime,creator,modifier,enable,status," +
            "bank_key," +
            "settle_accno";

    /**
     * Passing a null filter loads every keyword record; a null map from the cache yields an empty
     * list.
     */
    public List<SettleBankAccNoEntity> findListBykey() {
        List<SettleBankAccNoEntity> result = new ArrayList<>(16);
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(BANK_KEYWORDS_ENTITY, SELECT_PROPERTIES, null);
        if(objectDynamicObjectMap !=null){
            for(Map.Entry<Object, DynamicObject> entry : objectDynamicObjectMap.entrySet()){
                SettleBankAccNoEntity settleBankAccNoEntity = toEntityInfo(entry.getValue());
                result.add(settleBankAccNoEntity);
            }
        }
        return result;
    }

    /**
     * True when at least one cached record has exactly this bank_key.
     */
    public boolean isExist(String name){
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("bank_key", "=", name);

        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(BANK_KEYWORDS_ENTITY, SELECT_PROPERTIES, filters);
        if (objectDynamicObjectMap !=null && !objectDynamicObjectMap.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty name, the first exact match as soon as it is found, and an empty
     * string when nothing matches; both sides are trimmed. For example, keyword "Harbor Bank"
     * against the name "Harbor Bank East Branch" is not equal but is contained, so its account
     * goes to the fuzzy list. That list is used only if no exact match appears later in the scan.
     */
    public String matchBankNoByKey(String bankName) {
        if (StringUtils.isEmpty(bankName)) {
            return null;
        }
        //处理搜索
        ArrayList<String> fuzzyMatchList = new ArrayList<>(16);
        List<SettleBankAccNoEntity> listBykey = findListBykey();
        for (SettleBankAccNoEntity settleBankAccNoEntity : listBykey) {
            if (settleBankAccNoEntity.getBankKey().trim().equals(bankName.trim())) {
                //准确匹配的银行账号 返回
                return settleBankAccNoEntity.getSettleAccno();
            } else if (bankName != null && bankName.trim().contains(settleBankAccNoEntity.getBankKey().trim())) {
                //模糊匹配的银行账号
                fuzzyMatchList.add(settleBankAccNoEntity.getSettleAccno());
            }
        }
        //模糊匹配的银行账号必定是一个，返回这一个,若有多个 返回第一个()
        if (fuzzyMatchList.size() == 0) {
            return "";
        }
        // With several contained keywords, the first one in the cache map's iteration order wins.
        return fuzzyMatchList.get(0);
    }

    /**
     * A null record maps to null. enable is parsed as an integer only when non-empty, and creator
     * and modifier are kept in their string form.
     */
    private SettleBankAccNoEntity toEntityInfo(DynamicObject dynamicObject){
        if (dynamicObject == null){
            return null;
        }
        SettleBankAccNoEntity entity =new SettleBankAccNoEntity();
        entity.setId(dynamicObject.getLong("id"));
        entity.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        entity.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));

        // A non-numeric enable value throws NumberFormatException from parseInt.
        String enable =dynamicObject.getString("enable");
        if (!StringUtils.isEmpty(enable)){
            entity.setEnable(Integer.parseInt(enable));
        }

        String creatorid=dynamicObject.getString("creator");
        entity.setCreatorid(creatorid);

        String modifierid=dynamicObject.getString("modifier");
        entity.setModifierid(modifierid);

        String status=dynamicObject.getString("status");
        entity.setStatus(status);

        entity.setBankKey(dynamicObject.getString("bank_key"));
        entity.setSettleAccno(dynamicObject.getString("settle_accno"));

        return entity;
    }
}
