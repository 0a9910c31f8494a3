/*
 * Stores and reads bank login certificates in the aqap_bd_cert entity. The two finders query by
 * bank config, login and customer, plus either the bank-login certificate type or an account
 * number. They map the first matching row into a CertInfo holding the content and password, and in
 * one case the file name. getBankLoginCerDatas returns the raw entities instead, which
 * updateBankLoginCert can edit in place and save. Adds build a new entity from the arguments and
 * save it through an operation that reports a result. The short add and update overloads fill
 * defaults: alerting off, no alert day, no expiry and an empty password.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.egf.common.constant.CertType;
import kd.ebg.egf.common.utils.db.QueryCacheUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.springframework.stereotype.Component;

@Component
public class UserCertRepository {

    /**
     * Entity used by every query, new object and save in this class.
     */
    private String ENTITY_NAME = "aqap_bd_cert";
    /**
     * Columns read by every lookup; bank_config_value_tag holds the certificate content and
     * cert_password the password, so both reach callers of the finders.
     */
    private String selectProperties = "id, bank_config_id, bank_config_value_tag, bank_config_name, bank_login_id, "
            + "bank_version_id, acnt_no, type, cert_type, custom_id, file_name, expire_time, modifytime, is_alert, alert_day, cert_password, cert_source";

    /**
     * Matches all three keys plus the bank-login certificate type. When several rows match only
     * the first is used, and no match gives null; the customer id in the result is copied from the
     * argument, not from the row.
     */
    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId, String bankLoginID,
                                                                             String customID){
        List<DynamicObject> dynamicObjects = QueryCacheUtil.getDynamicObjectList(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("bank_config_id", "=", bankConfigId),
                        new QFilter("bank_login_id", "=", bankLoginID),
                        new QFilter("custom_id", "=", customID),
                        new QFilter("type", "=", CertType.BANKLOGIN_CER.getType())});
        if (dynamicObjects!=null && dynamicObjects.size()>0){
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCustomID(customID);
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            certInfo.setFileName(dynamicObject.getString("file_name"));
            return certInfo;
        }
        return null;
    }
    /**
     * Filters by account number instead of certificate type, and the returned CertInfo carries no
     * file name.
     */
    public CertInfo findAccCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId, String bankLoginID,
                                                                 String customID, String accNo){
        List<DynamicObject> dynamicObjects = QueryCacheUtil.getDynamicObjectList(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("bank_config_id", "=", bankConfigId),
                        new QFilter("bank_login_id", "=", bankLoginID),
                        new QFilter("custom_id", "=", customID),
                        new QFilter("acnt_no", "=", accNo)});
        if (dynamicObjects!=null && dynamicObjects.size()>0){
            DynamicObject dynamicObject = dynamicObjects.get(0);
            CertInfo certInfo = new CertInfo();
            certInfo.setFileContent(dynamicObject.getString("bank_config_value_tag"));
            certInfo.setCustomID(customID);
            certInfo.setCertPassword(dynamicObject.getString("cert_password"));
            return certInfo;
        }
        return null;
    }

    /**
     * Returns full entities rather than CertInfo and has no bank config filter, so every
     * bank-login certificate of this login and customer comes back.
     */
    public DynamicObject[] getBankLoginCerDatas(String bankLoginID, String customID){
        return  BusinessDataServiceHelper.load(ENTITY_NAME, selectProperties,
                new QFilter[]{new QFilter("bank_login_id", "=", bankLoginID),
                        new QFilter("custom_id", "=", customID),
                        new QFilter("type", "=", CertType.BANKLOGIN_CER.getType())});

    }


    /**
     * Defaults: alerting off, alert day and expiry null, password set to the empty string.
     */
    public OperationResult addBankLoginCert(String bankConfigId, String bankConfigName, String bankVersion, String bankLogin,
                                            String customID, String value, String fileName, String certSource, String certType){
        return addBankLoginCert(bankConfigId, bankConfigName, bankVersion, bankLogin, customID, value, fileName, false, null, null, "", certSource, certType);
    }
    /**
     * The type column is always the bank-login type; certType only fills cert_type. modifytime is
     * not set here, and the returned OperationResult tells whether the save operation succeeded,
     * so callers need to check it.
     */
    public OperationResult addBankLoginCert(String bankConfigId, String bankConfigName, String bankVersion, String bankLogin,
                                            String customID, String value, String fileName, boolean isAlert, String alertDay, LocalDateTime expireTime, String certPassword, String certSource, String certType){

        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        dataEntity.set("bank_config_id", bankConfigId);
        dataEntity.set("bank_config_value_tag", value);
        dataEntity.set("bank_config_name", bankConfigName);
        dataEntity.set("bank_login_id", bankLogin);
        dataEntity.set("bank_version_id", bankVersion);
        dataEntity.set("custom_id", customID);
        dataEntity.set("type", CertType.BANKLOGIN_CER.getType());
        dataEntity.set("file_name", fileName);
        // expireTime is read in the JVM default zone, so a local midnight in a UTC+8 zone is
        // stored as 16:00 UTC of the previous day; with null the column stays unset.
        if(expireTime!=null){
            dataEntity.set("expire_time", Date.from(expireTime.atZone( ZoneId.systemDefault()).toInstant()));
        }
        dataEntity.set("is_alert", isAlert);
        dataEntity.set("cert_source", certSource);
        dataEntity.set("cert_type",certType);
        dataEntity.set("alert_day", alertDay);
        dataEntity.set("cert_password", certPassword);
        OperationResult result = SaveServiceHelper.saveOperate(ENTITY_NAME,
                new DynamicObject[]{dataEntity},
                OperateOption.create());
        return result;
    }


    /**
     * Passes the same defaults as the short add, so on an existing row this clears the password to
     * the empty string, turns alerting off and clears alert_day, while expire_time keeps its
     * stored value.
     */
    public void updateBankLoginCert(DynamicObject cerData, String bankConfigId, String bankConfigName, String bankVersion, String bankLogin,
                                    String customID, String value, String fileName, String certSource, String certType){
        updateBankLoginCert(cerData, bankConfigId, bankConfigName, bankVersion, bankLogin, customID, value, fileName, false, null, null, "", certSource, certType);
    }
    /**
     * Changes cerData in place; it must be an entity loaded from aqap_bd_cert, since its own data
     * entity type decides where the save goes.
     */
    public void updateBankLoginCert(DynamicObject cerData, String bankConfigId, String bankConfigName, String bankVersion,
                                    String bankLogin, String customID, String value, String fileName, boolean isAlert, String alertDay, LocalDateTime expireTime, String certPassword, String certSource, String certType){

        cerData.set("bank_config_id", bankConfigId);
        // A blank value keeps the stored certificate content, so such a call changes only the
        // other fields.
        if(StrUtil.isNotBlank(value)) {
            cerData.set("bank_config_value_tag", value);
        }
        cerData.set("bank_config_name", bankConfigName);
        cerData.set("bank_login_id", bankLogin);
        cerData.set("bank_version_id", bankVersion);
        cerData.set("custom_id", customID);
        cerData.set("type", CertType.BANKLOGIN_CER.getType());
        cerData.set("file_name", fileName);
        // Null expiry leaves the stored expire_time as it was instead of clearing it.
        if(expireTime!=null){
            cerData.set("expire_time", Date.from(expireTime.atZone( ZoneId.systemDefault()).toInstant()));
        }
        cerData.set("is_alert", isAlert);
        cerData.set("cert_source", certSource);
        cerData.set("cert_type",certType);
        cerData.set("alert_day", alertDay);
        cerData.set("cert_password", certPassword);
        // Only updates stamp modifytime, taking the current time in the JVM default zone.
        cerData.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));

        // Plain save with nothing returned, unlike the OperationResult from addBankLoginCert.
        SaveServiceHelper.save(cerData.getDataEntityType(), new DynamicObject[]{cerData});
    }

}
