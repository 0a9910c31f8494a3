package kd.ebg.aqap.common.model.testnet;

/**
 * @Description 工具类异常
 */
public class PingException extends RuntimeException {
}
