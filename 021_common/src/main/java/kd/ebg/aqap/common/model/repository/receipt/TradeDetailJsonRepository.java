/*
 * Persists and reads per-detail JSON records in the aqap_detail_json entity, converting between
 * TradeDetailJson objects and entities. Writes go through packCurrentInfo, which either creates an
 * entity or refreshes a loaded one, stamps the times and attaches the bank version reference.
 * Reads go through toCurrentInfo, which maps the selected columns back. Single saves and updates
 * look up the bank version per record through a Spring bean, while saveAll looks it up once for
 * the whole batch. Deletes work by id, or by detail id in pages of up to 1000.
 */
package kd.ebg.aqap.common.model.repository.receipt;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.receipt.TradeDetailJson;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class TradeDetailJsonRepository {

    private static final String DETAILINFO_ENTITY = "aqap_detail_json";

    /**
     * Columns every read selects; bank_version.number is the referenced bank version's number,
     * which toCurrentInfo exposes as bankVersionId, and the payload is read from json_tag.
     */
    private static final String SELECT_ALL_PROPERTIES =  "id,custom_id,aqap_detail_id,json,json_tag,bank_version.number,modifytime,createtime";

    /**
     * Passing null makes packCurrentInfo build a new entity with createtime set; the object
     * returned by the save is mapped back, so the result carries the id assigned on save.
     */
    public TradeDetailJson save(TradeDetailJson info) {
        DynamicObject dynamicObject = packCurrentInfo(null, info);
        DynamicObject[] resultArray = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        TradeDetailJson receiptJson = toCurrentInfo(resultArray[0]);
        return receiptJson;
    }

    public List<TradeDetailJson> saveAll(List<TradeDetailJson> infos) {
        // A null or empty list returns an empty list without touching storage.
        if(CollectionUtil.isEmpty(infos)){
            return Lists.newArrayList();
        }
        List<TradeDetailJson> tradeDetailJsonList = new ArrayList<>(infos.size());
        List<DynamicObject> dynamicObjectList = new ArrayList<>(infos.size());

        BankVersionRepository bankVersionRepository = BankVersionRepository.getInstance();
        // The bank version is looked up once, from the first element, and attached to every
        // record, so all infos are expected to share one bank version; a mixed list stores the
        // first one's version on all.
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(infos.get(0).getBankVersionId());
        for (TradeDetailJson info : infos) {
            DynamicObject dynamicObject = packCurrentInfo(null, info, bankVersion);
            dynamicObjectList.add(dynamicObject);
        }
        DynamicObject[] dynamicObjects = dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]);
        // One save call for the whole batch; results are mapped back in the order the save returns
        // them.
        DynamicObject[] resultArray = (DynamicObject[]) SaveServiceHelper.save(dynamicObjects);
        for (DynamicObject dy : resultArray) {
            TradeDetailJson receiptJson = toCurrentInfo(dy);
            tradeDetailJsonList.add(receiptJson);
        }
        return tradeDetailJsonList;
    }

    public void update(TradeDetailJson info) {
        // Loading the stored entity first lets packCurrentInfo keep its createtime and refresh
        // only modifytime and the data fields. If no row has this id, the null sends
        // packCurrentInfo down the new-entity path.
        DynamicObject dynamicObject = findOneById(info.getId());
        dynamicObject = packCurrentInfo(dynamicObject, info);
        SaveServiceHelper.update(new DynamicObject[]{dynamicObject});
    }

    public void deleteById(Long id) {
        // A null id deletes nothing.
        if (id!= null) {
            QFilter filter = QFilter.of("id=?", new Object[]{id});
            DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
        }
    }

    public void delete(TradeDetailJson info) {
        // Same delete as deleteById, keyed by the id taken from info.
        long id = info.getId();
        QFilter filter = QFilter.of("id=?", new Object[]{id});
        DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
    }

    /**
     * Keeps each "in" filter to at most 1000 ids; a null or empty list deletes nothing.
     */
    public void batchDeleteByDetailIds(List<String> ids){
        if(ids!=null && ids.size()>0) {
            int pageSize = 1000;
            if (ids.size() <= pageSize) {
                QFilter filter = new QFilter("aqap_detail_id", "in", ids);
                DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
            } else {
                // delete in pages of pageSize ids each
                int count = ids.size();
                // Ceiling division: 2500 ids give 2500/1000 + 1 = 3 pages, while 2000 ids give
                // exactly 2.
                int page = count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1;
                for (int i = 0; i < page; i++) {
                    int startIndex = i * pageSize;
                    int endIndex = (i + 1) * pageSize;
                    int initCapacity = pageSize;
                    // The last page ends at count, so for 2500 ids the pages cover [0,1000),
                    // [1000,2000) and [2000,2500).
                    if (i == page - 1) {
                        endIndex = count;
                        initCapacity = count - startIndex;
                    }
                    List<String> deleteIds = new ArrayList<>(initCapacity);
                    // subList is a view backed by ids, so the caller's list must not be
                    // structurally changed while the loop runs.
                    deleteIds = ids.subList(startIndex, endIndex);
                    QFilter filter = new QFilter("aqap_detail_id", "in", deleteIds);
                    DeleteServiceHelper.delete(DETAILINFO_ENTITY, filter.toArray());
                }
            }
        }
    }

    public TradeDetailJson findById(long id) {
        DynamicObject dynamicObject = findOneById(id);
        if (dynamicObject != null) {
            TradeDetailJson receiptInfo = toCurrentInfo(dynamicObject);
            return receiptInfo;
        }
        return null;
    }


    /**
     * Loads only the selected columns; findById treats a null result as not found.
     */
    public DynamicObject findOneById(long id) {
        QFilter filter = QFilter.of("id=?", new Object[]{id});
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        return dynamicObject;
    }

    public TradeDetailJson findByDetailId(String detailId){
        StringBuilder expression = new StringBuilder();
        List<Object> paramsList = new ArrayList<>(1);
        // A null or empty detailId adds no condition, leaving the filter expression empty.
        if(!StringUtils.isEmpty(detailId)){
            expression.append("aqap_detail_id=?");
            paramsList.add(detailId);
        }
        String expressionStr = expression.toString();
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        if(dynamicObject == null){
            return null;
        }
        TradeDetailJson receiptInfo = toCurrentInfo(dynamicObject);
        return receiptInfo;
    }

    public List<TradeDetailJson> findListByCustomIdAndBankVersionId(String customId, String bankVersionId){
        StringBuilder expression = new StringBuilder();
        List<TradeDetailJson> tradeDetailJsonList = new ArrayList<>(1);
        List<Object> paramsList = new ArrayList<>(1);
        // "1=1" lets each optional condition be appended with a leading " and "; with both
        // arguments empty the filter matches every row.
        expression.append("1=1");
        if(!StringUtils.isEmpty(customId)){
            expression.append(" and ").append("custom_id=?");
            paramsList.add(customId);
        }
        if(!StringUtils.isEmpty(bankVersionId)){
            // bankVersionId is compared with the referenced bank version's number, the same value
            // toCurrentInfo stores back into bankVersionId.
            expression.append(" and ").append("bank_version.number=?");
            paramsList.add(bankVersionId);
        }
        String expressionStr = expression.toString();
        QFilter filter = QFilter.of(expressionStr, paramsList.toArray());
        // Query rows are mapped into new TradeDetailJson objects; an empty result gives an empty
        // list.
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(DETAILINFO_ENTITY, SELECT_ALL_PROPERTIES, filter.toArray());
        for (DynamicObject dynamicObject : dynamicObjects) {
            TradeDetailJson tradeDetailJson = toCurrentInfo(dynamicObject);
            tradeDetailJsonList.add(tradeDetailJson);
        }
        return tradeDetailJsonList;
    }

    /**
     * custom_id becomes customNo, aqap_detail_id becomes detailId and json_tag becomes json; both
     * date columns are converted to LocalDateTime through LocalDateUtil.
     */
    private TradeDetailJson toCurrentInfo(DynamicObject dynamicObject) {
        TradeDetailJson info = new TradeDetailJson();
        info.setId(dynamicObject.getLong("id"));
        info.setModifytime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("modifytime")));
        info.setCreatetime(LocalDateUtil.date2LocalDateTime(dynamicObject.getDate("createtime")));
        info.setCustomNo(dynamicObject.getString("custom_id"));
        info.setDetailId(dynamicObject.getString("aqap_detail_id"));
        info.setBankVersionId(dynamicObject.getString("bank_version.number"));
        info.setJson(dynamicObject.getString("json_tag"));
        return info;
    }

    /**
     * Shared by save and update: a null entity is replaced by a new one with createtime now, while
     * a loaded one gets its id set again from info. Both paths get modifytime now, and the bank
     * version is loaded on each call through the Spring bean.
     */
    private DynamicObject packCurrentInfo(DynamicObject dynamicObject, TradeDetailJson info) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id",info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("custom_id", info.getCustomNo());
        dynamicObject.set("aqap_detail_id", info.getDetailId());
        dynamicObject.set("json_tag", info.getJson());
        BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(info.getBankVersionId());
        dynamicObject.set("bank_version", bankVersion);
        return dynamicObject;
    }

    /**
     * Same as the two-argument form, but takes a bank version the caller has already loaded, so
     * saveAll does not look it up once per record.
     */
    private DynamicObject packCurrentInfo(DynamicObject dynamicObject, TradeDetailJson info, DynamicObject bankVersion) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(DETAILINFO_ENTITY);
            dynamicObject.set("createtime", new Date());
        } else {
            dynamicObject.set("id",info.getId());
        }
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("custom_id", info.getCustomNo());
        dynamicObject.set("aqap_detail_id", info.getDetailId());
        dynamicObject.set("json_tag", info.getJson());
        dynamicObject.set("bank_version", bankVersion);
        return dynamicObject;
    }
}
