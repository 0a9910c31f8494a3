/*
 * Stores and looks up linked-payment detail records by batch sequence ID, and writes a
 * linked-payment submission as one unit. linkpayWithTransaction collects each step's first payment
 * and its later detail rows, then stamps them with times and this node's ID. The details also get
 * fresh IDs. It saves the details and then the first-step payments under one new transaction
 * handle. Existence and count checks query the aqap_bd_linkpaymentinfo entity directly through
 * QueryServiceHelper instead of the repository.
 */
package kd.ebg.aqap.common.framework.services;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.LinkPayStepInfo;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.LinkPaymentInfoRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LinkPaymentInfoService {
    EBGLogger log = EBGLogger.getInstance().getLogger(LinkPaymentInfoService.class);

    /**
     * Gives callers outside Spring a way in by returning the container's bean, so the repository
     * field is already injected.
     */
    public static LinkPaymentInfoService getInstance(){
        return SpringContextUtil.getBean(LinkPaymentInfoService.class);
    }

    @Autowired
    private LinkPaymentInfoRepository linkPaymentInfoRepository;

    public List<LinkPaymentInfo> selectByBatchSeqId(String batchSeqId) {
        return linkPaymentInfoRepository.findByBatchSeqId(batchSeqId);
    }

    public List<LinkPaymentInfo> selectByBatchSeqIdAndDetailSeqId(String batchSeqId, String detailSeqId) {
        return linkPaymentInfoRepository.findByBatchSeqIdAndDetailSeqId(batchSeqId, detailSeqId);
    }

    /**
     * Returns the list it was given rather than the repository's save result, so callers keep the
     * same objects they passed in.
     */
    public List<LinkPaymentInfo> updateLinkPaymentInfo(List<LinkPaymentInfo> linkPaymentInfos) {
        linkPaymentInfoRepository.save(linkPaymentInfos);
        return linkPaymentInfos;
    }

    /**
     * 联动支付入库
     */
    public void linkpayWithTransaction(List<LinkPayStepInfo> linkPayStepInfos) {
        List<PaymentInfo> stepOnePaymentList = new ArrayList<>(16);//第一步支付
        List<LinkPaymentInfo> linkPayDetails = new ArrayList<>(16);//后续文件明细

        // Each step contributes exactly one first-step payment, reset to a sync count of 0 and
        // tagged with this node's ID, plus all of its detail rows.
        for (LinkPayStepInfo linkPayStepInfo : linkPayStepInfos) {
            PaymentInfo stepOnePayment = linkPayStepInfo.getStepOnePayment();
            stepOnePayment.setInsertTime(LocalDateTime.now());
            stepOnePayment.setSyncCount(0);
            stepOnePayment.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
            stepOnePaymentList.add(stepOnePayment);

            linkPayDetails.addAll(linkPayStepInfo.getLinkPayDetails());
        }

        //设置联动支付明细的通用属性
        linkPayDetails.forEach(linkPaymentInfo -> {
            // Overwrites any ID a detail arrived with. Create and update times come from separate
            // now() calls, so they can differ slightly.
            linkPaymentInfo.setId(Sequence.gen18Sequence());//设置id
            linkPaymentInfo.setCreateTime(LocalDateTime.now());
            linkPaymentInfo.setUpdateTime(LocalDateTime.now());
            linkPaymentInfo.setEbgId(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID());
        });

        TXHandle h = TX.requiresNew();//使用请requiresNew,不要使用required
        // Details are saved before the first-step payments. An exception from either marks the
        // handle for rollback and is rethrown as a service exception that carries the cause.
        try {
            //操作1：联动支付明细入库
            linkPaymentInfoRepository.save(linkPayDetails);

            //操作2：第一步支付单入库
            PaymentInfoService.getInstance().save(stepOnePaymentList, true);

        } catch (Exception e) {
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("联动支付入库异常。", "LinkPaymentInfoService_0", "ebg-aqap-common"), e);
        } finally {
            if (h != null) {
                h.close();
            }
        }
    }

    public boolean batchSeqIDExist(String batchSeqID) {
        return countByBatchSeqID(batchSeqID) > 0;
    }

    /**
     * Counts matching rows through a DataSet, which must be closed, hence the finally.
     * batchSeqIDExist treats any count of 1 or more as existing.
     */
    public long countByBatchSeqID(String batchSeqID) {
        QFilter filter = QFilter.of("batch_seq_id = ?", batchSeqID);
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "aqap_bd_linkpaymentinfo", "id", filter.toArray(), "");
        try {
            long total = ds.count("id", Boolean.FALSE);
            return total;
        } finally {
            ds.close();
        }
    }

    /**
     * Answers the same question as batchSeqIDExist, but with an exists query on the entity instead
     * of a row count.
     */
    public boolean isExisted(String batchSeqID) {
        QFilter filter = QFilter.of("batch_seq_id = ?", batchSeqID);
        return QueryServiceHelper.exists("aqap_bd_linkpaymentinfo", filter.toArray());
    }


}
