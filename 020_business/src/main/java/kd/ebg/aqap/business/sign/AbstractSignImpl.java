/*
 * Runs one signing call against a signing service: a subclass builds the request text, the base
 * class opens a sign connection set up with the subclass's URI and HTTP headers, writes the
 * request, reads the reply, and hands the reply back to the subclass to convert into the common
 * format. doBiz is the entry point and sets process flags on the shared EBContext in the order
 * PACK, CONNECTION, CONNECTED, PARSE, marking how far the call got. Any exception is recorded on
 * the context and rethrown as a service exception.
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
 *  签名通用过程抽象类，产品须按照具体逻辑来扩展，继承该类后，开发子类可获得通用能力
 */

public abstract class AbstractSignImpl extends AbstractBankXmlImpl {
    /**
     * Used only by signProcess, to log transport failures before they are rethrown.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractSignImpl.class);

    public abstract String pack();

    /**
     * Receives the raw reply text exactly as recv returned it; its return value becomes the result
     * of doBiz.
     */
    public abstract String parse(String responseXml);

    /**
     * A null or empty value leaves the URI that the factory already holds in place.
     */
    public abstract String getConnectionURI();

    /**
     * May return null when no extra headers are needed; the loop in getConnectionFactory is then
     * skipped.
     */
    public abstract Map<String, String> getHttpHeader();

    public String doBiz() {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PACK);
            String requestXml = pack();// 组装请求报文
            String responseXml = signProcess(requestXml);// 签名过程
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PARSE);
            return parse(responseXml);// 将银行响应报文按照公共格式返回，此处可实现对接口逻辑的转换，如状态码、状态信息的转换
        } catch (Exception e) {
            // The exception is stored on the context before being wrapped, so the context keeps
            // the failure even though the caller only sees the service exception.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private String signProcess(String rqstStr) {
        String rspStr = "";
        try {
            ConnectionFactory factory = this.getConnectionFactory();
            rspStr = this.sendAndRecvMsg(factory, rqstStr);
        } catch (Exception e) {
            logger.error("签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return rspStr;
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        String uri = getConnectionURI();
        // Only a non-empty URI overrides the factory's setting.
        if (StringUtils.isNotEmpty(uri))
            factory.setUri(uri);
        Map<String, String> params = getHttpHeader();
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Each entry is copied as is, so a null value is passed straight to setHttpHeader.
                factory.setHttpHeader(key,value);
            }
        return factory;
    }

    private String sendAndRecvMsg(ConnectionFactory factory, String rqstStr) {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTION);
            IConnection conn = factory.createSignConnection();
            // Opening happens before the CONNECTED flag is set, so a failure to open leaves the
            // flag at CONNECTION.
            openConnection(conn);
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTED);
            try (OutputStream os = conn.getOutputStream()) {
                // The whole request is written and its stream closed before the reply stream is
                // requested; try-with-resources closes it again afterwards.
                this.send(os, rqstStr);
                IOUtils.closeOutputStreamQuietly(os);
                try (InputStream is = conn.getInputStream()) {
                    String rspStr = this.recv(is);

                    IOUtils.closeInputStreamQuietly(is);

                    return rspStr;
                }
            }
        } catch (Exception e) {
            // Covers failures from creating, opening, writing and reading alike.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
