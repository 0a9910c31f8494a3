/*
 * Connection-test status: INIT or one of three error states.
 */
package kd.ebg.aqap.common.model.testnet;

/**
 * @Description 测试银企联连接状态
 */
public enum State {

    INIT,COSMIC2BANK_ERROR,COSMIC2PROXY_ERROR, PROXY2BANK_ERROR
}
