/*
 * Reads and writes certificate records of the aqap_bd_cert entity, where the certificate content
 * is kept in bank_config_value_tag. Finders filter by bank version, configuration id, type,
 * customer id or account number. They return raw records, except the platform-certificate lookup,
 * which returns a CertInfo. All writes go through saveCert, which copies a CertInfo onto a given
 * record and saves it; addCert supplies a new record and updateCert an existing one.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class CertRepository {
    private String ENTITY_NAME = "aqap_bd_cert";

    /**
     * Column list used by the type, account and customer finders.
     * findPlateFormCertByBankVersionIDAndBankConfigID and loadByCustomID select their own narrower
     * lists.
     */
    private String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id," +
            " bank_version_id, type, cert_type, custom_id," +
            " file_name, expire_time, is_alert, alert_day, cert_password, cert_source, acnt_no, download_path";

    /**
     * All three filters must hold, with the type fixed to platform certificate. When several rows
     * match, only the first is used. The returned CertInfo carries only the file content, password
     * and customer id, and the method returns null when nothing matches.
     */
    public CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionID, String bankConfigId) {

        String selectProperties = "bank_config_id, bank_config_value_tag, custom_id, cert_password";
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("bank_version_id", "=", bankVersionID),
                new QFilter("bank_config_id", "=", bankConfigId),
                new QFilter("type", "=", CertType.PLATEFORM_CER.getType())
        });
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            certInfo.setCustomID(dynamicObject.getString("custom_id"));
            return certInfo;
        }
        return null;
    }

    /**
     * Loads only id, custom_id and the certificate content, so the other fields of the returned
     * records are not read.
     */
    public DynamicObject[] loadByCustomID(String customID) {
        QFilter filter = QFilter.of("custom_id = ?", customID);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ENTITY_NAME, "id, custom_id,bank_config_value_tag", filter.toArray());
        return dynamicObjects;
    }

    public DynamicObject[] loadCertByType(String certType) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("type", "=", certType)
        });
    }

    public DynamicObject[] loadCertByTypeAndBankVersion(String certType, String bankVersionID) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("bank_version_id", "=", bankVersionID),
                new QFilter("type", "=", certType)
        });
    }

    /**
     * Limited to account-certificate records for the given account number.
     */
    public DynamicObject[] loadCertByAcnt(String accno) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, new QFilter[]{
                new QFilter("acnt_no", "=", accno),
                new QFilter("type", "=", CertType.ACNT_CER.getType())
        });
    }

    /**
     * Bank login id and account number are passed as null, and saveCert skips empty values for
     * them, so an update keeps whatever those columns already hold.
     */
    public void updateCert(DynamicObject cerData, String key, String name, String bankVersionID, CertInfo certInfo, String type) {
        saveCert(cerData, key, name, bankVersionID, null, null, certInfo, type);
    }

    /**
     * Bank version, login id, download path and account number are written only when non-empty,
     * and the expiry time only when non-null; otherwise they keep their stored values. Every other
     * column is overwritten, even with null. The expiry LocalDateTime is converted in the JVM's
     * default zone, and the record is saved under its own entity type.
     */
    public void saveCert(DynamicObject cerData, String key, String name, String bankVersionID, String bankLoginID, String accNo, CertInfo certInfo, String type) {
        cerData.set("bank_config_id", key);
        cerData.set("bank_config_value_tag", certInfo.getFileContent());
        cerData.set("bank_config_name", name);
        if (StringUtils.isNotEmpty(bankVersionID)) {
            cerData.set("bank_version_id", bankVersionID);
        }
        if (StringUtils.isNotEmpty(bankLoginID)) {
            cerData.set("bank_login_id", bankLoginID);
        }
        if (StringUtils.isNotEmpty(certInfo.getDownLoadPath())) {
            cerData.set("download_path", certInfo.getDownLoadPath());
        }
        if (StringUtils.isNotEmpty(accNo)) {
            cerData.set("acnt_no", accNo);
        }
        cerData.set("custom_id", certInfo.getCustomID());
        cerData.set("type", type);
        cerData.set("file_name", certInfo.getFileName());

        if (certInfo.getExpireTime() != null) {
            cerData.set("expire_time", Date.from(certInfo.getExpireTime().atZone(ZoneId.systemDefault()).toInstant()));
        }
        cerData.set("cert_type", certInfo.getCertType());
        cerData.set("is_alert", certInfo.isAlert());
        cerData.set("cert_source", certInfo.getCertSource());
        cerData.set("alert_day", certInfo.getAlertDay());
        cerData.set("cert_password", certInfo.getCertPassword());

        SaveServiceHelper.save(cerData.getDataEntityType(), new DynamicObject[]{cerData});
    }

    /**
     * Adds a record with no bank login id or account number.
     */
    public void addCert(String key, String name, String bankVersionID, CertInfo certInfo, String type) {
        addCert(key, name, bankVersionID, null, null, certInfo, type);
    }

    /**
     * Always starts from a new record, and nothing here checks for an existing record with the
     * same key.
     */
    public void addCert(String key, String name, String bankVersionID, String bankLoginID, String accNo, CertInfo certInfo, String type) {

        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        saveCert(dataEntity, key, name, bankVersionID, bankLoginID, accNo, certInfo, type);
    }

    /**
     * 按登录ID和客户ID删除证书
     */
    public void delete(String bankLoginID, String customID) {
        // Only records that match both the login id and the customer id are removed.
        DeleteServiceHelper.delete(ENTITY_NAME, QFilter.of(
                "bank_login_id = ? and custom_id = ?",
                bankLoginID,
                customID).toArray());
    }

    /**
     * 更新账号id
     */
    public void update(String accountID, String newAccountID) {
        // accountID is matched against custom_id. Every matching record is moved to the new id in
        // one bulk update, and when nothing matches the update gets an empty array.
        DynamicObject[] dynamicObject = findOneById(accountID);
        for (DynamicObject dynamicObject1 : dynamicObject) {
            dynamicObject1.set("custom_id", newAccountID);
        }
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * Despite the name, returns every record with this custom_id (none, one or several) with the
     * full column list.
     */
    public DynamicObject[] findOneById(String customID) {
        QFilter filter = QFilter.of("custom_id=?", customID);
        DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties, filter.toArray());
        return dynamicObject;
    }
}
