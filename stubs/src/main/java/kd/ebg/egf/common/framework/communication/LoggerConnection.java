// Stand-in for the gateway framework's log of the messages exchanged with a bank.
package kd.ebg.egf.common.framework.communication;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

public class LoggerConnection {
    private static final EBGLogger LOGGER = EBGLogger.getInstance().getLogger(LoggerConnection.class);

    /**
     * Writes one exchanged message to the bank log, tagged with the direction and the bank login.
     */
    public static void writeLogger(String direction, String message) {
        EBContext context = EBContext.getContext();
        String login = context == null ? "" : context.getBankLoginID();
        LOGGER.info("[" + login + "] " + direction + ": " + message);
    }
}
