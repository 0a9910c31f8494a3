// Stand-in for the host platform's file service: files kept under one local folder (system property
// "kd.fileservice.root", by default "kd-fileservice" in the temp folder), addressed by "/"-paths.
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileService {

    private final File root;

    FileService(File root) {
        this.root = root;
    }

    private File file(String path) {
        return new File(root, path.startsWith("/") ? path.substring(1) : path);
    }

    /** Writes the stored file at the path to out. */
    public void download(String path, OutputStream out, String userAgent) throws IOException {
        File f = file(path);
        if (!f.isFile()) {
            throw new IOException("file not found: " + path);
        }
        Files.copy(f.toPath(), out);
    }

    public FileServiceExt getFileServiceExt() {
        return new FileServiceExt();
    }

    /** Path translation: a path given without its file extension stands for the stored file with it. */
    public class FileServiceExt {

        public String getRealPath(String path) {
            File f = file(path);
            File dir = f.getParentFile();
            File[] matches = dir == null ? null : dir.listFiles((d, name) -> name.startsWith(f.getName() + "."));
            if (matches == null || matches.length == 0) {
                throw new UncheckedIOException(new IOException("file not found: " + path));
            }
            String parent = path.substring(0, path.length() - f.getName().length());
            return parent + matches[0].getName();
        }
    }
}
