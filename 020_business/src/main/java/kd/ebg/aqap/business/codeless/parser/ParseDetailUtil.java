/*
 * Turns a bank's detail response, shaped by the low-code configuration, into DetailInfo records.
 * parseDetail first checks the outer status through ParserUtil.getOuterResultError and goes on
 * only when it is "MIDDLE". getInnerResult then reads the repeated rows and runs reloadData,
 * dealJsonMap, dealCurrency and dealCD on each row, all writing into the same DetailInfo. Field
 * mappings come from CodeLessUtil, and the currency and debit/credit strategies come from the
 * CodeLess held by the current EBContext, which must be present before parsing. The order matters:
 * dealCurrency sees the currency that reloadData set, and dealCD can overwrite the debit and
 * credit amounts that reloadData set.
 */
package kd.ebg.aqap.business.codeless.parser;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ParseDetailUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseDetailUtil.class);

    /**
     * An empty outer result has already thrown inside getOuterResultError, so any other
     * non-"MIDDLE" status reaches the exception below with that status in its message.
     */
    public static List<DetailInfo> parseDetail(BankDetailRequest request, String rspStr) throws Exception {
        String outResult = ParserUtil.getOuterResultError(rspStr, "DETAIL");
        if ("MIDDLE".equals(outResult)) {
            return getInnerResult(request, rspStr);
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的交易状态：%s", "ParseDetailUtil_0", "ebg-aqap-business", new Object[0]), outResult));
    }

    /**
     * Returns an empty list when the response has no rows, so the configuration checks in
     * dealJsonMap, dealCurrency and dealCD never run in that case. Otherwise a single failing row,
     * such as a bad number or a missing mandatory field, throws and no detail list is returned for
     * the batch.
     */
    public static List<DetailInfo> getInnerResult(BankDetailRequest request, String rspStr) throws Exception {
        logger.info("低代码平台批量解析开始");
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        List<DetailInfo> details = new ArrayList<>(1);
        if (eachData == null || eachData.size() == 0) {
            return details;
        }
        // Maps each DetailInfo field name to the key that holds it in a row. It is fetched once
        // and reused for every row.
        Map<String, String> map = CodeLessUtil.getNeedParam();
        for (Map objectMap : eachData) {
            DetailInfo detail =new DetailInfo();
            reloadData(detail, objectMap, map);
            dealJsonMap(detail, objectMap);
            dealCurrency(request, detail);
            dealCD(detail, objectMap);
            details.add(detail);
        }
        return details;
    }

    /**
     * Only the mapped names handled below have any effect, and other configured keys are ignored.
     * Row values are cast to String, and numeric text goes straight into BigDecimal, so a
     * non-numeric amount throws NumberFormatException. Text fields are copied as they are,
     * including null, and the same instance that was passed in is returned.
     */
    private static DetailInfo reloadData(DetailInfo detailInfo, Map rowData, Map fieldMap) {
        Set<String> keys = fieldMap.keySet();
        keys.stream().forEach(key -> {
            if ("debitAmount".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("debitAmount"));
                if (StringUtils.isEmpty(value)) {
                    // An empty or absent debit amount becomes 0 rather than null, and the same
                    // holds for credit. Balance and transfer charge below are instead left unset
                    // when empty.
                    detailInfo.setDebitAmount(new BigDecimal("0"));
                } else {
                    detailInfo.setDebitAmount(new BigDecimal(value));
                }
            } else if ("creditAmount".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("creditAmount"));
                if (StringUtils.isEmpty(value)) {
                    detailInfo.setCreditAmount(new BigDecimal("0"));
                } else {
                    detailInfo.setCreditAmount(new BigDecimal(value));
                }
            } else if ("accNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("accNo"));
                detailInfo.setAccNo(value);
            } else if ("bankName".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("bankName"));
                detailInfo.setBankName(value);
            } else if ("currency".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("currency"));
                detailInfo.setCurrency(value);
            } else if ("oppAccNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("oppAccNo"));
                detailInfo.setOppAccNo(value);
            } else if ("oppBankName".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("oppBankName"));
                detailInfo.setOppBankName(value);
            } else if ("oppAccName".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("oppAccName"));
                detailInfo.setOppAccName(value);
            } else if ("balance".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("balance"));
                if (!StringUtils.isEmpty(value)) {
                    detailInfo.setBalance(new BigDecimal(value));
                }
            } else if ("transDate".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("transDate"));
                if (!StringUtils.isEmpty(value)) {
                    //算法需要，8位的字符串，所以会做以下处理
                    value = value.replaceAll("-", "");
                    // BASIC_ISO_DATE accepts only yyyyMMdd, so "2024-01-05" becomes "20240105" and
                    // parses. A value that still carries a time part after the dashes are removed
                    // throws DateTimeParseException.
                    DateTimeFormatter formatter = DateTimeFormatter.BASIC_ISO_DATE;
                    detailInfo.setTransDate(LocalDate.parse(value, formatter));
                }
            } else if ("detailDateTime".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("detailDateTime"));
                if (!StringUtils.isEmpty(value)) {
                    // Dashes, spaces and colons are removed, so a value such as "2024-01-05 10:20:30"
                    // matches yyyyMMddHHmmss.
                    value = value.replaceAll("[-: ]", "");
                    // Other separators such as "/", or fractional seconds, are not stripped and
                    // make the parse throw.
                    detailInfo.setTransTime(LocalDateTime.parse(value, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                }
            } else if ("bankDetailNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("bankDetailNo"));
                detailInfo.setBankDetailNo(value);
            } else if ("bizRefNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("bizRefNo"));
                detailInfo.setBizRefNo(value);
            } else if ("agentAccNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("agentAccNo"));
                detailInfo.setAgentAccNo(value);
            } else if ("agentAccName".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("agentAccName"));
                detailInfo.setAgentAccName(value);
            } else if ("agentAccBankName".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("agentAccBankName"));
                detailInfo.setAgentAccBankName(value);
            } else if ("vouhNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("vouhNo"));
                detailInfo.setVouhNo(value);
            } else if ("payBankDetailSeqID".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("payBankDetailSeqID"));
                detailInfo.setPayBankDetailSeqID(value);
            } else if ("receiptNo".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("receiptNo"));
                detailInfo.setReceiptNo(value);
            } else if ("transferCharge".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("transferCharge"));
                if (!StringUtils.isEmpty(value)) {
                    detailInfo.setTransferCharge(new BigDecimal(value));
                }
            } else if ("extraAccNo".equals(key)){
                String value = (String) rowData.get(fieldMap.get("extraAccNo"));
                detailInfo.setExtraAccNo(value);
            } else if ("frmcod".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("frmcod"));
                detailInfo.setFrmcod(value);
            } else if ("kdFlag".equals(key)) {
                String value = (String) rowData.get(fieldMap.get("kdFlag"));
                detailInfo.setKdFlag(value);
            }
        });

        return detailInfo;
    }

    /**
     * curSetter "1" keeps the row currency. "2" always replaces it with the request's bank
     * currency, and "3" uses the bank currency only when the row gave none. "4" requires a row
     * currency and throws without one. Any other value, including null, leaves the currency
     * untouched.
     */
    public static void dealCurrency(BankDetailRequest request, DetailInfo detailInfo) {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        String curSet = codeLess.getCurSetter();
        if ("1".equals(curSet)) {
            return;
        } else if ("2".equals(curSet)) {
            detailInfo.setCurrency(request.getBankCurrency());
        } else if ("3".equals(curSet)) {
            if (StringUtils.isEmpty(detailInfo.getCurrency())) {
                detailInfo.setCurrency(request.getBankCurrency());
            }
        } else if ("4".equals(curSet)) {
            if (StringUtils.isEmpty(detailInfo.getCurrency())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请检查低代码是否配置币别字段或银行返回币别为空", "ParseDetailUtil_1", "ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * Each configured backup field name is looked up directly as a row key, without going through
     * the field map. Its raw value is stored in a JSON object, which is then saved as a string on
     * the detail. An empty configuration throws even when every other field mapped fine.
     */
    public static void dealJsonMap(DetailInfo detailInfo, Map rowData) {
        List<String> list = CodeLessUtil.getJsonMapParam();
        if (CollectionUtil.isEmpty(list)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("备用域字段为空", "ParseDetailUtil_2", "ebg-aqap-business", new Object[0]));
        }
        JSONObject object = new JSONObject();
        for (String jsonNo : list) {
            object.put(jsonNo, rowData.get(jsonNo));
        }
        detailInfo.setJsonMap(object.toJSONString());
    }


    /**
     * With cdSetter "1", the row's flag value is compared with the configured credit and debit
     * type strings. For example, amount "-12.50" with the credit flag gives credit 12.50 and debit
     * 0.00. A flag that matches neither leaves the amounts from reloadData. Setters "3" and "4"
     * decide by sign instead. Any other setter leaves the amounts as reloadData set them.
     */
    public static void dealCD(DetailInfo detailInfo, Map rowData) {
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        String cdSet = codeLess.getCdSetter();
        if ("1".equals(cdSet)) {
            //如果取借贷标识
            String name = CodeLessUtil.getParam("amount");
            if (StringUtils.isEmpty(name)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("借贷金额处理策略为金额正负，影响字段类型为金额的值为空或者未设置", "ParseDetailUtil_3", "ebg-aqap-business", new Object[0]));
            }
            String amount = (String) rowData.get(name);
            if (StringUtils.isEmpty(amount)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("借贷金额处理策略为金额正负，影响字段类型为金额的值为空或者未设置", "ParseDetailUtil_3", "ebg-aqap-business", new Object[0]));
            }
            BigDecimal result = new BigDecimal(amount);
            String cdType = CodeLessUtil.getParam("cd_flag");
            if (StringUtils.isEmpty(cdType)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("借贷金额处理策略为按借贷标识处理，影响字段类型为借贷标识的值为空或者未设置", "ParseDetailUtil_4", "ebg-aqap-business", new Object[0]));
            }
            String type = (String) rowData.get(cdType);
            if (StringUtils.isEmpty(type)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("借贷金额处理策略为按借贷标识处理，影响字段类型为借贷标识的值为空或者未设置", "ParseDetailUtil_4", "ebg-aqap-business", new Object[0]));
            }
            // The credit type is checked first, so if both configured types are the same text, the
            // row is treated as credit. Either way the absolute value is stored, so a negative
            // amount never makes a negative credit or debit.
            if (type.equals(codeLess.getCreditType().trim())) {//贷
                detailInfo.setCreditAmount(result.abs());
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            } else if (type.equals(codeLess.getDebitType().trim())) {//借
                detailInfo.setDebitAmount(result.abs());
                detailInfo.setCreditAmount(new BigDecimal("0.00"));
            }
        } else if ("3".equals(cdSet) || "4".equals(cdSet)) {//如果取金额符号
            String name = CodeLessUtil.getParam("amount");
            if (StringUtils.isEmpty(name)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("借贷金额处理策略为金额正负，影响字段类型为金额的值为空或者未设置", "ParseDetailUtil_3", "ebg-aqap-business", new Object[0]));

            }
            String amount = (String) rowData.get(name);
            if (StringUtils.isEmpty(amount)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("借贷金额处理策略为金额正负，影响字段类型为金额的值为空或者未设置", "ParseDetailUtil_3", "ebg-aqap-business", new Object[0]));

            }
            BigDecimal result = new BigDecimal(amount);
            // Zero counts as non-negative. For example, with setter "3", "-8" gives credit 8 and
            // debit 0.00, while "8" gives debit 8. Setter "4" reverses this, so "-8" gives debit
            // 8.
            if (result.compareTo(BigDecimal.ZERO)<0) {//金额为负
                if ("3".equals(cdSet)){
                    detailInfo.setCreditAmount(result.abs());
                    detailInfo.setDebitAmount(new BigDecimal("0.00"));
                }else {
                    detailInfo.setDebitAmount(result.abs());
                    detailInfo.setCreditAmount(new BigDecimal("0.00"));
                }

            } else {//金额为非负
                if ("3".equals(cdSet)){
                    detailInfo.setDebitAmount(result.abs());
                    detailInfo.setCreditAmount(new BigDecimal("0.00"));
                }else {
                    detailInfo.setCreditAmount(result.abs());
                    detailInfo.setDebitAmount(new BigDecimal("0.00"));
                }
            }
        }
    }

}
