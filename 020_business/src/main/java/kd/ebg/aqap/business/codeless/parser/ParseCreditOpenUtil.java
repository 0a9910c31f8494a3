/*
 * Parses a bank's low-code response to a letter-of-credit opening request and records the outcome
 * on each OpenCreditDetail. The outer response code is resolved first. Outer results other than
 * MIDDLE either set one payment state on every detail or throw. MIDDLE defers to the inner result,
 * which is applied to the whole list at once, or per detail when batch parsing is enabled for a
 * multi-record batch. Bank-returned fields are written onto the details in place, and each method
 * that returns a list returns the list it was given.
 */
package kd.ebg.aqap.business.codeless.parser;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.EBGCreditUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.PackerUtil.ResponseCode;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParserToMapUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ParseCreditOpenUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseCreditOpenUtil.class);

    /**
     * Entry point. It maps the outer code to a result string and branches on it; every
     * non-throwing branch returns the caller's list.
     */
    public static List<OpenCreditDetail> parseCreditOpen(List<OpenCreditDetail> openCreditDetails,
                                                                       String rspStr) throws Exception {
        logger.info("低代码框架开始进行数据解析：");

        //解析外层响应码
        ResponseCode responseCode = CodeLessUtil.getResponseCodeNode(rspStr);
        logger.info("低代码框架交互响应码解析完毕，" + responseCode.getCode() + "," + responseCode.getMsg());
        // Inner codes are passed as null, so only the outer response code decides this result,
        // under the CREDIT mapping.
        String outResult = ParseUtil.getResult(responseCode, null, null, "CREDIT");
        //外层响应处理结果为空,数据结果为未知
        if (StringUtils.isEmpty(outResult)) {
            logger.info("外层响应处理结果为空");
            // Code and message are set blank here, although the response code was read, and no
            // bank fields are backfilled.
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.UNKNOWN, "", "");
            return openCreditDetails;
        }
        //外层交互结果为交易成功
        if ("SUCCESS".equals(outResult)) {
            logger.info("外层响应处理结果为交易成功");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.SUCCESS, responseCode.getCode(), responseCode.getMsg());
        }
        //外层交互结果为交易失败
        else if ("FAIL".equals(outResult)) {
            logger.info("外层响应处理结果为交易失败");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
        }
        //外层交互结果为交易未明
        else if ("UNKNOWN".equals(outResult)) {
            logger.info("外层响应处理结果为交易未知");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
        }
        //外层交互结果为异常，这时候需要立即中断进程，抛出异常
        else if ("ERROR".equals(outResult)) {
            logger.info("外层响应处理结果为异常");
            // Throws without setting any state, so the details keep whatever state they had before
            // the call.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParseCreditOpenUtil_0", "ebg-aqap-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        }
        //外层交互结果为交易处理中，从响应中回填数据
        else if ("SUBMITED".equals(outResult)) {
            logger.info("外层响应处理结果为交易处理中");
            // Of the outer branches, only SUBMITED backfills bank reference fields; SUCCESS, FAIL
            // and UNKNOWN set the state alone.
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.SUBMITED, responseCode.getCode(), responseCode.getMsg());
            for (OpenCreditDetail detail : openCreditDetails) {
                reloadData(detail, rspStr);
            }
        }
        //该状态需要解析内层
        else if ("MIDDLE".equals(outResult)) {
            // Returns straight away, so the outer code plays no further part in the state.
            return getInnerResult(openCreditDetails, rspStr);
        }
        //状态非法
        else {
            // The message joins outResult and the code with no separator between them, so SUBMIT
            // plus code 99 reads as SUBMIT99.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("开证错误的交易状态：%s", "ParseCreditOpenUtil_1", "ebg-aqap-business", new Object[0]), outResult + responseCode.getCode() + "," + responseCode.getMsg()));
        }
        return openCreditDetails;
    }


    /**
     * Fills bank fields from the raw response using the configured path for each key. Every detail
     * gets the same values, since nothing here depends on the detail. Only five keys are
     * recognised; other configured keys are ignored, and a field whose key is not configured is
     * left unchanged.
     */
    private static OpenCreditDetail reloadData(OpenCreditDetail detail, String rspStr) {
        Map<String, String> needParam = CodeLessUtil.getNeedParamPath();
        Set<String> keys = needParam.keySet();
        keys.stream().forEach(key -> {
            if ("bankRefDate".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("bankRefDate"));
                detail.setBankRefDate(value);
            } else if ("bankRefKey".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("bankRefKey"));
                detail.setBankRefKey(value);
            } else if ("reserved1".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("reserved1"));
                detail.setReserved1(value);
            } else if ("reserved2".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("reserved2"));
                detail.setReserved2(value);
            } else if ("creditNo".equals(key)) {
                String value = ParseUtil.getValue(rspStr, needParam.get("creditNo"));
                detail.setCreditNo(value);
            }
        });
        return detail;
    }
    private static List<OpenCreditDetail> getInnerResult(List<OpenCreditDetail> details, String rspStr) throws Exception {
        // Needs a non-empty list, because get(0) fails on an empty one. Only the first detail's
        // batch count is checked. For example, count 3 with batch parsing on goes to dealBatch,
        // while count 1 always goes to dealSingle.
        if (details.get(0).getBankBatchCount() != 1 && ParseUtil.isBatchParser()) {
            logger.info("批量交易逐笔处理交易结果");
            return dealBatch(details, rspStr);
        } else {
            logger.info("单笔交易处理交易结果");
            return dealSingle(details, rspStr);
        }
    }

    private static List<OpenCreditDetail> dealSingle(List<OpenCreditDetail> openCreditDetails, String rspStr) throws Exception {

        // Reads one inner response code for the whole response. Its result string drives the state
        // of every detail.
        ResponseCode responseCode = ParseUtil.getInnerCode(rspStr, "CREDIT");
        String outResult = responseCode.getResult();
        //内层响应处理结果为空,置为数据结果未知
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知");
            // Returns before the backfill loop, so an empty inner result leaves the bank fields
            // untouched.
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            return openCreditDetails;
        }
        //内层交互结果不为空，同一结果赋给所有明细
        for (OpenCreditDetail notePayableInfo : openCreditDetails) {
            reloadData(notePayableInfo, rspStr);
        }
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.SUCCESS, responseCode.getCode(), responseCode.getMsg());
        } else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中");
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.SUBMITED, responseCode.getCode(), responseCode.getMsg());
        } else if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常");
            // Unlike the outer ERROR branch, the details are marked UNKNOWN before the exception
            // is thrown.
            EBGCreditUtils.setPaymentState(openCreditDetails, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParseCreditOpenUtil_0", "ebg-aqap-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else {
            logger.error("错误的交易状态：" + outResult);
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("错误的交易状态：%s", "ParseCreditOpenUtil_2", "ebg-aqap-business", new Object[0]), outResult));
        }
        return openCreditDetails;

    }

    /**
     * Each detail is turned into a string map of its own fields and compared with each repeater
     * record under the configured match parameters. The first matching record supplies that
     * detail's inner code, message, state and bank fields.
     */
    private static List<OpenCreditDetail> dealBatch(List<OpenCreditDetail> details, String rspStr) throws Exception {
        logger.info("低代码平台批量解析开始");
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        Map<String, String> map = CodeLessUtil.getNeedParam();
        Map<String, String> mapMatch = CodeLessUtil.getMatchParam();
        for (OpenCreditDetail detail : details) {
            Boolean isMatch = false;
            // getDeclaredFields covers only the detail's runtime class, so fields inherited from a
            // superclass take no part in matching.
            Field[] fields = detail.getClass().getDeclaredFields();
            // Date fields are formatted as yyyyMMdd, so matched record values must use the same
            // form.
            Map<String, String> result = ParserToMapUtil.getCommonMap(fields, "yyyyMMdd", detail);
            for (Map<String, Object> each : eachData) {
                //按匹配参数查找该明细对应的返回数据
                if (!ParseUtil.judgeMatch(mapMatch, each, result)) {
                    continue;
                }
                // The config maps logical names such as inner_code to the keys actually used in
                // each record.
                String inner_code = (String) each.get(map.get("inner_code"));
                String inner_code2 = (String) each.get(map.get("inner_code2"));
                String msg = (String) each.get(map.get("inner_msg"));
                //获取该条数据的内层状态
                ResponseCode responseCode = new ResponseCode();
                // A second code is appended to the first. For example, inner_code 0 with
                // inner_code2 01 is stored as code 001.
                if (inner_code2 != null) {
                    responseCode.setCode(inner_code + inner_code2);
                } else {
                    responseCode.setCode(inner_code);
                }
                responseCode.setMsg(msg);
                // The raw inner codes decide the result here; no outer response code is used.
                String outResult = ParseUtil.getResult(null, inner_code, inner_code2, "CREDIT");
                //按逐笔获取的状态设置交易结果
                dealSingleResult(detail, outResult, responseCode);
                reloadData(detail, each, map);
                isMatch = true;
                // Stops at the first match, so any further records matching the same detail are
                // ignored.
                break;
            }
            if (!isMatch) {
                // A detail with no matching record becomes UNKNOWN with a blank code and a message
                // asking for manual confirmation.
                EBGCreditUtils.setPaymentState(detail, PaymentState.UNKNOWN, "", ResManager.loadKDString("无法匹配该数据，请人工确认交易结果", "ParseCreditOpenUtil_3", "ebg-aqap-business", new Object[0]));
            }
        }
        return details;
    }

    /**
     * Maps one detail's inner result to its payment state, using the same rules dealSingle applies
     * to a whole list.
     */
    private static void dealSingleResult(OpenCreditDetail detail, String outResult, ResponseCode responseCode) throws Exception {
        //内层响应处理结果为空,置为数据结果未知
        if (StringUtils.isEmpty(outResult)) {
            logger.info("内层响应处理结果为空，置为交易结果未知"+detail.getBankDetailSeqId());
            EBGCreditUtils.setPaymentState(detail, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            return;
        }
        //内层交互结果不为空
        if ("SUCCESS".equals(outResult)) {
            logger.info("内层响应处理结果为交易成功,"+detail.getBankDetailSeqId());
            EBGCreditUtils.setPaymentState(detail, PaymentState.SUCCESS, responseCode.getCode(), responseCode.getMsg());
            return;
        } else if ("FAIL".equals(outResult)) {
            logger.info("内层响应处理结果为交易失败,"+detail.getBankDetailSeqId());
            EBGCreditUtils.setPaymentState(detail, PaymentState.FAIL, responseCode.getCode(), responseCode.getMsg());
        } else if ("UNKNOWN".equals(outResult)) {
            logger.info("内层响应处理结果为交易未知,"+detail.getBankDetailSeqId());
            EBGCreditUtils.setPaymentState(detail, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            return;
        } else if ("SUBMITED".equals(outResult)) {
            logger.info("内层响应处理结果为交易处理中,"+detail.getBankDetailSeqId());
            EBGCreditUtils.setPaymentState(detail, PaymentState.SUBMITED, responseCode.getCode(), responseCode.getMsg());
            return;
        } else if ("ERROR".equals(outResult)) {
            logger.info("内层响应处理结果为异常,"+detail.getBankDetailSeqId());
            // Marking the detail UNKNOWN before throwing leaves a state on it. The exception still
            // aborts the rest of the batch loop.
            EBGCreditUtils.setPaymentState(detail, PaymentState.UNKNOWN, responseCode.getCode(), responseCode.getMsg());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("交互响应码异常%1$s %2$s %3$s", "ParseCreditOpenUtil_0", "ebg-aqap-business", new Object[0]), responseCode.getCode(), responseCode.getMsg(), outResult));
        } else {
            logger.error("错误的交易状态：" + outResult);
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("错误的交易状态：%s", "ParseCreditOpenUtil_2", "ebg-aqap-business", new Object[0]), outResult));
        }
    }

    /**
     * The reflect map links detail field names to record keys and decides which of the seven
     * handled fields are filled. Values are cast to String, so a record value of another type
     * fails the cast.
     */
    private static OpenCreditDetail reloadData(OpenCreditDetail detail, Map eachData, Map reflect) {
        Set<String> keys = reflect.keySet();
        //按配置的字段映射从逐笔数据回填明细
        keys.stream().forEach(key -> {
            if ("bankRefDate".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefDate"));
                if (StringUtils.isNotEmpty(value)){
                    // Strips hyphens so a yyyy-MM-dd value becomes yyyyMMdd, matching the format
                    // used for matching.
                    value = value.replaceAll("-", "");
                }
                detail.setBankRefDate(value);
            } else if ("bankRefKey".equals(key)) {
                String value = (String) eachData.get(reflect.get("bankRefKey"));
                detail.setBankRefKey(value);
            } else if ("creditNo".equals(key)) {
                String value = (String) eachData.get(reflect.get("creditNo"));
                detail.setCreditNo(value);
            } else if ("busAmt".equals(key)) {
                String value = (String) eachData.get(reflect.get("busAmt"));
                // An empty or missing amount leaves busAmt as it was, while the other fields are
                // overwritten with null when the record lacks their key. A non-numeric amount
                // makes the BigDecimal constructor throw.
                if (StringUtils.isNotEmpty(value)) {
                    detail.setBusAmt(new BigDecimal(value));
                }
            } else if ("busCurrency".equals(key)) {
                String value = (String) eachData.get(reflect.get("busCurrency"));
                detail.setBusCurrency(value);
            } else if ("refusePoint".equals(key)) {
                String value = (String) eachData.get(reflect.get("refusePoint"));
                detail.setRefusePoint(value);
            } else if ("charFeeInfo".equals(key)) {
                String value = (String) eachData.get(reflect.get("charFeeInfo"));
                detail.setCharFeeInfo(value);
            }
        });
        return detail;
    }

}
