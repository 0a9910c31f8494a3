// Stand-in for the host platform's temporary file cache: content kept in memory under a download
// URL for a while.
package kd.bos.cache;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, Entry> files = new ConcurrentHashMap<>();

    /** Keeps the content for timeoutSeconds and returns the URL it is downloaded from. */
    public String saveAsUrl(String fileName, byte[] content, int timeoutSeconds) {
        String url = "tempfile/download.do?id=" + UUID.randomUUID().toString().replace("-", "") + "&name=" + fileName;
        files.put(url, new Entry(content, System.currentTimeMillis() + timeoutSeconds * 1000L));
        return url;
    }

    /** The content served at the URL, or null when there is none or it has expired. */
    public byte[] get(String url) {
        Entry e = files.get(url);
        if (e == null || e.expiresAt < System.currentTimeMillis()) {
            files.remove(url);
            return null;
        }
        return e.content;
    }

    private static final class Entry {
        private final byte[] content;
        private final long expiresAt;

        Entry(byte[] content, long expiresAt) {
            this.content = content;
            this.expiresAt = expiresAt;
        }
    }
}
