/*
 * Uploads each payment attachment of a request to the bank as a file and records for each one
 * whether the upload worked. doBiz lets the base class prepare the list. For every attachment it
 * builds a path from the oversea attachment directory of that attachment's bank version plus its
 * file name. It sends the file through NBBUtil.sendFile and reads retCode and data from the
 * reply's Data object. pack and parse are left empty because doBiz sends and reads the reply
 * itself.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.oversea;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.file.AbstractAttachmentImpl;
import kd.ebg.aqap.business.payment.bank.BankAttachmentRequest;
import kd.ebg.aqap.business.payment.bank.BankAttachmentResponse;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.exception.EBPayUnknownException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.commons.io.FileUtils;

public class AttachmentUploadImpl extends AbstractAttachmentImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AttachmentUploadImpl.class);

    @Override
    public String pack(PayAttachment payAttachment) {
        return null;
    }

    @Override
    public void parse(PayAttachment payAttachment, String content) {

    }

    @Override
    public BankAttachmentResponse doBiz(BankAttachmentRequest bankAttachmentRequest) {
        List<PayAttachment> attachments = bankAttachmentRequest.getPayAttachments();
        // A null or empty list is handed back unchanged in the response, and nothing is prepared
        // or sent.
        if (CollectionUtil.isEmpty(attachments)) {
            return new BankAttachmentResponse(attachments);
        }
        super.prepareAttachment(attachments);
        attachments.forEach(payAttachment -> {
            String overseaAttachmentPath = super.getOverseaAttachmentPath(payAttachment.getBankVersionID());
            String fileName = payAttachment.getFileName();
            File aFile = FileUtils.getFile(overseaAttachmentPath + File.separator + fileName);
            try {
                String ret = NBBUtil.sendFile("tmsForex", "easyRemitSubmit", aFile, getBizDesc());
                JSONObject retJson = JSONObject.parseObject(ret);
                JSONObject retData = retJson.getJSONObject("Data");
                String code = retData.getString("retCode");
                String data = retData.getString("data");
                // Only retCode "0000" counts as success, and the returned data value is kept as
                // the attachment's bank reference ID. Any other code marks the attachment FAIL,
                // with the code as the message.
                if ("0000".equalsIgnoreCase(code)) {
                    logger.info("上传附件成功。");
                    payAttachment.setBankRefID(data);
                    setUploadStatus(payAttachment, AttachmentState.SUCCESS, "", code);
                } else {
                    logger.info("上传附件失败。");
                    setUploadStatus(payAttachment, AttachmentState.FAIL, "", code);
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                String message = e.getMessage();
                // Long messages are cut to their first 255 characters, so a 300-character message
                // is stored as 255 characters.
                if (StringUtils.isNotEmpty(message) && message.length() > 255) {
                    message = message.substring(0, 255);
                }
                // An EBPayUnknownException leaves the outcome open as UNKNOWN, and every other
                // exception is recorded as FAIL.
                if (e instanceof EBPayUnknownException) {
                    setUploadStatus(payAttachment, AttachmentState.UNKNOWN, "", message);
                } else {
                    setUploadStatus(payAttachment, AttachmentState.FAIL, "", message);
                }
            }
        });
        return new BankAttachmentResponse(attachments);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "AttachmentUpload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("上传文件", "", "ebg-aqap-banks-nbb-opa");
    }
}
