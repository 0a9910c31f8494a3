// Stand-in for the host platform's SMS sender: instead of passing each message it is asked to send to
// an SMS gateway, it logs it (one line: number and text) and keeps it in memory, where a test reads it.
package kd.bos.login.utils.sms.impl;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KDSMSSender {

    private static final Logger LOG = LoggerFactory.getLogger(KDSMSSender.class);
    private static final List<String[]> SENT = new ArrayList<>();

    /** Logs and records {phone, message, signature}; a message with no phone or no text is not sent. */
    public boolean sendMessage(String phone, String message, String signature) {
        if (phone == null || phone.trim().isEmpty() || message == null || message.isEmpty()) {
            return false;
        }
        LOG.info("SMS to {}: {}", phone, message);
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
