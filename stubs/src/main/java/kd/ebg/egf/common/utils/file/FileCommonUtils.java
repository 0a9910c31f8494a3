// Stand-in for the gateway framework's file path utilities: a path that climbs out of its directory
// ("..") is refused.
package kd.ebg.egf.common.utils.file;

import java.io.File;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class FileCommonUtils {
    private FileCommonUtils() {
    }

    /**
     * The path unchanged when it holds no ".." segment and no NUL; otherwise a service exception.
     */
    public static String checkPath(String path) {
        if (path == null || path.indexOf('\0') >= 0) {
            throw invalid(path);
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if ("..".equals(segment)) {
                throw invalid(path);
            }
        }
        return path;
    }

    public static File getFileByPath(String path) {
        return new File(checkPath(path));
    }

    /**
     * The file of that name inside the directory; the name may not contain a path.
     */
    public static File getFileByPath(String dir, String fileName) {
        checkPath(fileName);
        if (fileName.contains("/") || fileName.contains("\\")) {
            throw invalid(fileName);
        }
        return new File(checkPath(dir), fileName);
    }

    private static RuntimeException invalid(String path) {
        return EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("非法的文件路径：%s", "FileCommonUtils_0", "ebg-egf-common", new Object[0]), path));
    }
}
