/*
 * Signs a text through a signing service. sign stores the text in originData and calls doBiz from
 * the base class. pack reads originData to build a msg request with message id 1005 holding the
 * text and its byte length, and parse pulls signed_data out of the reply text. The message version
 * is 2 when the SM configuration is on and 1 otherwise. originData is instance state set by sign,
 * so one instance works on one text at a time.
 */
package kd.ebg.aqap.banks.gzcb.dc.sign;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.helper.EncodingUtil;
import kd.ebg.aqap.business.sign.AbstractSignImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SignService extends AbstractSignImpl {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(SignService.class);
    /**
     * Set by sign and read by packSM and packRSA; it is null until sign has run.
     */
    private String originData;

    @Override
    public String pack() {
        if (BankBusinessConfig.isUseSM()) {
            return packSM();
        }
        return packRSA();
    }

    private String packSM() {
        // Identical to packRSA except for version 2. origin_data_len is the byte count of
        // originData in the request charset; for example, "ab|" in a single-byte charset gives 3.
        return "<?xml version=\"1.0\" encoding=\"" + RequestContextUtils.getCharset() + "\" ?>\n" +
                "<msg>\n" +
                "<msg_head>\n" +
                "<msg_type>0</msg_type>\n" +
                "<msg_id>1005</msg_id>\n" +
                "<msg_sn>0</msg_sn>\n" +
                "<version>2</version>\n" +
                "</msg_head>\n" +
                "<msg_body>\n" +
                "<origin_data_len>" + EncodingUtil.encode(originData, RequestContextUtils.getCharset()).length + "</origin_data_len>\n" +
                "<origin_data>" + originData + "</origin_data>\n" +
                "</msg_body>\n" +
                "</msg>";
    }

    private String packRSA() {
        return "<?xml version=\"1.0\" encoding=\"" + RequestContextUtils.getCharset() + "\" ?>\n" +
                "<msg>\n" +
                "<msg_head>\n" +
                "<msg_type>0</msg_type>\n" +
                "<msg_id>1005</msg_id>\n" +
                "<msg_sn>0</msg_sn>\n" +
                "<version>1</version>\n" +
                "</msg_head>\n" +
                "<msg_body>\n" +
                "<origin_data_len>" + EncodingUtil.encode(originData, RequestContextUtils.getCharset()).length + "</origin_data_len>\n" +
                "<origin_data>" + originData + "</origin_data>\n" +
                "</msg_body>\n" +
                "</msg>";
    }

    @Override
    public String parse(String rspStr) {
        return getSignedData(rspStr);
    }

    @Override
    public String getConnectionURI() {
        return null;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        return null;
    }

    public String sign(String msg) {
        // Stored before doBiz runs, since the packing methods read it rather than taking a
        // parameter.
        originData = msg;
        log.info("---------签名开始----------");

        String signedData = doBiz();

        log.info("---------签名完成----------");
        return signedData;
    }

    private String getSignedData(String sidnedContent) {
        log.info(ResManager.loadKDString("准备解析返回的节点<signed_data>数据。", "SignService_0", "ebg-aqap-banks-gzcb-dc", new Object[0]));
        // A reply without an XML declaration gets one prepended, together with an opening msg tag,
        // so the text can be parsed under a msg root.
        if (!sidnedContent.startsWith("<?xml")) {
            String add = "<?xml version=\"1.0\" encoding=\"" + RequestContextUtils.getCharset() + "\"?><msg>";
            log.info(String.format(ResManager.loadKDString("返回数据未包含<?xml 头指令,银企补充数据:%s", "SignService_4", "ebg-aqap-banks-gzcb-dc", new Object[0]), add));
            sidnedContent = add + sidnedContent;
        }

        //将声明的UTF-8编码替换为实际使用的字符集
        sidnedContent = sidnedContent.replaceAll("UTF-8", RequestContextUtils.getCharset());
        Element msg = JDomUtils.string2Root(sidnedContent, RequestContextUtils.getCharset());
        Element msgBody = DomHelper.getChildElementNotNull(msg, "msg_body");
        String errorNo = DomHelper.getChildText(msgBody, "error_no");
        // Any error_no element, whatever its value, means signing failed and stops before
        // signed_data is read.
        if (null != errorNo) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名失败, 签名返回错误号<error_no>:%s", "SignService_5", "ebg-aqap-banks-gzcb-dc", new Object[0]), errorNo));
        }
        String signedData = DomHelper.getChildTextNotNull(msgBody, "signed_data");
        if (signedData != null) {
            return signedData;
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败,返回数据中节点<signed_data>不存在", "SignService_3", "ebg-aqap-banks-gzcb-dc", new Object[0]));
        }
    }
}
