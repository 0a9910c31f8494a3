/*
 * Runs one signature-verification call: the subclass packs the request, the base class builds a
 * sign connection from the subclass's URI and header map, sends the request and reads back the
 * reply, and the subclass's parse turns that reply into the common result. doBiz drives the
 * sequence and writes process flags to EBContext in the order PACK, CONNECTION, CONNECTED, PARSE,
 * showing which stage was reached. Failures at any stage are saved to the context and surfaced as
 * service exceptions.
 */
package kd.ebg.aqap.business.sign;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 *  验证签名通用过程抽象类，产品须按照具体逻辑来扩展，继承该类后，开发子类可获得通用能力
 */

public abstract class AbstractVerifySignImpl extends AbstractBankXmlImpl {

    /**
     * Only verifySignProcess writes to this logger, on transport errors.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractVerifySignImpl.class);

    public abstract String pack();

    /**
     * Gets the reply text unchanged from recv; whatever it returns is what doBiz returns.
     */
    public abstract String parse(String responseXml);

    /**
     * Returning null or an empty string keeps the factory's existing URI.
     */
    public abstract String getConnectionURI();

    /**
     * A null map means no extra headers are set.
     */
    public abstract Map<String, String> getHttpHeader();

    public String doBiz() {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PACK);
            String requestXml = pack();// 组装请求报文
            String responseXml = verifySignProcess(requestXml);// 验证签名过程
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PARSE);
            return parse(responseXml);// 将银行响应报文按照公共格式返回，此处可实现对接口逻辑的转换，如状态码、状态信息的转换
        } catch (Exception e) {
            // Saving the exception on the context first keeps the original failure available even
            // though it is replaced by a service exception when thrown.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String verifySignProcess(String rqstStr) {
        String rspStr = "";
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            rspStr = this.sendAndRecvMsg(factory, rqstStr);
        } catch (Exception e) {
            logger.error("验证签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return rspStr;
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        String uri = getConnectionURI();
        // The factory's URI is overridden only when the subclass supplies a non-empty one.
        if (StringUtils.isNotEmpty(uri))
            factory.setUri(uri);
        Map<String, String> params = getHttpHeader();
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries are forwarded unchanged, including any null value.
                factory.setHttpHeader(key,value);
            }
        return factory;
    }

    private String sendAndRecvMsg(ConnectionFactory factory, String rqstStr) {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTION);
            IConnection conn = factory.createSignConnection();
            // If opening fails, the flag remains at CONNECTION because CONNECTED is set only
            // afterwards.
            openConnection(conn);
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTED);
            try (OutputStream os = conn.getOutputStream()) {
                // The request stream is fully written and closed before the reply stream is
                // fetched; the enclosing try-with-resources closes it a second time.
                this.send(os, rqstStr);
                IOUtils.closeOutputStreamQuietly(os);
                try (InputStream is = conn.getInputStream()) {
                    String rspStr = this.recv(is);

                    IOUtils.closeInputStreamQuietly(is);

                    return rspStr;
                }
            }
        } catch (Exception e) {
            // Any failure from connection creation through reading the reply ends up here.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
