/*
 * The bank login exchange, built on `AbstractLoginImpl`. `pack` builds the sign-on message and
 * records its byte length, `configFactory` sends that length as Content-Length, and `parse` pulls
 * the session id from the reply. A single shared instance is handed out, and
 * `loginSessionId4Query` and `setNeedNewLoginSession` reach the base class's token handling.
 */
package kd.ebg.aqap.banks.gzcb.dc.loginout;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;

public class LoginAndOut extends AbstractLoginImpl {

    /**
     * Created lazily by `getLoginAndOut`.
     */
    private static LoginAndOut loginAndOut = null;

    private String loginSessionId = null; //token
    private Date lastLoginTime;
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginAndOut.class);
    /**
     * Written by `pack` and read by `configFactory`, so `pack` must run first; otherwise the
     * header carries 0 or an earlier message's length.
     */
    int length = 0;

    //封装请求报文
    @Override
    public String pack() {
        String xml = LoginAndOutPacker.packLoginMsg();
        String charSet = RequestContextUtils.getCharset();
        try {
            // Content-Length counts bytes in the request charset, not chars: a Chinese character
            // takes two bytes in GBK but three in UTF-8.
            length = xml.getBytes(charSet).length;
        } catch (UnsupportedEncodingException e) {
            // If the charset is unsupported, `length` keeps its previous value.
            logger.error("length error :",e);
        }
        return xml;
    }


    //解析
    @Override
    public String parse(String msg) {
        //返回sessionID
        String clientParameter = LoginAndOutParser.parserSessionId(msg);
        return clientParameter;
    }

    @Override
    public String getConnectionURI() {
        return RequestContextUtils.getBankParameterValue("uri");
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    /**
     * The URI is read again from bank parameter `uri`, the same value that `getConnectionURI`
     * returns.
     */
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        String charSet = RequestContextUtils.getCharset();
        connectionFactory.setUri(RequestContextUtils.getBankParameterValue("uri"));
        connectionFactory.setHttpHeader("Content-Length", java.lang.Integer.toString(length));
        connectionFactory.setHttpHeader("Content-Type", "text/xml; charset=" + charSet);
    }

    //单例模式
    public static synchronized LoginAndOut getLoginAndOut() {
        if (null == loginAndOut) {
            loginAndOut = new LoginAndOut();
        }
        return loginAndOut;
    }

    /**
     * Returns the result of the base class's `doBiz`, which runs the login flow defined by this
     * class's `pack`, `parse` and config methods.
     */
    public String loginSessionId4Query() throws EBServiceException {
        return super.doBiz();
    }

    /**
     * Clears the token held by the base class.
     */
    public void setNeedNewLoginSession() {
        super.clearToken();
    }

}
