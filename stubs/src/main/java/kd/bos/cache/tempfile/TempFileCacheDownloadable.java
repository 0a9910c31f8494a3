// Stand-in for the host platform's downloadable temporary file: its content description.
package kd.bos.cache.tempfile;

public interface TempFileCacheDownloadable {

    /** The content of a temporary file: its length in bytes. */
    class Content {

        private final int length;

        public Content(int length) {
            this.length = length;
        }

        public int getLength() {
            return length;
        }
    }
}
