// Stand-in for the host platform's SMS sender: keeps each message it is asked to send in memory, where
// a test reads it, instead of passing it to an SMS gateway.
package kd.bos.login.utils.sms.impl;

import java.util.ArrayList;
import java.util.List;

public class KDSMSSender {

    private static final List<String[]> SENT = new ArrayList<>();

    /** Records {phone, message, signature}; a message with no phone or no text is not sent. */
    public boolean sendMessage(String phone, String message, String signature) {
        if (phone == null || phone.trim().isEmpty() || message == null || message.isEmpty()) {
            return false;
        }
        synchronized (SENT) {
            SENT.add(new String[]{phone, message, signature});
        }
        return true;
    }

    /** The messages sent so far, each {phone, message, signature}. */
    public static List<String[]> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }
}
