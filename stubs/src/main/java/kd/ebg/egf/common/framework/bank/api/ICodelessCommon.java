// Stand-in for the gateway framework's bank hooks around code-less messages.
package kd.ebg.egf.common.framework.bank.api;

public interface ICodelessCommon extends IBankService<Object, Object, Object> {

    /**
     * Adjusts the message the template produced before it is sent.
     */
    String dealAfterPacker(String message);

    /**
     * Adjusts the bank's answer before the template reads it.
     */
    String dealBeforeParser(String message);

    /**
     * The date pattern the bank's messages use.
     */
    String getDateStr();
}
