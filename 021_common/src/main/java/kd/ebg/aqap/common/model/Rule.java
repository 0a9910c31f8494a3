package kd.ebg.aqap.common.model;

/**
 * The outcome of one check of a payment, with the message to show when it did not pass.
 */
public class Rule {

    /**
     * The no-argument constructor leaves pass false and the message null, so an unfilled Rule
     * reads as failed with no text.
     */
    private boolean pass;
    private String msgIfNotPass;

    public Rule() {
    }

    public Rule(boolean pass, String msgIfNotPass) {
        this.pass = pass;
        this.msgIfNotPass = msgIfNotPass;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getMsgIfNotPass() {
        return msgIfNotPass;
    }

    public void setMsgIfNotPass(String msgIfNotPass) {
        this.msgIfNotPass = msgIfNotPass;
    }
}
