/*
 * Stores bank files as records of the aqap_bank_file entity and reads them back as BankFile
 * objects. Saving first prunes the same customer's records created 30 or more days ago. It then
 * converts the BankFile into a new record, resolving its bank version through a Spring-managed
 * repository, and saves it. Lookup and deletion work by record id, and pruning works by customer
 * id and creation time.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.BankFile;
import kd.ebg.aqap.common.model.entity.AqapEntityKey;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.repository.bank.BankVersionRepository;
import kd.ebg.egf.common.utils.DTFactoryUtil;

import org.springframework.stereotype.Component;

@Component
public class BankFileRepository {

    /**
     * Each save trims this customer's history before inserting, so the files kept per customer
     * cover about the last 30 days. The new record takes no id from the BankFile, because a null
     * object is passed to packBankFileInfo, which then creates a fresh one.
     */
    public void save(BankFile bankFile) {

        //清理次账号一个月前的所有数据
        deleteOneMonthAgo(bankFile.getCustomID());
        DynamicObject dynamicObject = packBankFileInfo(null, bankFile);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * Returns null when no record has the id; otherwise the record is loaded with the columns in
     * SELECT_ALL_PROPERTIES and mapped by transBankFileInfo.
     */
    public BankFile findById(long id) {
        QFilter filter = QFilter.of("id=?", id);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(AqapEntityKey.ENTITY_KEY_BANK_FILE, SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObject != null) {
            return transBankFileInfo(dynamicObject);
        }
        return null;
    }

    /**
     * A null id does nothing: no filter is built and no delete runs.
     */
    public void deleteById(Long id) {
        if (id != null) {
            QFilter filter = QFilter.of("id=?", id);
            DeleteServiceHelper.delete(AqapEntityKey.ENTITY_KEY_BANK_FILE, filter.toArray());
        }
    }

    /**
     * Deletes the customer's records whose createtime is at or before the given moment, with the
     * boundary included.
     */
    public void deleteLessThanCreateTime(String customId, LocalDateTime createTime) {

        QFilter filter = QFilter.of("custom_id = ? and createtime <= ?", customId, createTime);
        DeleteServiceHelper.delete(AqapEntityKey.ENTITY_KEY_BANK_FILE, filter.toArray());
    }

    /**
     * The cutoff is 30 days back from the current local time, not a calendar month. Called at
     * 10:00 on day 31 of a month, it removes records created at or before 10:00 on day 1.
     */
    public void deleteOneMonthAgo(String customId) {
        deleteLessThanCreateTime(customId, LocalDateTime.now().minusDays(30));
    }

    private static final String SELECT_ALL_PROPERTIES = "id,custom_id,bank_version,acc_no," +
            "file_type,file_name,file_content_tag,trans_date,createtime";

    /**
     * Dates come back as strings and are parsed with DTFactoryUtil. The bank version is read as
     * the number of the referenced version record rather than its id.
     */
    private BankFile transBankFileInfo(DynamicObject dynamicObject) {
        BankFile bankFile = new BankFile();
        bankFile.setId(dynamicObject.getLong("id"));
        bankFile.setCustomID(dynamicObject.getString("custom_id"));
        bankFile.setBankVersionId(dynamicObject.getString("bank_version.number"));
        bankFile.setAccNo(dynamicObject.getString("acc_no"));
        bankFile.setFileName(dynamicObject.getString("file_name"));
        bankFile.setFileContent(dynamicObject.getString("file_content_tag"));
        bankFile.setFileType(dynamicObject.getString("file_type"));
        bankFile.setTransDate(DTFactoryUtil.parseDate(dynamicObject.getString("trans_date")));
        bankFile.setCreateTime(DTFactoryUtil.parseDateTime(dynamicObject.getString("createtime")));
        return bankFile;
    }


    /**
     * With a null object, a new empty entity record is created and its id is left to the platform.
     * With an existing one, the BankFile id is copied onto it. The bank version id is turned into
     * the referenced version record before it is set.
     */
    private DynamicObject packBankFileInfo(DynamicObject dynamicObject, BankFile bankFile) {
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(AqapEntityKey.ENTITY_KEY_BANK_FILE);
        } else {
            dynamicObject.set("id", bankFile.getId());
        }

        dynamicObject.set("custom_id", bankFile.getCustomID());

        //银行版本
        BankVersionRepository bankVersionRepository = SpringContextUtil.getBean(BankVersionRepository.class);
        DynamicObject bankVersion = bankVersionRepository.loadDynamicObjectByBankVersionID(bankFile.getBankVersionId());

        dynamicObject.set("bank_version", bankVersion);

        dynamicObject.set("acc_no", bankFile.getAccNo());
        dynamicObject.set("file_type", bankFile.getFileType());
        dynamicObject.set("file_content_tag", bankFile.getFileContent());
        dynamicObject.set("file_name", bankFile.getFileName());
        // The transaction date becomes a Date at midnight in the JVM's default zone, and the
        // creation time is converted in that same zone. Both must be non-null, since a null fails
        // here with NullPointerException.
        Date transDate = Date.from(bankFile.getTransDate().atStartOfDay()
                .atZone(ZoneId.systemDefault()).toInstant());
        dynamicObject.set("trans_date", transDate);

        Date insertTime = Date.from(bankFile.getCreateTime().atZone(ZoneId.systemDefault()).toInstant());
        dynamicObject.set("createtime", insertTime);
        return dynamicObject;
    }
}
