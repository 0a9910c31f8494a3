// Stand-in for the host platform's file service factory: the attachment store in a local folder.
package kd.bos.fileservice;

import java.io.File;

public final class FileServiceFactory {

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        String root = System.getProperty("kd.fileservice.root",
                new File(System.getProperty("java.io.tmpdir"), "kd-fileservice").getPath());
        File dir = new File(root, "attachment");
        dir.mkdirs();
        return new FileService(dir);
    }
}
