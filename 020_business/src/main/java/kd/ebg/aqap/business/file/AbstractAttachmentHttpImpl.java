/*
 * Uploads a batch of payment attachments to a bank over HTTP, then links each uploaded file to the
 * bank through a packed message exchange. Subclasses supply the URI path, the form fields, the
 * file field name and the parser for the upload reply, and doBiz combines them with the shared
 * helpers of AbstractAttachmentImpl. Each attachment goes through upload, reply parsing, pack,
 * send and parse in that order. A failure in any step marks only that attachment, so the rest of
 * the batch still runs.
 */
package kd.ebg.aqap.business.file;

import java.util.List;
import java.util.Map;

import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBPayUnknownException;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 附件上传，http类型银行
 */
public abstract class AbstractAttachmentHttpImpl extends AbstractAttachmentImpl {

    /**
     * 获取请求的URI
     *
     * @return
     */
    public abstract String getUploadUri();

    /**
     * 获取请求Body数据
     *
     * @return
     */
    public abstract Map<String, String> getUploadBody();

    /**
     * 获取文件的参数名称
     *
     * @return
     */
    public abstract String getBinaryBodyName();

    /**
     * 解析文件上传结果
     *
     * @param responseStr
     */
    public abstract void parseUpload(PayAttachment attachment, String responseStr);

    /**
     * Returns a response that wraps the same attachment list it received, with each attachment
     * updated in place by the steps below.
     */
    @Override
    public BankAttachmentResponse doBiz(BankAttachmentRequest bankAttachmentRequest) {
        List<PayAttachment> payAttachments = bankAttachmentRequest.getPayAttachments();

        // An empty or null list returns at once, before prepareAttachment runs or any bank
        // parameter is read.
        if (CollectionUtil.isEmpty(payAttachments)) {
            return new BankAttachmentResponse(payAttachments);
        }
        super.prepareAttachment(payAttachments);
        StringBuilder requestUrl = new StringBuilder();
        String ip = RequestContextUtils.getBankParameterValue("ip");
        requestUrl.append("http://").append(ip);
        String filePort = RequestContextUtils.getBankParameterValue("filePort");
        // Falls back to the lower-case fileport key when filePort is empty.
        if (StringUtils.isEmpty(filePort)) {
            filePort = RequestContextUtils.getBankParameterValue("fileport");
        }
        requestUrl.append(":").append(filePort);
        String uploadUri = this.getUploadUri();
        if (StringUtils.isNotEmpty(uploadUri)) {
            requestUrl.append(uploadUri);
        }
        MDC.put("bussiness_type","bussiness_bank");
        payAttachments.forEach(payAttachment -> {
            try {
                // 1.文件上传
                String responseStr = super.uploadToBankByHttp(requestUrl.toString(),
                        super.getOverseaAttachmentPath(payAttachment.getBankVersionID()),
                        payAttachment.getFileName(),
                        getBinaryBodyName(),
                        getUploadBody());
                // 2.解析文件上传结果
                parseUpload(payAttachment, responseStr);
                // The process flag is set to PROCESS_PACK only after the upload reply has been
                // parsed, just before the pack step.
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                // 3. 建立报文关系
                String rqstStr = pack(payAttachment);
                String rspStr = super.sendAndRecvMsg(rqstStr);
                parse(payAttachment, rspStr);
            }catch(Throwable e){
                // Keeps only the first 255 characters, so a 300-character message is cut to 255; a
                // null message stays null.
                String message = e.getMessage();
                if(StringUtils.isNotEmpty(message) && message.length()>255){
                    message = message.substring(0,255);
                }
                // EBPayUnknownException marks the attachment UNKNOWN and any other Throwable marks
                // it FAIL; nothing is rethrown, so the loop moves on to the next attachment.
                if(e instanceof EBPayUnknownException){
                    setUploadStatus(payAttachment, AttachmentState.UNKNOWN,"",message);
                }else {
                    setUploadStatus(payAttachment, AttachmentState.FAIL,"",message);
                }
            }
        });
        return new BankAttachmentResponse(payAttachments);
    }
}
