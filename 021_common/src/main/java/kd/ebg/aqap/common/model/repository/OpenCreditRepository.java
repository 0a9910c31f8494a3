/*
 * Reads, counts and writes rows of the aqap_open_credit entity as OpenCreditDetail objects. Reads
 * load each matching row with the full property list and turn it into a detail through
 * OpenCreditTransFormer. Counts run an id-only DataSet query filtered on one field. save sorts the
 * incoming details by whether a row with their id already exists. It passes the new ones to
 * insertAll, which copies generated ids back onto them, and the existing ones to updateAll, which
 * builds fresh objects and hands them to the transformer's updateWithVersion. Write failures are
 * logged and rethrown wrapped by EBExceiptionUtil.
 */
package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.aqap.common.model.transform.OpenCreditTransFormer;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.springframework.stereotype.Component;

@Component
public class OpenCreditRepository {

    EBGLogger log = EBGLogger.getInstance().getLogger(OpenCreditRepository.class);
    private final String PAYABLE_ENTITY = "aqap_open_credit";

    /**
     * Comma-separated property names requested by findByBatchSeqId, so a field only reaches the
     * loaded objects, and through them packNotePayable, if it is listed here.
     */
    private final String SELECT_ALL_PROPERTIES = "detailseqid,detailbizno,applicantcreditnum,creditno,currency,"
                                                    + "amount,contractno,contractamount,credittype,"
                                                    + "creditmode,creditform,opendate,moreproportion,"
                                                    + "lessproportion,duedate,dueaddress,applicantaddressen,"
                                                    + "counteraddress,mrgnproportion,mrgnacctype,mrgnaccno,"
                                                    + "mrgncurrency,characcno,charcurrency,costbear,"
                                                    + "oprnm,oprtel,advicnapscode,adviaddress,"
                                                    + "forwardcnapscode,forwardaddress,avwtbank,avwtbankbic,"
                                                    + "avwtbanknmadd,draftcustflg,paytype,paydays,"
                                                    + "acceptorcnapscode,acceptoraddress,cashway,draftproportion,"
                                                    + "draftamt,mixdraftinvproportion,mixdraftinvamt,mixtenortype,"
                                                    + "mixtenordays,explain,draweecnapscode,draweeaddress,"
                                                    + "ispartship,istranship,shipdate,presentperiod,"
                                                    + "presentday,deliveryport,startair,terminiair,"
                                                    + "termini,gasdescription,docclause,addclause,"
                                                    + "remark,bankrefdate,bankrefkey,fileurl,"
                                                    + "filename,reserved1,reserved2,creditstatus,"

                                                    + "id,ebgid,version,customid,"
                                                    + "bankversionid,bankloginid,biztype,subbiztype,"
                                                    + "implclassname,queryimplclassname,packagekey,updatetime,"
                                                    + "inserttime,status,statusname,statusmsg,"
                                                    + "bankstatus,bankmsg,packagetime,bankbatchseqid,"
                                                    + "bankdetailseqid,bankserialno,submitsuccesstime,lastsynctime,"
                                                    + "synccount,payfinishtime,flowserialno,rqstserialno,"
                                                    + "requesttime,batchseqid,accno,errormsg,"

                                                    + "coninstructions,addclause_tag,docclause_tag,acptdate,"
                                                    + "receivedno,busamt,costbearparty,feemode,"
                                                    + "docpcsmode,buscurrency,payaccno,payacccurrency,"
                                                    + "payamt,payeecountry,paynature,ibpisref,"
                                                    + "ibppaytype,trancode,corramt,txnpscpt,"
                                                    + "ibpregno,returndesc_tag,refusepoint,charfeeinfo_tag,"

                                                    + ",payaccno2,payacccurrency2,payamt2,applicantname,"
                                                    + "countername,countercountry,transflag,contractcurrency,"
                                                    + "afterfrom,docs,reject,drawon";

    /**
     * Loads every row whose batchseqid equals the argument and converts each one, in load order,
     * with packNotePayable. No match gives an empty list, sized exactly to the result.
     */
    public List<OpenCreditDetail> findByBatchSeqId(String batchSeqId) {
        QFilter filter = QFilter.of("batchseqid = ?", batchSeqId);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYABLE_ENTITY,
                SELECT_ALL_PROPERTIES,
                filter.toArray());
        List<OpenCreditDetail> paymentInfos = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            paymentInfos.add(OpenCreditTransFormer.getInstance().packNotePayable(dynamicObject));
        }
        return paymentInfos;
    }

    /**
     * Counts rows with the given batchseqid by querying only the id column into a DataSet. The
     * finally block closes the DataSet even when count throws, so the query resource is released
     * on both paths.
     */
    public long countByBatchSeqId(String batchSeqId) {

        QFilter filter = QFilter.of("batchseqid = ?", batchSeqId);

        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), PAYABLE_ENTITY, "id", filter.toArray(),
                "");
        try {
            long total = ds.count("id", false);
            return total;
        } finally {
            ds.close();
        }
    }

    /**
     * Same counting pattern as countByBatchSeqId, but the argument is compared with detailbizno,
     * not batchseqid.
     */
    public long countDetailBizId(String batchSeqId) {

        QFilter filter = QFilter.of("detailbizno = ?", batchSeqId);

        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), PAYABLE_ENTITY, "id", filter.toArray(),
                "");
        try {
            long total = ds.count("id", false);
            return total;
        } finally {
            ds.close();
        }
    }

    /**
     * Sorts each detail by calling QueryServiceHelper.exists on its id, one lookup per element, so
     * a list of n details issues n existence queries before any write happens.
     */
    public List<OpenCreditDetail> save(List<OpenCreditDetail> openCreditDetails) {

        // 收集需要insert及需要update的ids
        List<OpenCreditDetail> insertList = new ArrayList<>();
        List<OpenCreditDetail> updateList = new ArrayList<>();

        for (OpenCreditDetail info : openCreditDetails) {
            Long id = info.getId();
            if (QueryServiceHelper.exists(PAYABLE_ENTITY, id)) {
                updateList.add(info);
            } else {
                insertList.add(info);
            }
        }

        // 新增
        insertAll(insertList);

        // 需要更新的
        updateAll(updateList);

        // The same list is returned. Entries that were inserted now carry the ids set by
        // insertAll, and updated entries are unchanged.
        return openCreditDetails;
    }

    /**
     * 批量新增记录
     *
     * @param Infos
     */
    public void insertAll(List<OpenCreditDetail> Infos) {
        // An empty list skips conversion, logging and the save call entirely.
        if (Infos.size() > 0) {
            List<DynamicObject> dynamicObjectList = new ArrayList<>(Infos.size());
            for (OpenCreditDetail into : Infos) {
                // The one-argument transNotePayable turns each detail into a new entity object for
                // insertion.
                dynamicObjectList.add(OpenCreditTransFormer.getInstance().transNotePayable(into));
            }
            DynamicObject[] dynamicObjects = dynamicObjectList.toArray(new DynamicObject[Infos.size()]);

            log.info("待插入记录：{}条", Infos.size());

            try {
                // The i-th object returned by save is taken as the saved form of Infos.get(i), and
                // its generated id is written back onto that detail, so callers see the ids
                // through their own list objects.
                Object[] objs = SaveServiceHelper.save(dynamicObjects);
                for (int i = 0; i < objs.length; i++) {
                    DynamicObject dynamicObject = (DynamicObject) objs[i];
                    Infos.get(i).setId(dynamicObject.getLong("id"));
                }
                log.info("记录插入完成");
            } catch (Exception e) {
                log.error("记录插入失败");
                // Any failure, including one during the id copy-back, is logged and rethrown
                // wrapped as a service exception.
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }

    /**
     * 批量更新 多线程执行 需要防止并发问题
     *
     * @param openCreditDetails
     */
    public synchronized void updateAll(List<OpenCreditDetail> openCreditDetails) {
        // The method is synchronized on this repository instance, so concurrent calls through the
        // same instance run one at a time. An empty list builds no objects and writes nothing.
        if (openCreditDetails.size() > 0) {
            try {
                List<DynamicObject> dynamicObjectList = new ArrayList<>(openCreditDetails.size());
                for (OpenCreditDetail info : openCreditDetails) {
                    // Each detail is copied into a brand-new entity object rather than a loaded
                    // row. The two-argument transNotePayable fills that object from the detail.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(PAYABLE_ENTITY);
                    dynamicObjectList.add(OpenCreditTransFormer.getInstance().transNotePayable(dynamicObject, info));
                }

                DynamicObject[] dynamicObjects = dynamicObjectList
                                                     .toArray(new DynamicObject[openCreditDetails.size()]);
                log.info("待更新记录：{}条", openCreditDetails.size());
                // The built objects and the original details are handed together to the
                // transformer's updateWithVersion, which performs the actual write.
                OpenCreditTransFormer.getInstance().updateWithVersion(dynamicObjects, openCreditDetails);
                log.info("记录更新完成");
            } catch (Exception e) {
                log.error("记录更新失败：", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }


}
