/*
 * Uploads a batch of payment attachments to a bank over SFTP through one shared channel. For each
 * file that arrives, it exchanges a packed message with the bank to register it. Two hooks let
 * subclasses adjust things: reNameAttachName runs before preparation and attachmentRelatePay runs
 * after all uploads, and both do nothing here. The channel comes from getChannelSftp and is closed
 * in a finally block once the batch is done or has failed.
 */
package kd.ebg.aqap.business.file;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.slf4j.MDC;

/**
 * 附件上传，sftp类型银行
 */
public abstract class AbstractAttachmentSftpImpl extends AbstractAttachmentImpl {


    /**
     * Called once after the loop, while the SFTP channel is still open; it is skipped if an
     * exception escapes the loop.
     */
    protected void attachmentRelatePay(List<PayAttachment> payAttachments,ChannelSftp channelSftp) {
        //需要附件关联支付的银行可覆盖此方法，默认不处理
    }

    /**
     * Called for every attachment before prepareAttachment, so any new name is in place before
     * preparation and upload.
     */
    protected void reNameAttachName(PayAttachment payAttachment){
        //需要重命名附件的银行可覆盖此方法，默认不处理
    }

    @Override
    public BankAttachmentResponse doBiz(BankAttachmentRequest bankAttachmentRequest) {
        List<PayAttachment> payAttachments = bankAttachmentRequest.getPayAttachments();
        if (CollectionUtil.isEmpty(payAttachments)) {
            return new BankAttachmentResponse(payAttachments);
        }
        payAttachments.forEach(payAttachment -> {
            reNameAttachName(payAttachment);
        });
        super.prepareAttachment(payAttachments);
        MDC.put("bussiness_type","bussiness_bank");
        ChannelSftp channelSftp = getChannelSftp();
        try {
            ChannelSftp finalChannelSftp = channelSftp;
            payAttachments.forEach(payAttachment -> {
                // 1.文件上传
                EBContext context = EBContext.getContext();
                IParameter parameter = context.getParameter();
                // The target directory is read from the upload_sftp_path bank parameter of the
                // current context, once per attachment.
                String uploadPath = parameter.getBankParameter("upload_sftp_path");
                boolean uploadSuccess = uploadToBankBySFTP(finalChannelSftp,
                        super.getOverseaAttachmentPath(payAttachment.getBankVersionID()),
                        payAttachment.getFileName(),
                        uploadPath);
                // 2.解析文件上传结果
                if(uploadSuccess){
                    try {
                        EBContext.getContext().setProcessFlag(PROCESS_PACK);
                        String rqstStr = pack(payAttachment);
                        logger.info("附件上传请求报文:" + rqstStr);
                        String rspStr = sendAndRecvMsg(rqstStr);
                        logger.info("附件上传响应报文:" + rspStr);
                        parse(payAttachment, rspStr);
                    } catch (Exception e1) {
                        // A failure while packing, sending or parsing is rethrown as a service
                        // exception. That stops the loop for the remaining attachments and skips
                        // attachmentRelatePay, but the finally block still closes the connection.
                        throw EBExceiptionUtil.serviceException(e1);
                    }
                }else {
                    // A false upload result marks only this attachment FAIL with a localized
                    // message, and the loop goes on.
                    setUploadStatus(payAttachment, AttachmentState.FAIL,"",ResManager.loadKDString("附件上传sftp失败", "AbstractAttachmentSftpImpl_0", "ebg-aqap-business", new Object[0]));
                }
            });
            attachmentRelatePay(payAttachments,channelSftp);
        } finally {
            try{
                if (channelSftp != null) {
                    // The session is disconnected before the channel; a JSchException from
                    // getSession is logged and not rethrown.
                    Session session = channelSftp.getSession();
                    if(session!=null&&session.isConnected()){
                        session.disconnect();
                    }
                    channelSftp.disconnect();
                }
            }catch (JSchException e){
                logger.error("关闭SFTP连接出错",e);
            }
        }
        return new BankAttachmentResponse(payAttachments);
    }
}
