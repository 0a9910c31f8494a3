package kd.ebg.aqap.business.payment.utils;

import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.business.file.AttachmentUploadRunnable;

/**
 * Starts the upload of a payment batch's attachments in the background.
 */
public class AttachmentUploadUtil {

    public static void async(String bankBatchSeqId, String loggerBatchNo) {
        // The task name carries the bank batch number, so each batch's upload runs as its own
        // named task.
        ThreadPools.executeOnceIncludeRequestContext("eb_attachment_upload_" + bankBatchSeqId,
                new AttachmentUploadRunnable(bankBatchSeqId, loggerBatchNo), "aqap");
    }
}
