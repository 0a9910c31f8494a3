/*
 * Converts open-credit records between the OpenCreditDetail model and platform DynamicObjects of
 * the aqap_open_credit entity, and saves changed records under an optimistic version check.
 * transNotePayable copies model fields into a new or existing DynamicObject, filling some missing
 * timestamps with the current time. packNotePayable reads those properties back into a fresh
 * model, parsing date and time properties from their string form. updateWithVersion turns each
 * DynamicObject into a SaveDataSet, gets one parameterised UPDATE from getBatchUpdateCollector,
 * runs it inside a transaction, and then raises the matching model's version by one. Callers must
 * pass objects whose stored version matches their detail, for example objects built by
 * transNotePayable, with both arguments aligned by index.
 */
package kd.ebg.aqap.common.model.transform;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISaveDataTable;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.orm.datamanager.DataManagerUtils;
import kd.bos.orm.datamanager.IDataManager;
import kd.bos.orm.datamanager.SaveDataSet;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Keeps no per-call data in fields, so the one shared instance works only on its arguments, the
 * logger and the constants below.
 */
public class OpenCreditTransFormer {
    /**
     * Used only by the catch block of updateWithVersion, to record database failures before the
     * transaction is rolled back.
     */
    EBGLogger log = EBGLogger.getInstance().getLogger(OpenCreditTransFormer.class);

    /**
     * Created on the first call to getInstance and then shared by every later caller.
     */
    private static OpenCreditTransFormer instance;

    /**
     * Takes the class lock on every call, so concurrent first calls still create at most one
     * instance; later calls only find the field set and return it.
     */
    public static OpenCreditTransFormer getInstance() {
        synchronized (OpenCreditTransFormer.class) {
            if (instance == null) {
                instance = new OpenCreditTransFormer();
            }
        }

        return instance;
    }


    /**
     * Entity name passed to BusinessDataServiceHelper when transNotePayable is given no
     * DynamicObject and must create a blank one.
     */
    private final String PAYABLE_ENTITY = "aqap_open_credit";


    /**
     * One comma-separated string of the entity's lowercase property keys, largely the same keys
     * the two mapping methods below write and read, for use where all fields of a record must be
     * selected in one list.
     */
    public static final String SELECT_ALL_PROPERTIES =
            "detailseqid,"
                    + "detailbizno,"
                    + "applicantcreditnum,"
                    + "creditno,"
                    + "currency,"
                    + "amount,"
                    + "contractno,"
                    + "contractamount,"
                    + "credittype,"
                    + "creditmode,"
                    + "creditform,"
                    + "opendate,"
                    + "moreproportion,"
                    + "lessproportion,"
                    + "duedate,"
                    + "dueaddress,"
                    + "applicantaddressen,"
                    + "counteraddress,"
                    + "mrgnproportion,"
                    + "mrgnacctype,"
                    + "mrgnaccno,"
                    + "mrgncurrency,"
                    + "characcno,"
                    + "charcurrency,"
                    + "costbear,"
                    + "oprnm,"
                    + "oprtel,"
                    + "advicnapscode,"
                    + "adviaddress,"
                    + "forwardcnapscode,"
                    + "forwardaddress,"
                    + "avwtbank,"
                    + "avwtbankbic,"
                    + "avwtbanknmadd,"
                    + "draftcustflg,"
                    + "paytype,"
                    + "paydays,"
                    + "acceptorcnapscode,"
                    + "acceptoraddress,"
                    + "cashway,"
                    + "draftproportion,"
                    + "draftamt,"
                    + "mixdraftinvproportion,"
                    + "mixdraftinvamt,"
                    + "mixtenortype,"
                    + "mixtenordays,"
                    + "explain,"
                    + "draweecnapscode,"
                    + "draweeaddress,"
                    + "ispartship,"
                    + "istranship,"
                    + "shipdate,"
                    + "presentperiod,"
                    + "presentday,"
                    + "deliveryport,"
                    + "startair,"
                    + "terminiair,"
                    + "termini,"
                    + "gasdescription,"
                    + "docclause,"
                    + "addclause,"
                    + "remark,"
                    + "bankrefdate,"
                    + "bankrefkey,"
                    + "fileurl,"
                    + "filename,"
                    + "reserved1,"
                    + "reserved2,"
                    + "creditstatus,"
                    + "id,"
                    + "ebgid,"
                    + "version,"
                    + "customid,"
                    + "bankversionid,"
                    + "bankloginid,"
                    + "biztype,"
                    + "subbiztype,"
                    + "implclassname,"
                    + "queryimplclassname,"
                    + "packagekey,"
                    + "updatetime,"
                    + "inserttime,"
                    + "status,"
                    + "statusname,"
                    + "statusmsg,"
                    + "bankstatus,"
                    + "bankmsg,"
                    + "packagetime,"
                    + "bankbatchseqid,"
                    + "bankdetailseqid,"
                    + "bankserialno,"
                    + "submitsuccesstime,"
                    + "lastsynctime,"
                    + "synccount,"
                    + "payfinishtime,"
                    + "flowserialno,"
                    + "rqstserialno,"
                    + "requesttime,"
                    + "batchseqid,"
                    + "accno,"
                    + "errormsg,"
                    + "coninstructions,"
                    + "addclause_tag,"
                    + "docclause_tag,"
                    + "acptdate,"
                    + "receivedno,"
                    + "busamt,"
                    + "costbearparty,"
                    + "feemode,"
                    + "docpcsmode,"
                    + "buscurrency,"
                    + "payaccno,"
                    + "payacccurrency,"
                    + "payamt,"
                    + "payeecountry,"
                    + "paynature,"
                    + "ibpisref,"
                    + "ibppaytype,"
                    + "trancode,"
                    + "corramt,"
                    + "txnpscpt,"
                    + "ibpregno,"
                    + "returndesc_tag,"
                    + "refusepoint,"
                    + "charfeeinfo_tag,"
                    + ","
                    + "payaccno2,"
                    + "payacccurrency2,"
                    + "payamt2,"
                    + "applicantname,"
                    + "countername,"
                    + "countercountry,"
                    + "transflag," +
                    "contractcurrency,"
                    + "afterfrom," +
                    "docs," +
                    "reject," +
                    "drawon"
            ;


    /**
     * Every property write in transNotePayable that is not a date or timestamp goes through here.
     * A String that StringUtils.isEmpty reports as empty, such as "", is stored as a single space.
     * A null value is not an instance of String, so it passes through unchanged and is written as
     * null.
     */
    public void setDynamicParamater(DynamicObject dynamicObject, String key, Object value) {
        if (value instanceof String) {
            if (StringUtils.isEmpty((String) value))
                value = " ";
        } else if (value instanceof Integer
                && value == null) {
            value = 0;
        }


        // Non-string values such as BigDecimal amounts or Integer counts are stored exactly as the
        // getter returned them.
        dynamicObject.set(key, value);
    }

    /**
     * Copies every model field onto the given DynamicObject and returns that same object. When the
     * object is null, a blank one for PAYABLE_ENTITY is created instead. Field keys are lowercase
     * property names. Where a key differs from the getter name, as with the _tag keys,
     * packNotePayable reads the same key back.
     */
    public DynamicObject transNotePayable(DynamicObject dynamicObject, OpenCreditDetail info) {

        // A freshly created object gets no id here; only an existing object has its id overwritten
        // from info. The model's id must therefore match the record the object stands for, or a
        // later versioned update targets another row.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(PAYABLE_ENTITY);
        } else {
            setDynamicParamater(dynamicObject, "id", info.getId());
        }

        // 版本号默认为1
        if (info.getVersion() == null) {
            // This writes into the caller's model, so after the call the detail and the object
            // agree on version 1. updateWithVersion later increments that same field.
            info.setVersion(1);
        }

        setDynamicParamater(dynamicObject, "detailseqid", info.getDetailSeqID());
        setDynamicParamater(dynamicObject, "detailbizno", info.getDetailBizNo());
        setDynamicParamater(dynamicObject, "applicantcreditnum", info.getApplicantCreditNum());
        setDynamicParamater(dynamicObject, "creditno", info.getCreditNo());
        setDynamicParamater(dynamicObject, "currency", info.getCurrency());
        setDynamicParamater(dynamicObject, "amount", info.getAmount());
        setDynamicParamater(dynamicObject, "contractno", info.getContractNo());
        setDynamicParamater(dynamicObject, "contractamount", info.getContractAmount());
        setDynamicParamater(dynamicObject, "credittype", info.getCreditType());
        setDynamicParamater(dynamicObject, "creditmode", info.getCreditMode());
        setDynamicParamater(dynamicObject, "creditform", info.getCreditForm());
        // A LocalDate becomes midnight at a fixed +08:00 offset, whatever the server zone.
        // Midnight at +08:00 is 16:00 UTC of the previous day. A null open date leaves the
        // property untouched, so an existing object keeps its old value.
        if (info.getOpenDate() != null) {
            LocalDate nowLocal = info.getOpenDate();
            Date due = Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            dynamicObject.set("opendate", due);
        }
        setDynamicParamater(dynamicObject, "moreproportion", info.getMoreProportion());
        setDynamicParamater(dynamicObject, "lessproportion", info.getLessProportion());

        // Same fixed +08:00 midnight conversion as the open date; nothing is written when the due
        // date is null.
        if (info.getDueDate() != null) {
            LocalDate nowLocal = info.getDueDate();
            Date due = Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            dynamicObject.set("duedate", due);
        }
        setDynamicParamater(dynamicObject, "dueaddress", info.getDueAddress());
        setDynamicParamater(dynamicObject, "applicantaddressen", info.getApplicantAddressEN());

        setDynamicParamater(dynamicObject, "counteraddress", info.getCounterAddress());
        setDynamicParamater(dynamicObject, "mrgnproportion", info.getMrgnProportion());
        setDynamicParamater(dynamicObject, "mrgnacctype", info.getMrgnAccType());

        setDynamicParamater(dynamicObject, "mrgnaccno", info.getMrgnAccno());
        setDynamicParamater(dynamicObject, "mrgncurrency", info.getMrgnCurrency());
        setDynamicParamater(dynamicObject, "characcno", info.getCharAccNo());
        setDynamicParamater(dynamicObject, "charcurrency", info.getCharCurrency());
        setDynamicParamater(dynamicObject, "costbear", info.getCostBear());
        setDynamicParamater(dynamicObject, "oprnm", info.getOprNm());
        setDynamicParamater(dynamicObject, "oprtel", info.getOprTel());
        setDynamicParamater(dynamicObject, "advicnapscode", info.getAdviCnapsCode());
        setDynamicParamater(dynamicObject, "adviaddress", info.getAdviAddress());
        setDynamicParamater(dynamicObject, "forwardcnapscode", info.getForwardCnapsCode());
        setDynamicParamater(dynamicObject, "forwardaddress", info.getForwardAddress());
        setDynamicParamater(dynamicObject, "avwtbank", info.getAvWtBank());
        setDynamicParamater(dynamicObject, "avwtbankbic", info.getAvWtBankBic());
        setDynamicParamater(dynamicObject, "avwtbanknmadd", info.getAvWtBankNmAdd());
        setDynamicParamater(dynamicObject, "draftcustflg", info.getDraftCustFlg());
        setDynamicParamater(dynamicObject, "paytype", info.getPayType());

        setDynamicParamater(dynamicObject, "paydays", info.getPayDays());
        setDynamicParamater(dynamicObject, "acceptorcnapscode", info.getAcceptorCnapsCode());
        setDynamicParamater(dynamicObject, "acceptoraddress", info.getAcceptorAddress());
        setDynamicParamater(dynamicObject, "cashway", info.getCashWay());
        setDynamicParamater(dynamicObject, "draftproportion", info.getDraftProportion());
        setDynamicParamater(dynamicObject, "draftamt", info.getDraftAmt());

        setDynamicParamater(dynamicObject, "mixdraftinvproportion", info.getMixDraftInvProportion());
        setDynamicParamater(dynamicObject, "mixdraftinvamt", info.getMixDraftInvAmt());
        setDynamicParamater(dynamicObject, "mixtenortype", info.getMixTenorType());
        setDynamicParamater(dynamicObject, "mixtenordays", info.getMixTenorDays());
        setDynamicParamater(dynamicObject, "explain", info.getExplain());
        setDynamicParamater(dynamicObject, "draweecnapscode", info.getDraweeCnapsCode());
        setDynamicParamater(dynamicObject, "draweeaddress", info.getDraweeAddress());
        setDynamicParamater(dynamicObject, "ispartship", info.getIsPartShip());
        setDynamicParamater(dynamicObject, "istranship", info.getIsTranShip());
        setDynamicParamater(dynamicObject, "shipdate", info.getShipDate());
        setDynamicParamater(dynamicObject, "presentperiod", info.getPresentPeriod());
        setDynamicParamater(dynamicObject, "presentday", info.getPresentDay());
        setDynamicParamater(dynamicObject, "deliveryport", info.getDeliveryPort());
        setDynamicParamater(dynamicObject, "startair", info.getStartAir());
        setDynamicParamater(dynamicObject, "terminiair", info.getTerminiAir());
        setDynamicParamater(dynamicObject, "termini", info.getTermini());
        setDynamicParamater(dynamicObject, "gasdescription", info.getGasDescription());
        // The model's clause fields are stored under keys ending in _tag, not under the plain
        // docclause and addclause names.
        setDynamicParamater(dynamicObject, "docclause_tag", info.getDocClause());
        setDynamicParamater(dynamicObject, "addclause_tag", info.getAddClause());
        setDynamicParamater(dynamicObject, "remark", info.getRemark());
        setDynamicParamater(dynamicObject, "bankrefdate", info.getBankRefDate());
        setDynamicParamater(dynamicObject, "bankrefkey", info.getBankRefKey());
        setDynamicParamater(dynamicObject, "fileurl", info.getFileUrl());
        setDynamicParamater(dynamicObject, "filename", info.getFileName());
        setDynamicParamater(dynamicObject, "reserved1", info.getReserved1());
        setDynamicParamater(dynamicObject, "reserved2", info.getReserved2());
        setDynamicParamater(dynamicObject, "creditstatus", info.getCreditStatus());
        setDynamicParamater(dynamicObject, "ebgid", info.getEbgID());
        setDynamicParamater(dynamicObject, "version", info.getVersion());
        setDynamicParamater(dynamicObject, "customid", info.getCustomID());
        setDynamicParamater(dynamicObject, "bankversionid", info.getBankVersionID());
        setDynamicParamater(dynamicObject, "bankloginid", info.getBankLoginID());
        setDynamicParamater(dynamicObject, "biztype", info.getBizType());
        setDynamicParamater(dynamicObject, "subbiztype", info.getSubBizType());
        setDynamicParamater(dynamicObject, "implclassname", info.getImplClassName());
        setDynamicParamater(dynamicObject, "queryimplclassname", info.getQueryImplClassName());
        setDynamicParamater(dynamicObject, "packagekey", info.getPackageKey());
        // LocalDateTime values are placed in the JVM's default zone before becoming a Date. When
        // the model has no update time, the current time is written instead, so every call
        // refreshes or sets this property.
        if (info.getUpdateTime() != null) {
            Date lastSubmitTime = Date.from(info.getUpdateTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("updatetime", lastSubmitTime);
        } else {
            Date lastSubmitTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("updatetime", lastSubmitTime);
        }

        // The current-time fallback also applies to existing objects. Passing a model without an
        // insert time therefore replaces the stored insert time with now.
        if (info.getInsertTime() != null) {
            Date lastSubmitTime = Date.from(info.getInsertTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("inserttime", lastSubmitTime);
        } else {
            Date lastSubmitTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("inserttime", lastSubmitTime);
        }
        setDynamicParamater(dynamicObject, "status", info.getStatus());
        setDynamicParamater(dynamicObject, "statusname", info.getStatusName());
        setDynamicParamater(dynamicObject, "statusmsg", info.getStatusMsg());
        setDynamicParamater(dynamicObject, "bankstatus", info.getBankStatus());
        setDynamicParamater(dynamicObject, "bankmsg", info.getBankMsg());
        // When the package time is missing it also falls back to now, converted in the default
        // zone.
        if (info.getPackageTime() != null) {
            Date lastSubmitTime = Date.from(info.getPackageTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("packagetime", lastSubmitTime);
        } else {
            Date lastSubmitTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("packagetime", lastSubmitTime);
        }
        setDynamicParamater(dynamicObject, "bankbatchseqid", info.getBankBatchSeqId());
        setDynamicParamater(dynamicObject, "bankdetailseqid", info.getBankDetailSeqId());
        setDynamicParamater(dynamicObject, "bankserialno", info.getBankSerialNo());
        // A missing submit-success time is filled with now as well, so after this call the
        // property is never empty, even for records not yet submitted.
        if (info.getSubmitSuccessTime() != null) {
            Date lastSubmitTime = Date.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("submitsuccesstime", lastSubmitTime);
        } else {
            Date lastSubmitTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("submitsuccesstime", lastSubmitTime);
        }
        // A missing last-sync time is filled with the current time, converted the same way.
        if (info.getLastSyncTime() != null) {
            Date lastSubmitTime = Date.from(info.getLastSyncTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("lastsynctime", lastSubmitTime);
        } else {
            Date lastSubmitTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("lastsynctime", lastSubmitTime);
        }
        setDynamicParamater(dynamicObject, "synccount", info.getSyncCount());
        // Unlike the other timestamps, a missing pay-finish time has no fallback. The property is
        // left as it was, null on a new object.
        if (info.getPayFinishTime() != null) {
            Date lastSubmitTime = Date.from(info.getPayFinishTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("payfinishtime", lastSubmitTime);
        }
        setDynamicParamater(dynamicObject, "flowserialno", info.getFlowSerialNo());
        setDynamicParamater(dynamicObject, "rqstserialno", info.getRqstSerialNo());
        // A missing request time falls back to the current time, like the other timestamps above.
        if (info.getRequestTime() != null) {
            Date lastSubmitTime = Date.from(info.getRequestTime().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("requesttime", lastSubmitTime);
        } else {
            Date lastSubmitTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());
            dynamicObject.set("requesttime", lastSubmitTime);
        }
        setDynamicParamater(dynamicObject, "batchseqid", info.getBatchSeqId());
        setDynamicParamater(dynamicObject, "accno", info.getAccno());
        setDynamicParamater(dynamicObject, "errormsg", info.getErrorMsg());
        setDynamicParamater(dynamicObject, "coninstructions", info.getConInstructions());
        // Acceptance date uses the same fixed +08:00 midnight conversion as the open and due dates
        // and is skipped when null.
        if (info.getAcptDate() != null) {
            LocalDate nowLocal = info.getAcptDate();
            Date due = Date.from(nowLocal.atStartOfDay(ZoneOffset.ofHours(8)).toInstant());
            dynamicObject.set("acptdate", due);
        }
        setDynamicParamater(dynamicObject, "busamt", info.getBusAmt());
        setDynamicParamater(dynamicObject, "costbearparty", info.getCostBearParty());
        setDynamicParamater(dynamicObject, "feemode", info.getFeeMode());
        setDynamicParamater(dynamicObject, "docpcsmode", info.getDocPcsMode());
        setDynamicParamater(dynamicObject, "buscurrency", info.getBusCurrency());
        setDynamicParamater(dynamicObject, "payaccno", info.getPayAccno());
        setDynamicParamater(dynamicObject, "payacccurrency", info.getPayAccCurrency());
        setDynamicParamater(dynamicObject, "payamt", info.getPayAmt());
        setDynamicParamater(dynamicObject, "payaccno2", info.getPayAccno2());
        setDynamicParamater(dynamicObject, "payacccurrency2", info.getPayAccCurrency2());
        setDynamicParamater(dynamicObject, "payamt2", info.getPayAmt2());
        setDynamicParamater(dynamicObject, "payeecountry", info.getPayeeCountry());
        setDynamicParamater(dynamicObject, "paynature", info.getPayNature());
        setDynamicParamater(dynamicObject, "ibpisref", info.getIbpIsref());
        setDynamicParamater(dynamicObject, "ibppaytype", info.getIbpPaytype());
        setDynamicParamater(dynamicObject, "trancode", info.getTranCode());
        setDynamicParamater(dynamicObject, "corramt", info.getCorrAmt());
        setDynamicParamater(dynamicObject, "txnpscpt", info.getTxnPscpt());
        setDynamicParamater(dynamicObject, "ibpRegno", info.getIbpRegno());
        setDynamicParamater(dynamicObject, "returndesc_tag", info.getReturnDesc());
        setDynamicParamater(dynamicObject, "refusepoint", info.getRefusePoint());
        // The charge-fee information is stored under a _tag key, read back by packNotePayable from
        // charfeeinfo_tag.
        setDynamicParamater(dynamicObject, "charfeeinfo_tag", info.getCharFeeInfo());
        setDynamicParamater(dynamicObject, "applicantname", info.getApplicantName());

        setDynamicParamater(dynamicObject, "countername", info.getCounterName());
        setDynamicParamater(dynamicObject, "countercountry", info.getCounterCountry());
        setDynamicParamater(dynamicObject, "transflag", info.getTransFlag());
        setDynamicParamater(dynamicObject, "contractcurrency", info.getContractCurrency());
        setDynamicParamater(dynamicObject, "afterfrom", info.getAfterFrom());
        setDynamicParamater(dynamicObject, "docs", info.getDocs());
        setDynamicParamater(dynamicObject, "reject", info.getReject());
        setDynamicParamater(dynamicObject, "drawon", info.getDrawOn());
        // The returned object is the one passed in when it was non-null, so callers may ignore the
        // result in that case.
        return dynamicObject;
    }

    /**
     * Convenience form that always builds a new DynamicObject, so no id is copied from info.
     */
    public DynamicObject transNotePayable(OpenCreditDetail info) {
        return transNotePayable(null, info);
    }


    /**
     * Builds a new model from a DynamicObject by reading each property with the getter matching
     * its stored type: getBigDecimal for amounts, getInt or getLong for version, status, sync
     * count and id, and getString for the rest. The object must not be null, because its getters
     * are called without a check.
     */
    public OpenCreditDetail packNotePayable(DynamicObject dynamicObject) {

        OpenCreditDetail openCreditDetail = new OpenCreditDetail();

        // Reused for every date and time property: each one is read as a string, and the model
        // field is set only when that string is non-null and non-empty, so missing values stay
        // null in the result.
        String time = "";

        openCreditDetail.setDetailSeqID(dynamicObject.getString("detailseqid"));
        openCreditDetail.setDetailBizNo(dynamicObject.getString("detailbizno"));
        openCreditDetail.setApplicantCreditNum(dynamicObject.getString("applicantcreditnum"));
        openCreditDetail.setCreditNo(dynamicObject.getString("creditno"));
        openCreditDetail.setCurrency(dynamicObject.getString("currency"));
        openCreditDetail.setAmount(dynamicObject.getBigDecimal("amount"));
        openCreditDetail.setContractNo(dynamicObject.getString("contractno"));
        openCreditDetail.setContractAmount(dynamicObject.getBigDecimal("contractamount"));
        openCreditDetail.setCreditType(dynamicObject.getString("credittype"));
        openCreditDetail.setCreditMode(dynamicObject.getString("creditmode"));
        openCreditDetail.setCreditForm(dynamicObject.getString("creditform"));
        // Date-only properties go through DTFactoryUtil.parseDate; the parse therefore depends on
        // the string form the stored Date value produces.
        time = dynamicObject.getString("opendate");
        if (!isEmpty(time)) {
            openCreditDetail.setOpenDate(DTFactoryUtil.parseDate(time));
        }
        openCreditDetail.setMoreProportion(dynamicObject.getString("moreproportion"));
        openCreditDetail.setLessProportion(dynamicObject.getString("lessproportion"));
        time = dynamicObject.getString("duedate");
        if (!isEmpty(time)) {
            openCreditDetail.setDueDate(DTFactoryUtil.parseDate(time));
        }
        openCreditDetail.setDueAddress(dynamicObject.getString("dueaddress"));
        openCreditDetail.setApplicantAddressEN(dynamicObject.getString("applicantaddressen"));

        openCreditDetail.setCounterAddress(dynamicObject.getString("counteraddress"));
        openCreditDetail.setMrgnProportion(dynamicObject.getString("mrgnproportion"));
        openCreditDetail.setMrgnAccType(dynamicObject.getString("mrgnacctype"));

        openCreditDetail.setMrgnAccno(dynamicObject.getString("mrgnaccno"));
        openCreditDetail.setMrgnCurrency(dynamicObject.getString("mrgncurrency"));
        openCreditDetail.setCharAccNo(dynamicObject.getString("characcno"));
        openCreditDetail.setCharCurrency(dynamicObject.getString("charcurrency"));
        openCreditDetail.setCostBear(dynamicObject.getString("costbear"));
        openCreditDetail.setOprNm(dynamicObject.getString("oprnm"));
        openCreditDetail.setOprTel(dynamicObject.getString("oprtel"));
        openCreditDetail.setAdviCnapsCode(dynamicObject.getString("advicnapscode"));
        openCreditDetail.setAdviAddress(dynamicObject.getString("adviaddress"));
        openCreditDetail.setForwardCnapsCode(dynamicObject.getString("forwardcnapscode"));
        openCreditDetail.setForwardAddress(dynamicObject.getString("forwardaddress"));
        openCreditDetail.setAvWtBank(dynamicObject.getString("avwtbank"));
        openCreditDetail.setAvWtBankBic(dynamicObject.getString("avwtbankbic"));
        openCreditDetail.setAvWtBankNmAdd(dynamicObject.getString("avwtbanknmadd"));
        openCreditDetail.setDraftCustFlg(dynamicObject.getString("draftcustflg"));
        openCreditDetail.setPayType(dynamicObject.getString("paytype"));

        openCreditDetail.setPayDays(dynamicObject.getString("paydays"));
        openCreditDetail.setAcceptorCnapsCode(dynamicObject.getString("acceptorcnapscode"));
        openCreditDetail.setAcceptorAddress(dynamicObject.getString("acceptoraddress"));
        openCreditDetail.setCashWay(dynamicObject.getString("cashway"));
        openCreditDetail.setDraftProportion(dynamicObject.getString("draftproportion"));
        openCreditDetail.setDraftAmt(dynamicObject.getBigDecimal("draftamt"));

        openCreditDetail.setMixDraftInvProportion(dynamicObject.getString("mixdraftinvproportion"));
        openCreditDetail.setMixDraftInvAmt(dynamicObject.getBigDecimal("mixdraftinvamt"));
        openCreditDetail.setMixTenorType(dynamicObject.getString("mixtenortype"));
        openCreditDetail.setMixTenorDays(dynamicObject.getString("mixtenordays"));
        openCreditDetail.setExplain(dynamicObject.getString("explain"));
        openCreditDetail.setDraweeCnapsCode(dynamicObject.getString("draweecnapscode"));
        openCreditDetail.setDraweeAddress(dynamicObject.getString("draweeaddress"));
        openCreditDetail.setIsPartShip(dynamicObject.getString("ispartship"));
        openCreditDetail.setIsTranShip(dynamicObject.getString("istranship"));
        openCreditDetail.setShipDate(dynamicObject.getString("shipdate"));
        openCreditDetail.setPresentPeriod(dynamicObject.getString("presentperiod"));
        openCreditDetail.setPresentDay(dynamicObject.getString("presentday"));
        openCreditDetail.setDeliveryPort(dynamicObject.getString("deliveryport"));
        openCreditDetail.setStartAir(dynamicObject.getString("startair"));
        openCreditDetail.setTerminiAir(dynamicObject.getString("terminiair"));
        openCreditDetail.setTermini(dynamicObject.getString("termini"));
        openCreditDetail.setGasDescription(dynamicObject.getString("gasdescription"));
        openCreditDetail.setDocClause(dynamicObject.getString("docclause_tag"));
        openCreditDetail.setAddClause(dynamicObject.getString("addclause_tag"));
        openCreditDetail.setRemark(dynamicObject.getString("remark"));
        openCreditDetail.setBankRefDate(dynamicObject.getString("bankrefdate"));
        openCreditDetail.setBankRefKey(dynamicObject.getString("bankrefkey"));
        openCreditDetail.setFileUrl(dynamicObject.getString("fileurl"));
        openCreditDetail.setFileName(dynamicObject.getString("filename"));
        openCreditDetail.setReserved1(dynamicObject.getString("reserved1"));
        openCreditDetail.setReserved2(dynamicObject.getString("reserved2"));
        openCreditDetail.setCreditStatus(dynamicObject.getString("creditstatus"));
        // Read with getLong so that updateWithVersion can later send it as the Fid parameter.
        openCreditDetail.setId(dynamicObject.getLong("id"));
        openCreditDetail.setEbgID(dynamicObject.getString("ebgid"));
        // The stored version, which updateWithVersion uses in its WHERE clause and increments
        // after a successful update.
        openCreditDetail.setVersion(dynamicObject.getInt("version"));
        openCreditDetail.setCustomID(dynamicObject.getString("customid"));
        openCreditDetail.setBankVersionID(dynamicObject.getString("bankversionid"));
        openCreditDetail.setBankLoginID(dynamicObject.getString("bankloginid"));
        openCreditDetail.setBizType(dynamicObject.getString("biztype"));
        openCreditDetail.setSubBizType(dynamicObject.getString("subbiztype"));
        openCreditDetail.setImplClassName(dynamicObject.getString("implclassname"));
        openCreditDetail.setQueryImplClassName(dynamicObject.getString("queryimplclassname"));
        openCreditDetail.setPackageKey(dynamicObject.getString("packagekey"));
        // Timestamp properties are parsed with DTFactoryUtil.parseDateTime rather than parseDate,
        // keeping their time of day.
        time = dynamicObject.getString("updatetime");
        if (!isEmpty(time)) {
            openCreditDetail.setUpdateTime(DTFactoryUtil.parseDateTime(time));
        }
        time = dynamicObject.getString("inserttime");
        if (!isEmpty(time)) {
            openCreditDetail.setInsertTime(DTFactoryUtil.parseDateTime(time));
        }
        // Status is numeric in storage and read with getInt, while the bank status below is read
        // as a string.
        openCreditDetail.setStatus(dynamicObject.getInt("status"));
        openCreditDetail.setStatusName(dynamicObject.getString("statusname"));
        openCreditDetail.setStatusMsg(dynamicObject.getString("statusmsg"));
        openCreditDetail.setBankStatus(dynamicObject.getString("bankstatus"));
        openCreditDetail.setBankMsg(dynamicObject.getString("bankmsg"));
        time = dynamicObject.getString("packagetime");
        if (!isEmpty(time)) {
            openCreditDetail.setPackageTime(DTFactoryUtil.parseDateTime(time));
        }
        openCreditDetail.setBankBatchSeqId(dynamicObject.getString("bankbatchseqid"));
        openCreditDetail.setBankDetailSeqId(dynamicObject.getString("bankdetailseqid"));
        openCreditDetail.setBankSerialNo(dynamicObject.getString("bankserialno"));
        time = dynamicObject.getString("submitsuccesstime");
        if (!isEmpty(time)) {
            openCreditDetail.setSubmitSuccessTime(DTFactoryUtil.parseDateTime(time));
        }
        time = dynamicObject.getString("lastsynctime");
        if (!isEmpty(time)) {
            openCreditDetail.setLastSyncTime(DTFactoryUtil.parseDateTime(time));
        }
        // Sync count is numeric and read with getInt.
        openCreditDetail.setSyncCount(dynamicObject.getInt("synccount"));
        time = dynamicObject.getString("payfinishtime");
        if (!isEmpty(time)) {
            openCreditDetail.setPayFinishTime(DTFactoryUtil.parseDateTime(time));
        }
        openCreditDetail.setFlowSerialNo(dynamicObject.getString("flowserialno"));
        openCreditDetail.setRqstSerialNo(dynamicObject.getString("rqstserialno"));
        time = dynamicObject.getString("requesttime");
        if (!isEmpty(time)) {
            openCreditDetail.setRequestTime(DTFactoryUtil.parseDateTime(time));
        }
        openCreditDetail.setBatchSeqId(dynamicObject.getString("batchseqid"));
        openCreditDetail.setAccno(dynamicObject.getString("accno"));
        openCreditDetail.setErrorMsg(dynamicObject.getString("errormsg"));
        openCreditDetail.setConInstructions(dynamicObject.getString("coninstructions"));
        // Acceptance date is date-only and so uses parseDate, like the open and due dates.
        time = dynamicObject.getString("acptdate");
        if (!isEmpty(time)) {
            openCreditDetail.setAcptDate(DTFactoryUtil.parseDate(time));
        }
        openCreditDetail.setReceivedNo(dynamicObject.getString("receivedno"));
        openCreditDetail.setBusAmt(dynamicObject.getBigDecimal("busamt"));
        openCreditDetail.setCostBearParty(dynamicObject.getString("costbearparty"));
        openCreditDetail.setFeeMode(dynamicObject.getString("feemode"));
        openCreditDetail.setDocPcsMode(dynamicObject.getString("docpcsmode"));
        openCreditDetail.setBusCurrency(dynamicObject.getString("buscurrency"));
        openCreditDetail.setPayAccno(dynamicObject.getString("payaccno"));
        openCreditDetail.setPayAccCurrency(dynamicObject.getString("payacccurrency"));
        openCreditDetail.setPayAmt(dynamicObject.getBigDecimal("payamt"));
        openCreditDetail.setPayAccno2(dynamicObject.getString("payaccno2"));
        openCreditDetail.setPayAccCurrency2(dynamicObject.getString("payacccurrency2"));
        openCreditDetail.setPayAmt2(dynamicObject.getBigDecimal("payamt2"));
        openCreditDetail.setPayeeCountry(dynamicObject.getString("payeecountry"));
        openCreditDetail.setPayNature(dynamicObject.getString("paynature"));
        openCreditDetail.setIbpIsref(dynamicObject.getString("ibpisref"));
        openCreditDetail.setIbpPaytype(dynamicObject.getString("ibppaytype"));
        openCreditDetail.setTranCode(dynamicObject.getString("trancode"));
        openCreditDetail.setCorrAmt(dynamicObject.getBigDecimal("corramt"));
        openCreditDetail.setTxnPscpt(dynamicObject.getString("txnpscpt"));
        openCreditDetail.setIbpRegno(dynamicObject.getString("ibpregno"));
        openCreditDetail.setReturnDesc(dynamicObject.getString("returndesc_tag"));
        openCreditDetail.setRefusePoint(dynamicObject.getString("refusepoint"));
        openCreditDetail.setCharFeeInfo(dynamicObject.getString("charfeeinfo_tag"));
        openCreditDetail.setApplicantName(dynamicObject.getString("applicantname"));
        openCreditDetail.setCounterName(dynamicObject.getString("countername"));
        openCreditDetail.setCounterCountry(dynamicObject.getString("countercountry"));
        openCreditDetail.setTransFlag(dynamicObject.getString("transflag"));
        openCreditDetail.setContractCurrency(dynamicObject.getString("contractcurrency"));
        openCreditDetail.setAfterFrom(dynamicObject.getString("afterfrom"));
        openCreditDetail.setDocs(dynamicObject.getString("docs"));
        openCreditDetail.setReject(dynamicObject.getString("reject"));
        openCreditDetail.setDrawOn(dynamicObject.getString("drawon"));

        return openCreditDetail;
    }

    /**
     * Treats only null and zero-length strings as empty. The single space written by
     * setDynamicParamater counts as non-empty here.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


    // Builds one UPDATE per dirty row, guarded by the stored row version
    public BatchUpdateCollector getBatchUpdateCollector(SaveDataSet saveDataSet) {
        // Collects one SQL text plus one parameter array per save row, in row order, for a single
        // DB.executeBatch call.
        BatchUpdateCollector batchUpdateCollector = new BatchUpdateCollector();
        List<Object[]> parasList = new ArrayList<Object[]>();
        Iterator<ISaveDataTable> dataTableIterator = saveDataSet.getTables().iterator();
        // Only the first table in the save set is read; other tables are ignored. An empty table
        // collection makes next() throw NoSuchElementException.
        ISaveDataTable dataTable = dataTableIterator.next();
        ISaveMetaRow[] saveMetaRows = dataTable.getSaveRows();
        Iterator<ISaveMetaRow> iSaveMetaRowIterable = Arrays.stream(saveMetaRows).iterator();
        while (iSaveMetaRowIterable.hasNext()) {
            ISaveMetaRow next = iSaveMetaRowIterable.next();
            List<IColumnValuePair> privateDirtyValues = next.getDirtyValues();
            List<Object> paras = new ArrayList<Object>();
            StringBuilder sql = new StringBuilder();
            // These zeros remain in the WHERE parameters when the row carries no fid or fversion
            // among its dirty values; the update then matches only a row whose version and id are
            // both 0.
            int version = 0;
            long id = 0;
            sql.append("UPDATE ");
            // The table name comes from the save table's schema, so the SQL targets whatever table
            // the entity maps to.
            sql.append(dataTable.getSchema().getName());
            sql.append(" SET ");
            for (IColumnValuePair field : privateDirtyValues) {
                String columName = field.getColumn().getName();
                // Column names are compared in lower case under Locale.ENGLISH so that "FID" still
                // matches in locales with different casing rules. The id is kept out of the SET
                // list and used only in the WHERE clause.
                if (Objects.equals(columName.toLowerCase(Locale.ENGLISH), "fid")) {
                    // The cast requires the id value to be a Long; any other type throws
                    // ClassCastException.
                    id = (Long) field.getValue();
                    continue;
                }
                if (Objects.equals(columName.toLowerCase(Locale.ENGLISH), "fversion")) {
                    // The version is kept out of the SET list, because the statement increments it
                    // itself. The cast requires an Integer, and a null value fails on unboxing.
                    version = (Integer) field.getValue();
                    continue;
                }

                // Each remaining dirty column gets one placeholder, and its value is added in the
                // same order, so placeholder and parameter positions match.
                sql.append(columName).append("=?,");
                paras.add(field.getValue());
            }
            // Incrementing in SQL means the stored version rises by exactly one on each successful
            // update, independent of the value the row carried.
            sql.append("fversion=fversion+1 ");
            // The statement changes the row only if the stored version still equals the one read.
            // For dirty values fid=5, fversion=3, fstatus=2, the SQL is "UPDATE t SET
            // fstatus=?,fversion=fversion+1 WHERE fversion=? and Fid=?" with parameters [2, 3, 5].
            sql.append("WHERE fversion=? and Fid=?");
            // Version is added before id, matching the placeholder order fversion=? then Fid=?.
            paras.add(version);
            paras.add(id);
            parasList.add(paras.toArray());
            // Only the first row's SQL is kept and reused for every parameter array. With several
            // rows, each must have the same dirty columns in the same order, or the parameters
            // will not fit the statement. updateWithVersion passes one object at a time.
            if (isEmpty(batchUpdateCollector.getSql()))
                batchUpdateCollector.setSql(sql.toString());
        }
        // Parameter arrays stay in row order, so each entry in the batch result lines up with one
        // save row.
        batchUpdateCollector.setListParas(parasList);
        return batchUpdateCollector;
    }


    /**
     * Updates each object in its own batch under one transaction and keeps the models' versions in
     * step. openCreditDetails must hold at least as many elements as the array, in the same order.
     * An empty array fails at index 0 before any transaction starts.
     */
    public void updateWithVersion(DynamicObject[] dynamicObjects, List<OpenCreditDetail> openCreditDetails) {
        TXHandle h;
        // The data manager is derived from the first object only, so all objects must belong to
        // the same entity type.
        IDataEntityType type = dynamicObjects[0].getDataEntityType();
        IDataManager dataManager = DataManagerUtils.getDataManager(type);
        // Obtained before the try block, so the finally block can close the handle whatever
        // happens in the loop.
        h = TX.required();
        try {
            for (int i = 0; i < dynamicObjects.length; i++) {
                // Each save set holds a single object, which yields one save row and one parameter
                // array in getBatchUpdateCollector.
                SaveDataSet saveDataSet = (SaveDataSet) dataManager.getSaveDataSet(Collections.singletonList(dynamicObjects[i]).toArray(), true);
                BatchUpdateCollector batchUpdateCollector = this.getBatchUpdateCollector(saveDataSet);
                // The route key of the entity type picks the database the statement runs against.
                // The returned array holds one update count per parameter array, which here means
                // one entry.
                int[] result = DB.executeBatch(DBRoute.of(dataManager.getDataEntityType().getDBRouteKey()), batchUpdateCollector.getSql(), batchUpdateCollector.getListParas());
                // A count of 0 means no row had both that id and that version, for example because
                // another save already raised the version. That case is turned into a service
                // exception, which aborts the loop and rolls back the transaction.
                if (result[0] == 0) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("当前记录更新失败，可能原因：与数据库中记录版本号不匹配", "NoteReceivableTransFormer_0", "ebg-note-common", new Object[0]));
                }
                // Mirrors the SQL fversion=fversion+1, so the model can be used for the next
                // versioned update. Example: stored version 3 and model version 3 match, the row
                // becomes 4 and the model is set to 4.
                openCreditDetails.get(i).setVersion(openCreditDetails.get(i).getVersion() + 1);
            }
        } catch (Throwable ex) {
            // Any failure, including the version-mismatch exception thrown above, is logged with
            // its stack trace before the rollback is marked.
            log.error("数据库异常", ex);
            // Marks the whole transaction for rollback, so updates already executed for earlier
            // objects in the loop are undone as well.
            h.markRollback();
            // EBServiceException, which includes the version-mismatch error raised in the loop, is
            // thrown again; every other Throwable, KDException included, is logged and thrown as a
            // service exception after rollback, so the caller sees that nothing was saved, though
            // earlier in-memory versions are already bumped.
            if (ex instanceof EBServiceException) {
                throw EBExceiptionUtil.serviceException(ex.getMessage(), ex);
            }
            // A KDException gets a second log line carrying only its message, in addition to the
            // stack-trace entry above.
            if (ex instanceof KDException) {
                log.error("数据库异常" + ((KDException) ex).getMessage());
            }
            throw EBExceiptionUtil.serviceException(ex.getMessage(), ex);

        } finally {
            // Closing the handle completes or rolls back the transaction. Any Throwable raised by
            // close is discarded, so it cannot replace the exception already propagating from the
            // catch block.
            if (h != null) {
                try {
                    h.close();
                } catch (Throwable throwable) {
                }
            }
        }
    }
}
