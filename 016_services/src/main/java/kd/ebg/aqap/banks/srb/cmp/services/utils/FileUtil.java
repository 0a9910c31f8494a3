/*
 * Sends and fetches files for the bank. An upload wraps the content in a new ProxyUpload, a
 * download uses a new ProxyDownload, and each hands the file name to the inherited doBiz.
 */
package kd.ebg.aqap.banks.srb.cmp.services.utils;

/**
 * @ClassName: FileUtil
 */
public class FileUtil {
    public boolean uploadFile(String fileName, String fileContent) {
        ProxyUpload proxyUpload = new ProxyUpload(fileContent);
         return proxyUpload.doBiz(fileName);
    }

    public String downloadFile(String fileName) {
        ProxyDownload proxyDownload = new ProxyDownload();
        return proxyDownload.doBiz(fileName);
    }
}
