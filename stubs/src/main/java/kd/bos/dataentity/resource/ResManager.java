// Stand-in for the host platform's resource manager: user-facing text is kept in the source, so the
// given text is returned, formatted with the arguments when any are passed.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
