/*
 * Writes, updates and reads cross-border payment attachment records. The repository is fetched
 * from the Spring context on every call instead of being injected. Each write runs in its own new
 * transaction. A repository failure marks that transaction for rollback and is rethrown as a
 * service exception. Both write methods report failures with the same message key.
 */
package kd.ebg.aqap.common.framework.services;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.aqap.common.model.repository.PayAttachmentRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.springframework.stereotype.Service;

@Service
public class PayAttachmentService {

    /**
     * Passes the list straight to saveAll with no empty-list shortcut, so even an empty list opens
     * and closes a transaction.
     */
    public void saveAttachments(List<PayAttachment> lists) {
        PayAttachmentRepository payAttachmentRepository=SpringContextUtil.getBean(PayAttachmentRepository.class);
        TXHandle h = TX.requiresNew();//使用请requiresNew,不要使用required
        boolean failed = false;
        try {
            payAttachmentRepository.saveAll(lists);
        } catch (Exception ex) {
            failed = true;
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常", "AttachmentService_0", "ebg-aqap-common"), ex);
        } finally {
            // Close failures are ignored only after a failed write, so they do not replace its
            // exception; otherwise the write was not committed and the failure is thrown.
            try {
                h.close();
            } catch (Throwable e) {
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常", "AttachmentService_0", "ebg-aqap-common"), e);
                }
            }
        }
    }


    /**
     * A plain read by bank batch sequence ID; no transaction handle is opened for it.
     */
    public List<PayAttachment> findByBankBatchSeqId(String bankBatchSeqId) {
        PayAttachmentRepository payAttachmentRepository=SpringContextUtil.getBean(PayAttachmentRepository.class);
        return payAttachmentRepository.findByBankBatchSeqId(bankBatchSeqId);
    }

    /**
     * Same structure as saveAttachments, including how errors from closing the handle are handled,
     * but calls the repository's updateAll. A failed update therefore reports the same message as
     * a failed insert.
     */
    public void updateAll(List<PayAttachment> lists) {
        PayAttachmentRepository payAttachmentRepository=SpringContextUtil.getBean(PayAttachmentRepository.class);
        TXHandle h = TX.requiresNew();//使用请requiresNew,不要使用required
        boolean failed = false;
        try {
            payAttachmentRepository.updateAll(lists);
        } catch (Exception ex) {
            failed = true;
            h.markRollback();
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常", "AttachmentService_0", "ebg-aqap-common"), ex);
        } finally {
            try {
                h.close();
            } catch (Throwable e) {
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("跨境付款附件记录写入数据库出现异常", "AttachmentService_0", "ebg-aqap-common"), e);
                }
            }
        }
    }
}
