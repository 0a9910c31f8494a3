/*
 * Turns a bank response to a credit query into a list of Credit records. parseCreditQuery accepts
 * only a MIDDLE outer status from ParserUtil and otherwise throws a service exception;
 * getInnerResult then splits the response into rows, reads the field mapping once from
 * CodeLessUtil.getNeedParam, and fills a new Credit per row through reloadData. The mapping pairs
 * Credit field names with response column names, and reloadData reads each row under those names.
 * It recognizes a wider set of fields than the received-credit parser, and entries for fields it
 * does not know are ignored.
 */
package kd.ebg.aqap.business.codeless.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.common.entity.biz.credit.Credit;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Holds only static methods and no per-call state apart from the shared logger.
 */
public class ParseCreditUtil {
    /**
     * Shared by every call; getInnerResult logs one info line each time it starts.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseCreditUtil.class);

    /**
     * The entry point that checks the outer status before any rows are parsed. It returns the
     * parsed list or throws, and never returns null.
     */
    public static List<Credit> parseCreditQuery(BankQueryCreditDetailRequest request, String rspStr) throws Exception {
        // The returned status string is the only thing the branch below looks at; "CREDIT" is the
        // tag this parser passes to the check.
        String outResult = ParserUtil.getOuterResultError(rspStr, "CREDIT");
        // Equals on the constant keeps a null status out of a NullPointerException; null is
        // rejected by the else branch like any status other than MIDDLE.
        if ("MIDDLE".equals(outResult)) {
            return getInnerResult(request, rspStr);

        } else {
            // Uses its own resource key for the message, and the rejected status is placed at %s,
            // so a status of FAIL ends the message with FAIL.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的交易状态：%s",
                    "ParseCreditUtil_0",
                    "ebg-aqap-business", new Object[0]), outResult));
        }
    }

    /**
     * Skips the status check, so a caller using it directly has to accept the response as it
     * stands. Records come back in the order of the rows from getRepeaterData.
     */
    public static List<Credit> getInnerResult(BankQueryCreditDetailRequest request, String rspStr) {
        logger.info("低代码平台批量解析开始");
        //获取第三方银行返回的明细字符串
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        // Starts with room for one element and grows as rows are appended; it is also the empty
        // result when there are no rows.
        List<Credit> details = new ArrayList<>(1);
        // Null and empty row lists both produce an empty, modifiable list, and in that case the
        // mapping is never fetched.
        if ((eachData == null) || (eachData.size() == 0)) {
            return details;
        } else {
            // Read once and reused for every row, so all records are filled under the same column
            // names.
            Map<String, String> map = CodeLessUtil.getNeedParam();
            for (Map<String, Object> objectMap : eachData) {
                // A new Credit for each row, so fields that a row lacks stay at the entity's
                // initial values instead of carrying over from an earlier row.
                Credit detail = new Credit();
                // The return value is ignored; the row's values are written into detail in place.
                reloadData(detail, objectMap, map);
                details.add(detail);
            }
        }


        // The list holds exactly one Credit per row, in row order.
        return details;
    }

    /**
     * Walks the keys of reflect; for each recognized field name it resolves the column through
     * reflect, casts the row value under that column to String and passes it to the matching
     * setter. Keys with no branch, such as receivedNo or fBankName, leave credit unchanged. A
     * missing column passes null to the setter, and a value that is not a String makes the cast
     * throw ClassCastException. Only openDate, dueDate, lastShipDate and shipDate are changed
     * before being set; every other field is copied as is.
     */
    private static Credit reloadData(Credit credit, Map eachData, Map reflect) {
        Set<String> set2 = reflect.keySet();
        // Each key writes a different field, so the iteration order of the key set has no effect
        // on the outcome.
        set2.stream().forEach(key -> {
                    // Worked example: if reflect maps creditNo to LC_NO and the row holds LC_NO
                    // with the value 123, then setCreditNo receives "123".
                    if ("creditNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("creditNo"));
                        credit.setCreditNo(value);
                    } else if ("currency".equals(key)) {
                        String value = (String) eachData.get(reflect.get("currency"));
                        credit.setCurrency(value);
                    } else if ("amount".equals(key)) {
                        String value = (String) eachData.get(reflect.get("amount"));
                        credit.setAmount(value);
                    } else if ("openDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("openDate"));
                        // Non-empty dates lose every hyphen, so a value shaped like yyyy-MM-dd
                        // becomes yyyyMMdd; null and "" are set unchanged.
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setOpenDate(value);
                    } else if ("contractNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("contractNo"));
                        credit.setContractNo(value);
                    } else if ("contractAmount".equals(key)) {
                        String value = (String) eachData.get(reflect.get("contractAmount"));
                        credit.setContractAmount(value);
                    } else if ("creditType".equals(key)) {
                        String value = (String) eachData.get(reflect.get("creditType"));
                        credit.setCreditType(value);
                    } else if ("creditForm".equals(key)) {
                        // Form and mode values are stored exactly as the bank sent them, with no
                        // translation into other codes.
                        String value = (String) eachData.get(reflect.get("creditForm"));
                        credit.setCreditForm(value);
                    } else if ("creditMode".equals(key)) {
                        String value = (String) eachData.get(reflect.get("creditMode"));
                        credit.setCreditMode(value);
                    } else if ("moreProportion".equals(key)) {
                        String value = (String) eachData.get(reflect.get("moreProportion"));
                        // Proportion values are copied as raw strings, so a value such as 10.5
                        // stays "10.5" and is never checked as a number.
                        credit.setMoreProportion(value);
                    } else if ("lessProportion".equals(key)) {
                        String value = (String) eachData.get(reflect.get("lessProportion"));
                        credit.setLessProportion(value);
                    } else if ("dueDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("dueDate"));
                        // The same hyphen stripping as openDate, applied to the due date.
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setDueDate(value);
                    } else if ("dueAddress".equals(key)) {
                        String value = (String) eachData.get(reflect.get("dueAddress"));
                        credit.setDueAddress(value);
                    } else if ("applicantName".equals(key)) {
                        String value = (String) eachData.get(reflect.get("applicantName"));
                        credit.setApplicantName(value);
                    } else if ("applicantAddressEN".equals(key)) {
                        String value = (String) eachData.get(reflect.get("applicantAddressEN"));
                        credit.setApplicantAddressEN(value);
                    } else if ("counterName".equals(key)) {
                        String value = (String) eachData.get(reflect.get("counterName"));
                        credit.setCounterName(value);
                    } else if ("counterAddress".equals(key)) {
                        String value = (String) eachData.get(reflect.get("counterAddress"));
                        credit.setCounterAddress(value);
                    } else if ("charAccNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("charAccNo"));
                        credit.setCharAccNo(value);
                    } else if ("charCurrency".equals(key)) {
                        String value = (String) eachData.get(reflect.get("charCurrency"));
                        credit.setCharCurrency(value);
                    } else if ("costBear".equals(key)) {
                        String value = (String) eachData.get(reflect.get("costBear"));
                        credit.setCostBear(value);
                    } else if ("adviCnapsCode".equals(key)) {
                        String value = (String) eachData.get(reflect.get("adviCnapsCode"));
                        credit.setAdviCnapsCode(value);
                    } else if ("adviAddress".equals(key)) {
                        String value = (String) eachData.get(reflect.get("adviAddress"));
                        credit.setAdviAddress(value);
                    } else if ("forwardCnapsCode".equals(key)) {
                        String value = (String) eachData.get(reflect.get("forwardCnapsCode"));
                        credit.setForwardCnapsCode(value);
                    } else if ("forwardAddress".equals(key)) {
                        String value = (String) eachData.get(reflect.get("forwardAddress"));
                        credit.setForwardAddress(value);
                    } else if ("avWtBank".equals(key)) {
                        String value = (String) eachData.get(reflect.get("avWtBank"));
                        credit.setAvWtBank(value);
                    } else if ("avWtBankBic".equals(key)) {
                        String value = (String) eachData.get(reflect.get("avWtBankBic"));
                        // BIC values and bank name or address text are stored unchanged, with no
                        // format check.
                        credit.setAvWtBankBic(value);
                    } else if ("avWtBankNmAdd".equals(key)) {
                        String value = (String) eachData.get(reflect.get("avWtBankNmAdd"));
                        credit.setAvWtBankNmAdd(value);
                    } else if ("acceptorCnapsCode".equals(key)) {
                        String value = (String) eachData.get(reflect.get("acceptorCnapsCode"));
                        credit.setAcceptorCnapsCode(value);
                    } else if ("acceptorAddress".equals(key)) {
                        String value = (String) eachData.get(reflect.get("acceptorAddress"));
                        credit.setAcceptorAddress(value);
                    } else if ("draftCustFlg".equals(key)) {
                        String value = (String) eachData.get(reflect.get("draftCustFlg"));
                        credit.setDraftCustFlg(value);
                    } else if ("cashWay".equals(key)) {
                        String value = (String) eachData.get(reflect.get("cashWay"));
                        credit.setCashWay(value);
                    } else if ("draftProportion".equals(key)) {
                        String value = (String) eachData.get(reflect.get("draftProportion"));
                        // Draft proportion and amount are stored as the bank's strings; no value
                        // is computed from another field here.
                        credit.setDraftProportion(value);
                    } else if ("draftAmt".equals(key)) {
                        String value = (String) eachData.get(reflect.get("draftAmt"));
                        credit.setDraftAmt(value);
                    } else if ("payType".equals(key)) {
                        String value = (String) eachData.get(reflect.get("payType"));
                        credit.setPayType(value);
                    } else if ("payDays".equals(key)) {
                        String value = (String) eachData.get(reflect.get("payDays"));
                        // Day counts such as payDays and mixTenorDays are plain strings and are
                        // not stripped of hyphens like the date fields.
                        credit.setPayDays(value);
                    } else if ("mixDraftInvProportion".equals(key)) {
                        String value = (String) eachData.get(reflect.get("mixDraftInvProportion"));
                        credit.setMixDraftInvProportion(value);
                    } else if ("mixDraftInvAmt".equals(key)) {
                        String value = (String) eachData.get(reflect.get("mixDraftInvAmt"));
                        credit.setMixDraftInvAmt(value);
                    } else if ("mixTenorType".equals(key)) {
                        String value = (String) eachData.get(reflect.get("mixTenorType"));
                        credit.setMixTenorType(value);
                    } else if ("mixTenorDays".equals(key)) {
                        String value = (String) eachData.get(reflect.get("mixTenorDays"));
                        credit.setMixTenorDays(value);
                    } else if ("explain".equals(key)) {
                        String value = (String) eachData.get(reflect.get("explain"));
                        credit.setExplain(value);
                    } else if ("draweeCnapsCode".equals(key)) {
                        String value = (String) eachData.get(reflect.get("draweeCnapsCode"));
                        credit.setDraweeCnapsCode(value);
                    } else if ("draweeAddress".equals(key)) {
                        String value = (String) eachData.get(reflect.get("draweeAddress"));
                        credit.setDraweeAddress(value);
                    } else if ("isPartShip".equals(key)) {
                        String value = (String) eachData.get(reflect.get("isPartShip"));
                        credit.setIsPartShip(value);
                    } else if ("isTranShip".equals(key)) {
                        String value = (String) eachData.get(reflect.get("isTranShip"));
                        credit.setIsTranShip(value);
                    } else if ("lastShipDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("lastShipDate"));
                        // Only non-empty text is stripped, so a missing last shipment date stays
                        // null.
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setLastShipDate(value);
                    } else if ("shipDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("shipDate"));
                        // shipDate is the last field in this method that gets date normalization.
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setShipDate(value);
                    } else if ("presentPeriod".equals(key)) {
                        String value = (String) eachData.get(reflect.get("presentPeriod"));
                        credit.setPresentPeriod(value);
                    } else if ("presentDay".equals(key)) {
                        // presentPeriod and presentDay are copied without changes, so any hyphens
                        // in them are kept.
                        String value = (String) eachData.get(reflect.get("presentDay"));
                        credit.setPresentDay(value);
                    } else if ("deliveryPort".equals(key)) {
                        String value = (String) eachData.get(reflect.get("deliveryPort"));
                        credit.setDeliveryPort(value);
                    } else if ("startAir".equals(key)) {
                        String value = (String) eachData.get(reflect.get("startAir"));
                        credit.setStartAir(value);
                    } else if ("terminiAir".equals(key)) {
                        String value = (String) eachData.get(reflect.get("terminiAir"));
                        credit.setTerminiAir(value);
                    } else if ("termini".equals(key)) {
                        String value = (String) eachData.get(reflect.get("termini"));
                        credit.setTermini(value);
                    } else if ("gasDescription".equals(key)) {
                        String value = (String) eachData.get(reflect.get("gasDescription"));
                        credit.setGasDescription(value);
                    } else if ("docClause".equals(key)) {
                        String value = (String) eachData.get(reflect.get("docClause"));
                        credit.setDocClause(value);
                    } else if ("addClause".equals(key)) {
                        String value = (String) eachData.get(reflect.get("addClause"));
                        credit.setAddClause(value);
                    } else if ("otherBankInstruction".equals(key)) {
                        String value = (String) eachData.get(reflect.get("otherBankInstruction"));
                        credit.setOtherBankInstruction(value);
                    } else if ("abTimes".equals(key)) {
                        String value = (String) eachData.get(reflect.get("abTimes"));
                        // Counts and amounts from here on are stored as raw strings with no
                        // numeric parsing.
                        credit.setAbTimes(value);
                    } else if ("spotArriveAmt".equals(key)) {
                        String value = (String) eachData.get(reflect.get("spotArriveAmt"));
                        credit.setSpotArriveAmt(value);
                    } else if ("forwardArriveAmt".equals(key)) {
                        String value = (String) eachData.get(reflect.get("forwardArriveAmt"));
                        credit.setForwardArriveAmt(value);
                    } else if ("payAmtDone".equals(key)) {
                        String value = (String) eachData.get(reflect.get("payAmtDone"));
                        credit.setPayAmtDone(value);
                    } else if ("creditStatus".equals(key)) {
                        String value = (String) eachData.get(reflect.get("creditStatus"));
                        // The status text is stored as sent; it is not mapped onto any internal
                        // status value here.
                        credit.setCreditStatus(value);
                    } else if ("detailBizNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("detailBizNo"));
                        credit.setDetailBizNo(value);
                    } else if ("issuingBankBIC".equals(key)) {
                        String value = (String) eachData.get(reflect.get("issuingBankBIC"));
                        credit.setIssuingBankBIC(value);
                    } else if ("conInstructions".equals(key)) {
                        String value = (String) eachData.get(reflect.get("conInstructions"));
                        // Last recognized key; any key after the final else-if falls through and
                        // changes nothing.
                        credit.setConInstructions(value);
                    }
                }

        );

        // Returns the same object it was given, already filled in place.
        return credit;
    }
}
