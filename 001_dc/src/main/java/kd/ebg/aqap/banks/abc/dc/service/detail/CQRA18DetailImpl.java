/*
 * Parses the bank's CQRA18 single-account detail reply into DetailInfo rows; match selects this
 * class only when the configured detail choice is CQRA18. After the header checks, the records
 * come either from a downloaded batch file or from a pipe-separated inline field, as one flat
 * array with FieldNum fields per record. Each record is read at fixed offsets and yields a signed
 * amount, counterparty data, an explanation with any platform reference split off, a transaction
 * type, dates, a balance and a receipt number. A count map that lives for one response keeps
 * receipt numbers distinct, and a single JSON object is cleared and reused for every record.
 */
package kd.ebg.aqap.banks.abc.dc.service.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.BCConvert;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class CQRA18DetailImpl extends TodayDetailImpl {

    @Override
    public boolean match(BankDetailRequest request) {
        return "CQRA18".equalsIgnoreCase(BankBusinessConfig.getDetailChoose());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        List<DetailInfo> detailInfos = parseCQRA18Detail(responseStr);
        return new EBBankDetailResponse(detailInfos);
    }

    private List<DetailInfo> parseCQRA18Detail(String rspStr) {
        List<DetailInfo> detailList = new ArrayList<>(16);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // The NOT_RECORD check runs before the response-code check, so a reply whose RespInfo
        // equals that configured text returns an empty list whatever its code.
        String RespInfo = root.getChildTextTrim("RespInfo");
        if (PropertiesConstants.getValue("NOT_RECORD").equalsIgnoreCase(RespInfo)) {
            return detailList;
        }

        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%1$s %2$s",
                    "TodayDetailImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element cme = root.getChild("Cme");
        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");

        int recordNum = Integer.parseInt(recordNumStr);
        // A zero RecordNum returns the empty list without reading FileFlag or any records.
        if (0 == recordNum) {
            //不执行剩下的解析
            return detailList;
        }
        String fileFlag = ParserUtils.checkUnNullableElement(root, "FileFlag");

        String[] splits;
        Element cmp = root.getChild("Cmp");
        // FileFlag 1 means the records are in the batch file named by BatchFileName. Any other
        // value means they are inline in RespPrvData, separated by "|".
        if ("1".equalsIgnoreCase(fileFlag)) {
            //文件服务器 文件传输
            String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
            splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
        } else {
            //切分
            String respPrvData = ParserUtils.checkUnNullableElement(cmp, "RespPrvData");
            splits = StringUtils.split(respPrvData, "|");
        }

        int fieldNum = Integer.parseInt(fieldNumStr);
        //避免出现多笔相同流水的情况，多次使用第一笔流水号进行生成回单编号
        Map<String, Integer> countMap = new HashMap<>(16);
        JSONObject receiptJson = new JSONObject();


        // Record i starts at index fieldNum*i; with fieldNum 35, for example, record 2's amount is
        // at 70 + 21 = 91. The array must hold recordNum full records, or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < recordNum; i++) {

            //每次清空一下
            receiptJson.clear();

            //按顺序读取，对应顺序
            String accNo = splits[fieldNum * i + 1];
            String currency = splits[fieldNum * i + 2];
            String dateStr = splits[fieldNum * i + 3];
            String timeStr = splits[fieldNum * i + 4];
            String detailNo = splits[fieldNum * i + 5];
            String TrType = splits[fieldNum * i + 7];
            String trFrom = splits[fieldNum * i + 8];
            String flag = splits[fieldNum * i + 10];

            //对方省市代码，17位账号时与对方账号拼接
            String oppDbProv = splits[fieldNum * i + 11];
            String oppAccNo = splits[fieldNum * i + 12];

            String oppAccName = splits[fieldNum * i + 14];
            String oppAccBank = splits[fieldNum * i + 15];
            oppAccBank = checkUnicodeString(oppAccBank);//去除对方开户行中的不可转码字符
            // When ABC_DC_Parser.is17Lehgth() is true, the province code is put in front of the
            // counterparty account and the result is trimmed.
            if (ABC_DC_Parser.is17Lehgth()) {
                oppAccNo = oppDbProv + oppAccNo;
                oppAccNo = oppAccNo.trim();
            }
            String logAccNo = splits[fieldNum * i + 16];
            String logAccName = splits[fieldNum * i + 17];
            String amountStr = splits[fieldNum * i + 21];
            String balanceStr = splits[fieldNum * i + 22];
            String CustRef = splits[fieldNum * i + 29];

            String Abs = splits[fieldNum * i + 33];
            String PostScript = splits[fieldNum * i + 34];
            PostScript = checkUnicodeString(PostScript);
            DetailInfo detail = new DetailInfo();
            detail.setCurrency(currency);
            BigDecimal amout = null;
            // A blank amount is rejected as a format error; a non-numeric one makes BigDecimal
            // throw NumberFormatException.
            if (StrUtil.isEmpty(amountStr)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行报文格式错误,交易金额为空",
                        "TodayDetailImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]));
            } else {
                amout = new BigDecimal(amountStr.trim());
            }


            //处理发生额 1、4 借，其余贷
            BigDecimal orgAmt = amout;
            BigDecimal targetAmt = orgAmt;
            // Flags 1 and 4 make the amount negative whatever its sign in the file, and every
            // other flag makes it positive; with flag 4, for example, both 12.50 and -12.50 give
            // -12.50.
            if ("1".equalsIgnoreCase(flag) || "4".equalsIgnoreCase(flag)) {

                //借
                targetAmt = targetAmt.abs();
                targetAmt = targetAmt.multiply(new BigDecimal("-1"));
            } else {
                //贷
                targetAmt = targetAmt.abs();
            }
            // The debit or credit side is chosen from the flag, through the sign of the signed
            // amount.
            if (targetAmt.signum() < 0) {
                detail.setDebitAmount(targetAmt);
                detail.setCreditAmount(new BigDecimal("0.00"));
            } else {
                // A zero amount has signum 0, so it is booked as a zero credit.
                detail.setCreditAmount(targetAmt);
                detail.setDebitAmount(new BigDecimal("0.00"));
            }

            detail.setOppAccNo(oppAccNo);
            detail.setOppAccName(oppAccName);
            detail.setOppBankName(oppAccBank);

            detail.setFrmcod(logAccNo);
            boolean isEBGSubmit = false;
            // The postscript passes through BCConvert.qj2bj before the markers are searched for.
            // The unconverted text is kept for the receipt JSON and the voucher number.
            String PostScriptHalf = BCConvert.qj2bj(PostScript);
            //优先使用银行的标识
            if (CustRef.indexOf("KD_") != -1) {
                // A CustRef containing KD_ is stored whole as both the return flag and the payer
                // detail sequence id, and the postscript is left unchanged.
                DetailSysFiled.set(detail, "KDRetFlag", CustRef);
                detail.setPayBankDetailSeqID(CustRef);
                isEBGSubmit = true;
            } else if (PostScriptHalf.indexOf("_KD_") != -1) {
                // The text before the first "_KD_" becomes the batch number and the text after it
                // becomes the explanation; for example, "B12_KD_rent" gives "B12" and "rent".
                String batchNO = PostScriptHalf.substring(0, PostScriptHalf.indexOf("_KD_"));
                PostScriptHalf = PostScriptHalf.substring(batchNO.length() + "_KD_".length());
                DetailSysFiled.set(detail, "KDRetFlag", batchNO);
                detail.setPayBankDetailSeqID(batchNO);
                isEBGSubmit = true;
            }

            //交易来源对应的银行费用中文说明
            Map<String, String> bankChargeConfig = BankBusinessConfig.getBankChargeConfig();
            // A transaction source found in the configured bank-charge map has its description
            // appended to the explanation after a semicolon.
            String trFromCn = bankChargeConfig.get(trFrom);
            boolean bankChargeFlag = false;
            if (trFromCn != null) {
                //归集来源银行费用处理
                bankChargeFlag = true;
                PostScriptHalf = StrUtil.join(";", PostScriptHalf, trFromCn);
            }

            detail.setExplanation(PostScriptHalf);
            detail.setUseCN(TrType);
            // Records carrying a platform reference are never typed as automatic collection or
            // allocation. The bank-charge type applies only when neither abstract test has
            // matched.
            if (!isEBGSubmit && isTransUp(Abs)) {
                //归集
                detail.setTransType("autotransup");
            } else if (!isEBGSubmit && isTransDown(Abs)) {
                //下拨转账
                detail.setTransType("autotransdown");
            } else if (bankChargeFlag) {
                //银行收费
                detail.setTransType("bankcharge");
            }

            //格式化时间
            try {
                // Only the first 14 characters of the time stamp are parsed. A shorter stamp
                // throws StringIndexOutOfBoundsException, which the DateTimeParseException handler
                // does not catch.
                LocalDateTime transTime = LocalDateTime.parse(timeStr.substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                detail.setTransTime(transTime);
                LocalDate transDate = LocalDate.parse(dateStr, DateTimeFormatter.BASIC_ISO_DATE);
                detail.setTransDate(transDate);
            } catch (DateTimeParseException e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("格式化交易时间出现异常。",
                        "TodayDetailImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), e);
            }

            // A blank balance leaves the balance unset rather than zero.
            if (!StrUtil.isEmpty(balanceStr)) {
                detail.setBalance(new BigDecimal(balanceStr.trim()));
            }

            String fixedAccNo = AcntNumberHelper.fixAccNoTo15Or19(accNo);
            // The receipt date is taken from the first eight characters of the time stamp, not
            // from the separate date field.
            String fixedDateStr = timeStr.substring(0, 8);
            StringBuilder sBuffer = new StringBuilder();
            receiptJson.put("accNo", fixedAccNo);
            receiptJson.put("transDate", fixedDateStr);
            receiptJson.put("serialNo", detailNo);
            receiptJson.put("CustRef", CustRef);
            receiptJson.put("TimeStab", timeStr);
            receiptJson.put("TrJrn", detailNo);

            receiptJson.put("abstract", Abs);
            receiptJson.put("postscript", PostScript);

            // When isPushedFromMaster is true, the receipt JSON also carries the counterparty
            // account, padded by fixAccNoTo15Or19, and the signed amount.
            if(BankBusinessConfig.isPushedFromMaster()) {
                //需要从网银获取回单的时候才提交更多的回单字段
                if (StrUtil.isEmpty(oppAccNo)) {
                    //对方账号为空时填默认值
                    oppAccNo = "0";
                    receiptJson.put("oppAccNo", "e");
                } else {
                    //补齐对方账号长度
                    oppAccNo = AcntNumberHelper.fixAccNoTo15Or19(oppAccNo);
                    receiptJson.put("oppAccNo", oppAccNo);
                }
                receiptJson.put("Amount", targetAmt);

                sBuffer.append(fixedAccNo).append('-').append(fixedDateStr).append('-')
                        .append(detailNo).append('-')
                        .append(oppAccNo).append('-')
                        .append(targetAmt.abs());
            }else{
                sBuffer.append(fixedAccNo).append('-').append(fixedDateStr).append('-')
                        .append(detailNo);
            }


            // MatchRule derives the base receipt number from the raw account, the stamp date and
            // this record's JSON. The JSON string is stored on the detail before the next record
            // clears the object.
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, fixedDateStr, receiptJson.toJSONString());
            detail.setJsonMap(receiptJson.toJSONString());
            Integer value = countMap.get(receiptNo);
            // The first record with a given base number keeps it as it is and stores 0. Later
            // records get a four-digit suffix, so the second and third become base-0001 and
            // base-0002.
            if (value != null) {
                int count = value + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);
            detail.setBankDetailNo(detailNo);

            //HRMS来源时记录凭证号
            if ("HRMS".equalsIgnoreCase(trFrom)) {
                // For source HRMS, the unconverted postscript is stored as the voucher number.
                DetailSysFiled.set(detail, "VouhNo", PostScript);
            }

            //业务参考号：交易日期+流水号
            StringBuilder bizNoBuffer = new StringBuilder();
            // The business reference is the date field followed directly by the serial number,
            // with no separator.
            bizNoBuffer.append(dateStr).append(detailNo);
            DetailSysFiled.set(detail, "bizRefNo", bizNoBuffer.toString());
            detailList.add(detail);
        }
        return detailList;
    }

    private static boolean isTransUp(String abs) {
        // The comparison is exact and case-sensitive, so padded or untrimmed abstract codes do not
        // match.
        return "1023".equals(abs) || "1025".equals(abs) || "1022".equals(abs) || "1055".equals(abs);
    }

    private static boolean isTransDown(String abs) {
        return "1024".equals(abs) || "1026".equals(abs) || "1021".equals(abs) || "1056".equals(abs);
    }

    /**
     * 将大于0xFFFD的字符及控制字符替换为空格
     */
    private String checkUnicodeString(String value) {
        // Each replacement is one for one, so the result keeps the input's length; the value must
        // not be null.
        char[] xmlChar = value.toCharArray();
        for (int i = 0; i < xmlChar.length; i++) {
            if (xmlChar[i] > 0xFFFD) {            //  判断xml中的字符是否为非法字符
                xmlChar[i] = ' ';
            } else if (xmlChar[i] < 0x20 && (xmlChar[i] != 't' && xmlChar[i] != 'n' && xmlChar[i] != 'r')) {        //  判断xml中的字符是否为非法字符
                xmlChar[i] = ' ';
            }
        }
        return new String(xmlChar);
    }

    @Override
    public String getBizCode() {
        return "CQRA18";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询单账户明细（含账簿号） （CQRA18） 交易", "CQRA18DetailImpl_0", "ebg-aqap-banks-abc-dc",
                new Object[0]);

    }
}
