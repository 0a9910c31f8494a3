/*
 * Reads the response-code node of a low-code response and maps it to a result string for a given
 * application through ParseUtil.getResult. getOuterResultError throws when that result is empty,
 * while getOuterResult returns it unchecked and leaves empty results to the caller.
 */
package kd.ebg.aqap.business.codeless.parser;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ParserUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserUtil.class);


    public static String getOuterResultError(String rspStr, String app) throws Exception {
        logger.info("低代码框架开始进行数据解析：");
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        // The raw code and message are logged before mapping, so a failed mapping can be traced
        // back to what the bank sent.
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());

        String outResult = ParseUtil.getResult(responseCode, null, null, app);
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空");
            // outResult is empty at this point, so the third placeholder adds nothing beyond the
            // code and message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParserUtil_0", "ebg-aqap-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        return outResult;
    }

    public static String getOuterResult(String rspStr, String app) throws Exception {
        logger.info("低代码框架开始进行数据解析：");
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());

        String outResult = ParseUtil.getResult(responseCode, null, null, app);
        return outResult;
    }
}
