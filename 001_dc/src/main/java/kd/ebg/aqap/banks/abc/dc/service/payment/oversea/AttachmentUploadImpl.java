/*
 * Packs the GFAT01 message for one payment attachment and reads the bank's answer into the
 * attachment's upload status. The message carries the payment's detail sequence, its bank
 * reference and the file name. Only the header's response code decides the outcome.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.oversea;

import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.business.file.AbstractAttachmentSftpImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.AttachmentState;
import kd.ebg.aqap.common.model.PayAttachment;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Attachments of an overseas payment: the file goes to the front-end machine over SFTP
 * (upload_sftp_*), then a message (GFAT01) ties it to the payment by the bank's request number.
 */
public class AttachmentUploadImpl extends AbstractAttachmentSftpImpl {

    @Override
    public String pack(PayAttachment payAttachment) {
        Element root = ABC_DC_Packer.createABCRoot4New("GFAT01", Sequence.genSequence());
        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "OReqSeqNo", payAttachment.getBankDetailSeqID());
        // Only the bank reference goes through StringUtils.norm; the detail sequence and the file
        // name are written as they are.
        JDomUtils.addChild(corp, "NumSeqReq", StringUtils.norm(payAttachment.getBankRefID()));
        JDomUtils.addChild(corp, "FileName", payAttachment.getFileName());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public void parse(PayAttachment payAttachment, String response) {
        BankResponse rsp = ABC_DC_Parser.parseHeader(ABC_DC_Parser.parseString2Root(response));
        // Success needs the exact code "0000". Any other code, including a missing one, marks the
        // attachment FAIL. The code and the message are stored either way.
        setUploadStatus(payAttachment, "0000".equals(rsp.getResponseCode()) ? AttachmentState.SUCCESS : AttachmentState.FAIL,
                rsp.getResponseCode(), rsp.getResponseMessage());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "GFAT01";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
