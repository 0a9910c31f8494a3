/*
 * Registers attachment upload with the framework's atomic metadata: one entry ties the IUpload
 * interface to the ATTACHMENT_UPLOAD business and sub-business names plus a localized description,
 * and type reports this metadata as the business kind.
 */
package kd.ebg.aqap.business.file.atomic.desc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.file.atomic.IUpload;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.AtomicBizMetaCollector;
import kd.ebg.aqap.common.framework.frame.AtomicMetaType;

public class UploadAtomicBizMetaCollectorImpl implements AtomicBizMetaCollector {
    public List<AtomicBizMeta> getAtomicBizMeta() {
        // Each call builds a new list holding that single entry.
        return Lists.newArrayList(
                AtomicBizMeta.builder()
                        .bizInterface(IUpload.class)
                        .bizName(BizName.ATTACHMENT_UPLOAD.name())
                        .subBizName(BizName.AttachmentUpload.ATTACHMENT_UPLOAD.name())
                        .bizDesc(ResManager.loadKDString("附件上传", "UploadAtomicBizMetaCollectorImpl_0", "ebg-aqap-business", new Object[0]))
                        .build()
        );
    }

    public AtomicMetaType type() {
        return AtomicMetaType.BIZ;
    }
}
