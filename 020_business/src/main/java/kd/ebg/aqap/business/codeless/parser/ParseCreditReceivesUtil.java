/*
 * Turns a bank response to a received-credit query into a list of CreditReceived records.
 * parseCreditQuery checks the outer transaction status with ParserUtil and passes only responses
 * reporting MIDDLE on to getInnerResult; any other status becomes a service exception.
 * getInnerResult splits the response into repeated rows with ParseUtil, reads the field mapping
 * once from CodeLessUtil.getNeedParam, and fills one new record per row through reloadData. Each
 * mapping entry pairs an entity field name with the response column that holds its value, and the
 * row map is read under that column name.
 */
package kd.ebg.aqap.business.codeless.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.common.entity.biz.credit.CreditReceived;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Holds only static methods and no per-call state; the logger is the single field.
 */
public class ParseCreditReceivesUtil {
    /**
     * Shared by every call; getInnerResult writes one info line each time it starts.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParseCreditReceivesUtil.class);

    /**
     * The request is handed on to getInnerResult unchanged. The method either returns a list or
     * throws, and it never returns null because getInnerResult never does.
     */
    public static List<CreditReceived> parseCreditQuery(BankQueryCreditReceivedDetailRequest request, String rspStr) throws Exception {
        // The "CREDIT" argument is passed to the outer status check, and the string that comes
        // back decides the branch below.
        String outResult = ParserUtil.getOuterResultError(rspStr, "CREDIT");
        // Calling equals on the constant keeps a null status from throwing here; null falls into
        // the else branch like any other status that is not MIDDLE.
        if ("MIDDLE".equals(outResult)) {
            return getInnerResult(request, rspStr);

        } else {
            // The localized text is looked up by its resource key and the status is inserted at
            // %s, so a status of FAIL produces that text followed by FAIL.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的交易状态：%s",
                    "ParseCreditReceivesUtil_0",
                    "ebg-aqap-business", new Object[0]), outResult));
        }
    }

    /**
     * Does no status check of its own, so parseCreditQuery is the path that checks first. The
     * output keeps the row order that getRepeaterData returns.
     */
    public static List<CreditReceived> getInnerResult(BankQueryCreditReceivedDetailRequest request, String rspStr) {
        logger.info("低代码平台批量解析开始");
        //获取第三方银行返回的明细字符串
        List<Map<String, Object>> eachData = ParseUtil.getRepeaterData(rspStr);
        // A capacity of 1 only sizes the first backing array; the list grows as rows are added.
        List<CreditReceived> details = new ArrayList<>(1);
        // A null row list and an empty one are treated the same: the caller gets an empty,
        // modifiable list, and getNeedParam is never called.
        if ((eachData == null) || (eachData.size() == 0)) {
            return details;
        } else {
            // Fetched once before the loop, so every row is read with the same mapping.
            Map<String, String> map = CodeLessUtil.getNeedParam();
            for (Map<String, Object> objectMap : eachData) {
                // A new object for each row keeps values from one row out of the next.
                CreditReceived detail = new CreditReceived();
                // The return value is ignored because reloadData fills the passed object in place.
                reloadData(detail, objectMap, map);
                details.add(detail);
            }
        }


        return details;
    }

    /**
     * For each key in reflect it looks for a known field name, resolves that key through reflect
     * to a column name, casts the row value under that column to String and passes it to the
     * setter. Keys with no matching branch are skipped; a creditForm entry, for example, has no
     * branch here. A column missing from the row gives null, and a value that is not a String
     * makes the cast throw ClassCastException.
     */
    private static CreditReceived reloadData(CreditReceived credit, Map eachData, Map reflect) {
        Set<String> set2 = reflect.keySet();
        // Each key sets a different field, so the iteration order of the key set does not change
        // the result.
        set2.stream().forEach(key -> {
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
                        // Hyphens are stripped only from non-empty text, so null and "" pass
                        // through unchanged, while a value shaped like yyyy-MM-dd becomes
                        // yyyyMMdd.
                        if (StringUtils.isNotEmpty(value)) {
                            // The pattern "-" matches a literal hyphen, and replaceAll removes
                            // every hyphen in the value, not only date separators.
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
                    } else if ("receivedFlag".equals(key)) {
                        String value = (String) eachData.get(reflect.get("receivedFlag"));
                        credit.setReceivedFlag(value);
                    } else if ("fBankName".equals(key)) {
                        String value = (String) eachData.get(reflect.get("fBankName"));
                        credit.setfBankName(value);
                    } else if ("fBankCnapsCode".equals(key)) {
                        String value = (String) eachData.get(reflect.get("fBankCnapsCode"));
                        credit.setfBankCnapsCode(value);
                    } else if ("fDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("fDate"));
                        // Stripped the same way as openDate; fDate, rDate, rDate2, startDate and
                        // dueDate are the only other fields handled like this.
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setfDate(value);
                    } else if ("rDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("rDate"));
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setrDate(value);
                    } else if ("rDate2".equals(key)) {
                        String value = (String) eachData.get(reflect.get("rDate2"));
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setrDate2(value);
                    } else if ("remitAmount".equals(key)) {
                        String value = (String) eachData.get(reflect.get("remitAmount"));
                        // Stored as the raw string with no numeric parsing, like amount and
                        // contractAmount, so the bank's number format is kept.
                        credit.setRemitAmount(value);
                    } else if ("startDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("startDate"));
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setStartDate(value);
                    } else if ("explain".equals(key)) {
                        String value = (String) eachData.get(reflect.get("explain"));
                        credit.setExplain(value);
                    } else if ("dueDate".equals(key)) {
                        String value = (String) eachData.get(reflect.get("dueDate"));
                        if (StringUtils.isNotEmpty(value)) {
                            value = value.replaceAll("-", "");
                        }
                        credit.setDueDate(value);
                    } else if ("draftNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("draftNo"));
                        credit.setDraftNo(value);
                    } else if ("wayNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("wayNo"));
                        credit.setWayNo(value);
                    } else if ("billInfo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("billInfo"));
                        credit.setBillInfo(value);
                    } else if ("billDisDesc".equals(key)) {
                        String value = (String) eachData.get(reflect.get("billDisDesc"));
                        credit.setBillDisDesc(value);
                    } else if ("batchNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("batchNo"));
                        credit.setBatchNo(value);
                    } else if ("status".equals(key)) {
                        String value = (String) eachData.get(reflect.get("status"));
                        credit.setStatus(value);
                    } else if ("creditCurrency".equals(key)) {
                        String value = (String) eachData.get(reflect.get("creditCurrency"));
                        credit.setCreditCurrency(value);
                    } else if ("payeeAccName".equals(key)) {
                        String value = (String) eachData.get(reflect.get("payeeAccName"));
                        credit.setPayeeAccName(value);
                    } else if ("tenor".equals(key)) {
                        String value = (String) eachData.get(reflect.get("tenor"));
                        credit.setTenor(value);
                    } else if ("payeeBankNameAndAdd".equals(key)) {
                        String value = (String) eachData.get(reflect.get("payeeBankNameAndAdd"));
                        credit.setPayeeBankNameAndAdd(value);
                    } else if ("acptStatus".equals(key)) {
                        String value = (String) eachData.get(reflect.get("acptStatus"));
                        credit.setAcptStatus(value);
                    } else if ("reserved1".equals(key)) {
                        String value = (String) eachData.get(reflect.get("reserved1"));
                        credit.setReserved1(value);
                    }  else if ("receivedNo".equals(key)) {
                        String value = (String) eachData.get(reflect.get("receivedNo"));
                        credit.setReceivedNo(value);
                    } else if ("reserved2".equals(key)) {
                        String value = (String) eachData.get(reflect.get("reserved2"));
                        credit.setReserved2(value);
                    }
                }

        );

        // getInnerResult relies on the changes made in place, not on this return value.
        return credit;
    }
}
