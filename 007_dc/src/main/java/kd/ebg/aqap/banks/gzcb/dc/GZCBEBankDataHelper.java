/*
 * Wraps outgoing XML in the bank's pipe-delimited header, points the connection at the configured
 * URL with byte-accurate headers, and unwraps responses. A response goes through cut, which splits
 * off the header and lets checkCommonException flag a new login on session -1 and reject session
 * errors. cut then requires header code 0000 before it returns the XML body. checkHead adds
 * parsing on top of cut and a second 0000 check on opRep/retCode. The only outside state touched
 * is the object returned by LoginAndOut.getLoginAndOut(), plus the switch read from
 * BankBusinessConfig.
 */
package kd.ebg.aqap.banks.gzcb.dc;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.loginout.LoginAndOut;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GZCBEBankDataHelper extends GZCB_DC_Constants {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(GZCBEBankDataHelper.class);

    public GZCBEBankDataHelper() {
        super();
    }


    /**
     * 将查询类型的 xml 请求报文, 加上广行的包头.
     * @param xml
     * @param sessionId
     * @param serviceId
     * @return
     */
    public static String add(String xml, String sessionId, String serviceId){
        // With the switch on, an extra "2" field sits between the service ID and the body. For
        // session S1, service G0100 and body <a/>, this gives "S1|G0100|2|#<a/>"; with the switch
        // off, it gives "S1|G0100|#<a/>".
        if (BankBusinessConfig.isUseSM()) {
            return new StringBuilder().append(sessionId)
                    .append("|")
                    .append(serviceId)
                    .append("|")
                    .append("2")
                    .append("|")
                    .append("#")
                    .append(xml)
                    .toString();
        }else {
            return new StringBuilder().append(sessionId)
                    .append("|")
                    .append(serviceId)
                    .append("|")
                    .append("#")
                    .append(xml)
                    .toString();
        }
    }

    /**
     * 广州银行返回的报文都带协议头, 需要进行截取.
     * header部分的信息, 用于判断特殊状态码: 例如: -1 等
     * @param returnXml
     * @param isPay
     * @return
     */
    public static String cut(String returnXml, boolean isPay){
        // UTF-8 has no regex metacharacters, so every literal occurrence, including one in an XML
        // declaration, is rewritten to the configured charset name, the same charset checkHead
        // passes to the parser.
        returnXml = returnXml.replaceAll("UTF-8", RequestContextUtils.getCharset());

        // The limit of 4 keeps any pipes inside the body in the last part. For example,
        // "s|0000|ok|#<x>a|b</x>" splits into s, 0000, ok and "#<x>a|b</x>".
        String[] parts = returnXml.split("\\|", 4);

        // Fewer than three pipes means there is no body field, so the whole raw response goes into
        // the error text.
        if (parts.length < 4) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("响应报文格式异常：%s。", "GZCBEBankDataHelper_9", "ebg-aqap-banks-gzcb-dc", new Object[]{}),
                            returnXml));
        }

        // This runs before the 0000 check, so a -1 session always sets the new-login flag, even
        // when the code is then rejected on the next step.
        checkCommonException(parts[0], parts[1], parts[2], isPay); // 根据不同状态码做出处理

        // Any header code other than 0000 fails here, including a -1 session whose code was not
        // 20000 and so got past checkCommonException.
        if (!"0000".equals(parts[1]))
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("登录交易出现异常, 银行返回码:%1$s,错误信息:%2$s", "GZCBEBankDataHelper_10", "ebg-aqap-banks-gzcb-dc", new Object[]{}),
                            parts[1], parts[2]));

        /**
         * 对于查询类的接口, data域中都内含一个 #
         * eg:
         * session|0000|交易成功|#<G0100>...
         */
        return parts[3].substring(1, parts[3].length());
    }

    /**
     * 设置请求地址及 HTTP 报文头
     *
     * @param msg
     * @param factory
     * @throws Exception
     */
    public static void configConnection(String msg, ConnectionFactory factory) throws Exception {
        String charset = RequestContextUtils.getCharset();
        // Content-Length must count encoded bytes, not characters. Under GBK, the charset
        // GzcbMetaDataImpl sets, each Chinese character adds 2 to this figure.
        int length = msg.getBytes(charset).length;
        // The URL is the bank parameter stored under GzcbMetaDataImpl.uri, whose configured
        // default there is /corbankexpress/httpAccess.
        factory.setUri(RequestContextUtils.getBankParameterValue(GzcbMetaDataImpl.uri));
        factory.setHttpHeader("Content-Length", Integer.toString(length));
        factory.setHttpHeader("Content-Type", "text/xml; charset=" + charset);
    }

    /**
     * 截取响应报文并校验 opRep 中的返回码, 成功时返回 opRep 节点.
     *
     * @param rspStr
     * @return
     */
    public static Element checkHead(String rspStr) {
        // isPay is false, so a session error surfaces with the rerun-the-query wording rather than
        // the payment wording.
        String xml = GZCBEBankDataHelper.cut(rspStr, false);

        Element GZCBEBankData = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
        // opRep is fetched with getChildElementNotNull, while retCode and errMsg are read as plain
        // child text.
        Element opRep = DomHelper.getChildElementNotNull(GZCBEBankData, "opRep");

        String retCode = DomHelper.getChildText(opRep, "retCode");
        String errMsg = DomHelper.getChildText(opRep, "errMsg");
        //非批量文件的查询类报文
        if (!"0000".equals(retCode)) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("查询失败, 银行返回码:%1$s,错误信息:%2$s", "GZCBEBankDataHelper_11", "ebg-aqap-banks-gzcb-dc", new Object[]{}),
                            retCode, errMsg));
        }
        // Callers read their result fields from this element rather than from the document root.
        return opRep;
    }

    /**
     * 根据不同情况，根据错误状态码做出不同的处理。
     * @param sessionId : session号。
     * @param errorCode : 错误码。
     * @param errorMsg  : 错误信息
     * @param isPayBiz  : 是否支付业务
     */
    private static void checkCommonException(String sessionId, String errorCode, String errorMsg, boolean isPayBiz) {
        /**
         * session号返回-1表示session失效，重新登录获得session。
         * 某些情况下，如网络不稳定，支付类的业务不要自动重发。
         * 对于非支付类的业务，只需要重新执行一次即可。
         */
        if ("-1".equals(sessionId)) {
            logger.info("当前返回sessionId = -1, 设置下一次业务重新登录获得Session.");
            // The flag is set before any throw, so the next business call logs in again whether
            // this call then fails or goes on normally.
            LoginAndOut.getLoginAndOut().setNeedNewLoginSession();// 需要重新登录标志

            // Only code 20000 throws here. For any other code the method returns, and cut's own
            // 0000 check decides the outcome.
            if ("20000".equals(errorCode)) {
                // indexOf is case-sensitive, so only a message containing lower-case "session"
                // gets the session wording. Any other 20000 message is reported with its raw code
                // and text.
                if (-1 != errorMsg.indexOf("session")) {
                    String msg = "";
                    // The payment wording asks the user to confirm the payment result with the
                    // bank before acting, while the query wording asks them to run the query
                    // again.
                    if (isPayBiz) {
                        msg = ResManager.loadKDString("银行返回会话异常.请和银行确认当前支付操作在银行端的处理结果,确认后再进行相应处理.", "GZCBEBankDataHelper_5", "ebg-aqap-banks-gzcb-dc", new Object[0]);
                    } else {
                        msg = ResManager.loadKDString("银行会话异常，请重新执行查询操作。", "GZCBEBankDataHelper_6", "ebg-aqap-banks-gzcb-dc", new Object[0]);
                    }
                    logger.info(msg);
                    throw EBExceiptionUtil.serviceException(msg);
                } else {
                    throw EBExceiptionUtil.serviceException(
                            String.format(
                                    ResManager.loadKDString("银行返回异常型响应, 银行返回码(errorCode):%1$s,错误信息(errorMsg):%2$s", "GZCBEBankDataHelper_13", "ebg-aqap-banks-gzcb-dc", new Object[]{}),
                                    errorCode, errorMsg));
                }
            }
        }
    }

}
