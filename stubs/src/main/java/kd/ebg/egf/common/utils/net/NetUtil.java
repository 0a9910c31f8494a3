// Stand-in for the gateway framework's network utilities.
package kd.ebg.egf.common.utils.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetUtil {
    private NetUtil() {
    }

    /**
     * The address of this machine as text, or 127.0.0.1 when it cannot be resolved.
     */
    public static String getLocalhostStr() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
