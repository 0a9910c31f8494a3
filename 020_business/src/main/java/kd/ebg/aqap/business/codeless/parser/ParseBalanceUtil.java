/*
 * Parses a codeless bank balance response into BalanceInfo objects. The outer status is checked
 * first, and only a MIDDLE status leads to row parsing; every row is then copied field by field
 * through the field-to-key mapping from CodeLessUtil.getNeedParam, and its bank currency is
 * settled by the currency rule of the CodeLess configuration held in EBContext. Values arrive as
 * strings and are turned into BigDecimal amounts, a start-of-day timestamp and a BankAcnt holding
 * account number, name and currency.
 */
package kd.ebg.aqap.business.codeless.parser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.codeless.PackerUtil.CodeLessUtil;
import kd.ebg.egf.common.codeless.ParserUtil.ParseUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLess;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ParseBalanceUtil {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(ParseBalanceUtil.class);

    public   static List<BalanceInfo> parseBalance(BankBalanceRequest request,String rspStr)throws Exception{

        //外层解析出结果
        String outResult=ParserUtil.getOuterResultError(rspStr, "BALANCE");
        // Only MIDDLE leads on to row parsing; any other outer status, including null, raises a
        // service exception whose message carries that status.
        if("MIDDLE".equals(outResult)){
            return getInnerResult(request,rspStr);
        }else{
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("错误的交易状态：%s","ParseBalanceUtil_0","ebg-aqap-business",new Object[0]),outResult));
        }
    }



    public static List<BalanceInfo> getInnerResult(BankBalanceRequest request, String rspStr)throws Exception{
        logger.info("低代码平台批量解析开始");
        List<Map<String, Object>> eachData= ParseUtil.getRepeaterData(rspStr); //获取每一条数据的结果
        List<BalanceInfo> details = new ArrayList(1);
        // A response with no repeated rows yields an empty list, not an error.
        if (eachData == null || eachData.size() == 0) {
            //无余额数据
            return details;
        }

        // Maps each business field name to the response key that holds its value, e.g.
        // currentBalance to whatever key the bank row uses.
        Map<String, String> map = CodeLessUtil.getNeedParam();

        // Each response row becomes one BalanceInfo, added in row order.
        for(Map objectMap :eachData){
            BalanceInfo detail=new BalanceInfo();
            //填充数据init
            reloadData(detail,objectMap,map);

            dealCurrency(request, detail);
            details.add(detail);
        }

        return details;
    }

    /**
     * Walks the mapping's keys and, for each known field name, reads the mapped key from the row;
     * unknown names are ignored, and missing or empty values leave the field untouched. Amount
     * strings go through new BigDecimal, so a non-numeric value such as "1,000.00" throws
     * NumberFormatException.
     */
    private static BalanceInfo reloadData(BalanceInfo balanceInfo,Map eachData,Map reflect){
        Set<String> keys = reflect.keySet();
        keys.stream().forEach(key->{
            if ("currentBalance".equals(key)) {
                String value = (String)eachData.get(reflect.get("currentBalance"));
                if (!StringUtils.isEmpty(value)) {
                    balanceInfo.setCurrentBalance(new BigDecimal(value));
                }
            } else if ("availableBalance".equals(key)) {
                String value = (String)eachData.get(reflect.get("availableBalance"));
                if (!StringUtils.isEmpty(value)) {
                    balanceInfo.setAvailableBalance(new BigDecimal(value));
                }
            } else if ("lastDayAvlBalance".equals(key)) {
                String value = (String)eachData.get(reflect.get("lastDayAvlBalance"));
                if (!StringUtils.isEmpty(value)) {
                    balanceInfo.setLastDayAvlBalance(new BigDecimal(value));
                }
            } else if ("freezeBalance".equals(key)) {
                String value = (String)eachData.get(reflect.get("freezeBalance"));
                if (!StringUtils.isEmpty(value)) {
                    balanceInfo.setFreezeBalance(new BigDecimal(value));
                }
            } else if ("depositBalance".equals(key)) {
                String value = (String)eachData.get(reflect.get("depositBalance"));
                if (!StringUtils.isEmpty(value)) {
                    balanceInfo.setDepositBalance(new BigDecimal(value));
                }
            } else if ("balanceDateTime".equals(key)) {
                String value = (String)eachData.get(reflect.get("balanceDateTime"));
                if (!StringUtils.isEmpty(value)) {
                    // Only dashes are removed, so slashes or a time part still reach
                    // BASIC_ISO_DATE and make the parse throw.
                    value = value.replaceAll("-", "");
                    // 去掉分隔符后按 yyyyMMdd 解析，时间取当天零点
                    DateTimeFormatter formatter = DateTimeFormatter.BASIC_ISO_DATE;
                    balanceInfo.setBalanceDateTime(LocalDate.parse(value, formatter).atStartOfDay());
                }
            } else if ("accNo".equals(key)) {
                String value = (String)eachData.get(reflect.get("accNo"));
                if (!StringUtils.isEmpty(value)) {
                    // Account number, name and currency share one BankAcnt: it is created for the
                    // first of them found and reused by the rest.
                    BankAcnt bankAcnt = balanceInfo.getBankAcnt();
                    if (bankAcnt == null) {
                        bankAcnt = new BankAcnt();
                    }

                    bankAcnt.setAccNo(value);
                    balanceInfo.setBankAcnt(bankAcnt);
                }
            } else if ("accName".equals(key)) {
                String value = (String)eachData.get(reflect.get("accName"));
                if (!StringUtils.isEmpty(value)) {
                    BankAcnt bankAcnt = balanceInfo.getBankAcnt();
                    if (bankAcnt == null) {
                        bankAcnt = new BankAcnt();
                    }

                    bankAcnt.setAccName(value);
                    balanceInfo.setBankAcnt(bankAcnt);
                }
            } else if ("currency".equals(key)) {
                String value = (String)eachData.get(reflect.get("currency"));
                if (!StringUtils.isEmpty(value)) {
                    BankAcnt bankAcnt = balanceInfo.getBankAcnt();
                    if (bankAcnt == null) {
                        bankAcnt = new BankAcnt();
                    }

                    bankAcnt.setCurrency(value);
                    balanceInfo.setBankAcnt(bankAcnt);
                }
            }
        } );

        return balanceInfo;
    }



    public static void dealCurrency(BankBalanceRequest request, BalanceInfo balanceInfo) {
        // Requires a CodeLess configuration in the current EBContext; its curSetter value picks
        // how the bank currency is set.
        CodeLess codeLess = EBContext.getContext().getCodeLess();
        String curSet = codeLess.getCurSetter();
        // Setting 1 leaves the bank currency as it is; 2 always overwrites it with the request's
        // bank currency; 3 fills it from the request only when empty; 4 rejects an empty currency;
        // any other value changes nothing.
        if ("1".equals(curSet)) {
        } else if ("2".equals(curSet)) {
            balanceInfo.setBankCurrency(request.getBankCurrency());
        } else if ("3".equals(curSet)) {
            if (StringUtils.isEmpty(balanceInfo.getBankCurrency())) {
                balanceInfo.setBankCurrency(request.getBankCurrency());
            }
        } else if ("4".equals(curSet) &&  StringUtils.isEmpty(balanceInfo.getBankCurrency())) {
            // Setting 4 treats a missing bank currency as a configuration or bank error instead of
            // falling back to the request.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请检查低代码是否配置币别字段或银行返回币别为空", "ParseBalanceUtil_1", "ebg-aqap-business", new Object[0]));
        }

    }
}
