/*
 * Builds the signed sign-on request. A `GZCBEBankData` root holds `opReq` with a serial number, a
 * request time and the user ID plus the MD5 of the password. A sibling `signInfo` holds a
 * signature over those four values joined by `|`. The XML is written on one line in the request
 * charset and passed through `GZCBEBankDataHelper.add` before being returned.
 */
package kd.ebg.aqap.banks.gzcb.dc.loginout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzcb.dc.GZCBEBankDataHelper;
import kd.ebg.aqap.banks.gzcb.dc.GZCB_DC_Constants;
import kd.ebg.aqap.banks.gzcb.dc.helper.DomHelper;
import kd.ebg.aqap.banks.gzcb.dc.sign.SignService;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class LoginAndOutPacker extends GZCB_DC_Constants {


    public static String packLoginMsg() {
        // 创建根节点
        Element root = new Element("GZCBEBankData");
        // 创建子节点 opReq
        Element opReq = JDomUtils.addChild(root, "opReq");
        // 给 opReq 节点添加子节点并赋值
        String serialNo = Sequence.genSequence();
        // The same serial number and time string go into both the XML and the signed text, so they
        // must be made once and reused.
        JDomUtils.addChild(opReq, "serialNo", serialNo);
        String reqTime = DateUtil.formatDateTime(new Date());
        JDomUtils.addChild(opReq, "reqTime", reqTime);
        Element ReqParam = JDomUtils.addChild(opReq, "ReqParam");
        // 给 ReqParam 节点添加子节点并赋值
        String userID = RequestContextUtils.getBankParameterValue("userID");
        JDomUtils.addChild(ReqParam, "userID", userID);
        String userPWD = RequestContextUtils.getBankParameterValue("userPWD");
        // 密码改为MD5
        userPWD = getMD5(userPWD);
        // `getMD5` returns null only when the configured password is empty.
        if (userPWD == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取userPWD发生空指针异常。",
                    "LoginAndOutPacker_0", "ebg-aqap-banks-gzcb-dc", new Object[0]));
        }
        // `getMD5` gives uppercase hex; it is lowercased before being used in both the element and
        // the signed text, so the two match, for example `AB01` becomes `ab01`.
        userPWD = userPWD.toLowerCase();
        JDomUtils.addChild(ReqParam, "userPWD", userPWD);

        // 签名原文: 四个字段以"|"分隔并以"|"结尾
        String service = serialNo + "|" + reqTime + "|" + userID + "|" + userPWD + "|";

        Element signInfo = JDomUtils.addChild(root, "signInfo");
        SignService si = new SignService();
        String signed_data = si.sign(service);
        JDomUtils.addChild(signInfo, "signed_data", signed_data);

        Document document = new Document(root);
        // The document is written on one line with no indent, in the request charset.
        String data = DomHelper.doc2StringPlain(document, RequestContextUtils.getCharset());

        String report = GZCBEBankDataHelper.add(data, "-1", "srv001_signOn");
        return report;
    }


    /**
     * Returns 32 uppercase hex chars, two per digest byte, or null for an empty or null key.
     */
    private static String getMD5(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        //使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        assert md5 != null;
        // `getBytes()` without a charset uses the JVM's default charset, so a non-ASCII password
        // hashes differently under different defaults.
        md5.update(key.getBytes());
        //MD5存储的是byte[]
        byte[] bytes = md5.digest();
        //获取每一个字节存放16进制数
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // `%02X` prints a byte as unsigned, for example -1 as `FF`, and pads small values, for
            // example 5 as `05`.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

}
