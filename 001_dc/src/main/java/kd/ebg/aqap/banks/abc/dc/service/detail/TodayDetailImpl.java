/*
 * Builds the bank's detail-query request and turns its reply into DetailInfo records. match
 * selects this implementation when the configured detail choice is "CQRA10". pack writes an XML
 * request with the date range, account, area code and currency. parse checks the reply header and
 * takes the records from either a named file or inline "|"-separated text. Fields are read at
 * fixed offsets inside each record, and a receipt number is built for each one, with a counter
 * appended when the number repeats.
 */
package kd.ebg.aqap.banks.abc.dc.service.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.OutputStream;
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
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.BCConvert;
import kd.ebg.aqap.banks.abc.dc.service.acctype.AccTypeEnum;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Implements both detail interfaces with one pack/parse pair, so the request always carries the
 * requested start and end dates whatever kind of query it serves.
 */
public class TodayDetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayDetailImpl.class);
    @Override
    public boolean match(BankDetailRequest request) {
        // The same configured value that is checked here is written by packDetail as the request's
        // transaction code, so a selected request always carries "CQRA10".
        return "CQRA10".equalsIgnoreCase(BankBusinessConfig.getDetailChoose());
    }

    public String pack(BankDetailRequest request) {
        return packDetail(request);
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // Each record becomes one DetailInfo; when the bank reports no record, the response holds
        // an empty list rather than failing.
        List<DetailInfo> detailInfos = parseDetail(request.getAcnt().getAccNo(), responseStr);
        return new EBBankDetailResponse(detailInfos);
    }

    /**
     * 开发者
     */
    public String getDeveloper() {
        return "dev team";
    }

    /**
     * 业务代码
     */
    public String getBizCode() {
        // Matches the code checked in match and the key used in parseDetail to look up the
        // field-mapping configuration.
        return "CQRA10";
    }

    /**
     * 业务描述
     */
    public String getBizDesc() {
        return ResManager.loadKDString("明细查询", "TodayDetailImpl_0",
                               "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    /**
     * 打包实现
     */
    private String packDetail(BankDetailRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        LocalDate startDate = rqst.getStartDate();
        LocalDate endDate = rqst.getEndDate();
        // The transaction code comes from configuration and each request gets a fresh sequence
        // number.
        Element root = ABC_DC_Packer.createABCRoot4New(BankBusinessConfig.getDetailChoose(), Sequence.genSequence());
        Element corp = JDomUtils.addChild(root, "Corp");
        // Dates are written in yyyyMMdd form with no separators, as BASIC_ISO_DATE produces.
        JDomUtils.addChild(corp, "StartDate", startDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(corp, "EndDate", endDate.format(DateTimeFormatter.BASIC_ISO_DATE));
        Element channel = JDomUtils.addChild(root, "Channel");
        //最后交易流水号默认为空
        JDomUtils.addChild(channel, "LastJrnNo", "");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        // A non-empty type name means the account number begins with that prefix; the prefix is
        // cut off by its length before padding to 15 or 19 digits and is sent separately as
        // DbAccType.
        String accTypeName = AccTypeEnum.getAccNoType(acnt.getAccNo());
        if (StringUtils.isNotEmpty(accTypeName)){
            JDomUtils.addChild(cmp, "DbAccType", accTypeName);
            JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(
                acnt.getAccNo().substring(accTypeName.length())));
        }else {
            JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(
                acnt.getAccNo()));
        }
        // Area code and currency identify the account to the bank alongside the padded number.
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbCur", rqst.getBankCurrency());
        JDomUtils.addChild(cmp, "StartTime", "");
        // Turns the built XML tree into the message text that is sent to the bank.
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * 解析实现
     */
    private static List<DetailInfo> parseDetail(String reqAccNo, String rspStr) {
        List<DetailInfo> detailList = new ArrayList<DetailInfo>(16);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String RespInfo = root.getChildTextTrim("RespInfo");
        // The "no record" reply is checked before the response code, so it returns an empty list
        // instead of being reported as a failure.
        if (PropertiesConstants.getValue("NOT_RECORD").equalsIgnoreCase(RespInfo)) {
            return detailList;
        }
        // Any code other than "0000" raises a service exception carrying the bank's code and
        // message.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%1$s %2$s", "TodayDetailImpl_4",
                "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element cme = root.getChild("Cme");
        // Both counts must be present; each of the RecordNum records takes FieldNum consecutive
        // entries in the split array.
        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        int recordNum = Integer.parseInt(recordNumStr);
        // Returning here on zero records means FileFlag and Cmp are never required for an empty
        // reply.
        if (0 == recordNum) {
            return detailList;
        }

        //FileFlag表示文件标识
        //  FileFlag:0表示PrvData存储的是真实数据,1表示PrvData存储文件路径
        String fileFlag = ParserUtils.checkUnNullableElement(root, "FileFlag");
        Element cmp = root.getChild("Cmp");

        //0表示PrvData存储的是真实数据,1表示PrvData存储文件路径
        String[] splits;
        // Only "1" means the records come from the named batch file; any other FileFlag value is
        // treated as inline data in RespPrvData.
        if ("1".equalsIgnoreCase(fileFlag)) {
            String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
            splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
        } else {
            String respPrvData = ParserUtils.checkUnNullableElement(cmp, "RespPrvData");
            splits = StringUtils.split(respPrvData, "|");
        }

        int fieldNum = Integer.parseInt(fieldNumStr);
        java.util.Map<String, Integer> countMap = new HashMap<String, Integer>(16);
        JSONObject receiptJson = new JSONObject();

        DetailFieldConf detailField = DetailFieldUtil.getInstance()
                .getDetailField(EBContext.getContext().getBankVersionID(), "CQRA10");


        // Record i starts at index fieldNum*i and its fields are read at offsets 1 to 32 from
        // there. For example, with fieldNum 40, record 2's account is at index 81. A split array
        // shorter than recordNum*fieldNum throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < recordNum; i++) {
            // Reset at the start of each record so keys from the previous record do not carry into
            // this record's JSON.
            receiptJson.clear();
            String accNo = splits[fieldNum * i + 1];
            String currency = splits[fieldNum * i + 2];
            String dateStr = splits[fieldNum * i + 3];
            String timeStr = splits[fieldNum * i + 4];
            String detailNo = splits[fieldNum * i + 5];
            String TrType = splits[fieldNum * i + 6];

            String flag = splits[fieldNum * i + 9];
            String oppDbProv = splits[fieldNum * i + 10];
            String oppAccNo = splits[fieldNum * i + 11];
            String oppAccName = splits[fieldNum * i + 13];
            String oppAccBank = splits[fieldNum * i + 14];
            // In 17-length mode the opposite account number is the opposite area code followed by
            // the number, then trimmed.
            if (ABC_DC_Parser.is17Lehgth()) {
                oppAccNo = (oppDbProv + oppAccNo).trim();
            }

            String amountStr = splits[fieldNum * i + 18];
            String balanceStr = splits[fieldNum * i + 19];
            String voucherNo = splits[fieldNum * i + 25];
            String CustRef = splits[fieldNum * i + 26];
            String vchno = splits[fieldNum * i + 29];
            String Abs = splits[fieldNum * i + 30];
            String PostScript = splits[fieldNum * i + 31];
            String trFrom = splits[fieldNum * i + 32];

            DetailInfo detail = new DetailInfo();
            detail.setCurrency(currency);

            BigDecimal amout = null;
            // An empty amount stops the whole parse; a non-numeric amount raises
            // NumberFormatException from BigDecimal.
            if (StrUtil.isEmpty(amountStr)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行报文格式错误,交易金额为空",
                    "TodayDetailImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]));
            } else {
                amout = new BigDecimal(amountStr.trim());
            }
            //区分农行对借贷的表示
            BigDecimal orgAmt = amout;
            BigDecimal targetAmt = orgAmt;
            // The sign comes only from the flag, not from the bank's own sign. "25.00" with flag
            // "1" becomes -25.00 (debit), and "-25.00" with flag "2" becomes 25.00 (credit). A
            // zero amount with a debit flag still has signum 0, so it falls into the credit branch
            // below.
            if ("1".equalsIgnoreCase(flag) || "4".equalsIgnoreCase(flag)) {
                //debit
                targetAmt = targetAmt.abs();
                targetAmt = targetAmt.multiply(new BigDecimal("-1"));
            } else {
                //credit
                targetAmt = targetAmt.abs();
            }

            // Debits are stored as negative values, and the unused side is set to 0.00 in both
            // branches.
            if (targetAmt.signum() < 0) {
                //debit
                detail.setDebitAmount(targetAmt);
                detail.setCreditAmount(new BigDecimal("0.00"));
            } else {
                //credit
                detail.setCreditAmount(targetAmt);
                detail.setDebitAmount(new BigDecimal("0.00"));
            }

            detail.setOppAccNo(oppAccNo);
            detail.setOppAccName(oppAccName);
            detail.setOppBankName(oppAccBank);
            boolean isEBGSubmit = false;
            //将流水中的CustRef或附言中的批次号写入付款流水标识字段
            String PostScriptHalf = BCConvert.qj2bj(PostScript);
            // A CustRef containing "KD_" anywhere is used whole as the flag and the pay sequence
            // ID. Otherwise the text before the first "_KD_" in the postscript becomes the batch
            // number and only the text after it stays in the explanation: "B001_KD_rent" gives
            // batch "B001" and explanation "rent". Either match marks the record as submitted
            // here.
            if (CustRef.indexOf("KD_") != -1) {
                DetailSysFiled.set(detail,"KDRetFlag",CustRef);
                detail.setPayBankDetailSeqID(CustRef);
                isEBGSubmit = true;
            } else if (PostScriptHalf.indexOf("_KD_") != -1) {
                String batchNO = PostScriptHalf.substring(0, PostScriptHalf.indexOf("_KD_"));
                PostScriptHalf = PostScriptHalf.substring(batchNO.length()+"_KD_".length());
                DetailSysFiled.set(detail,"KDRetFlag",batchNO);
                detail.setPayBankDetailSeqID(batchNO);
                isEBGSubmit = true;
            }


            //按渠道处理类型识别手续费交易
            Map<String, String> bankChargeConfig = BankBusinessConfig.getBankChargeConfig();
            String trFromCn = bankChargeConfig.get(trFrom);
            boolean bankChargeFlag = false;
            if (trFromCn != null) {
                bankChargeFlag = true;
                //手续费交易，摘要为正常摘要+渠道处理的业务类型
                PostScriptHalf = StrUtil.join(";", PostScriptHalf, trFromCn);
            }


            detail.setExplanation(PostScriptHalf);

            detail.setUseCN(TrType);
            // Records marked as submitted here are never classed as auto transfer up or down. Bank
            // charge applies only when neither transfer check matched.
            if (!isEBGSubmit && isTransUp(Abs)) {
                detail.setTransType("autotransup");
            } else if (!isEBGSubmit && isTransDown(Abs)) {
                detail.setTransType("autotransdown");
            } else if (bankChargeFlag) {
                detail.setTransType("bankcharge");
            }
            try {
                // Only the first 14 characters of the timestamp are parsed. A shorter string
                // throws StringIndexOutOfBoundsException, which is not wrapped, because only
                // DateTimeParseException is caught.
                LocalDateTime transTime = LocalDateTime.parse(timeStr.substring(0, 14), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                detail.setTransTime(transTime);
                LocalDate transDate = LocalDate.parse(dateStr, DateTimeFormatter.BASIC_ISO_DATE);
                detail.setTransDate(transDate);
            } catch (DateTimeParseException e) {
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("格式化交易时间出现异常。", "TodayDetailImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), e);
            }
            // Balance is optional and left unset when empty.
            if (!StrUtil.isEmpty(balanceStr)) {
                detail.setBalance(new BigDecimal(balanceStr.trim()));
            }
            String fixedAccNo = AcntNumberHelper.fixAccNoTo15Or19(accNo);
            // The date used in the receipt JSON is taken from the timestamp's first 8 characters,
            // not from the separate date field.
            String fixedDateStr = timeStr.substring(0, 8);

            StringBuilder sBuffer = new StringBuilder();
            String json = null;
            // When a field mapping is configured, the record's raw fields are rejoined with the
            // configured separator (one after each field) and mapped to JSON. That JSON replaces
            // receiptJson, and the fixed keys put below overwrite any of the same names.
            if (detailField != null) {
                StringBuilder sb = new StringBuilder();
                for (int j = fieldNum * i; j < fieldNum * i + fieldNum; j++) {
                    sb.append(splits[j]).append(detailField.getSplit());
                }
                json = MatchRule.getInstance().getDetailJsonWithNonStructuredData(detailField.getDetailFields(), sb.toString(),
                        detailField.getSplit());
            }
            if (StringUtils.isNotEmpty(json)) {
                receiptJson = JSON.parseObject(json);
            }

            receiptJson.put("accNo", fixedAccNo);
            receiptJson.put("transDate", fixedDateStr);
            receiptJson.put("serialNo", detailNo);

            receiptJson.put("CustRef", CustRef);
            receiptJson.put("TimeStab", timeStr);
            receiptJson.put("TrJrn", detailNo);

            // In pushed-from-master mode the JSON also carries the opposite account and the signed
            // amount. An empty opposite account is written as "e" in the JSON, and the local value
            // becomes "0". The DetailInfo keeps the value set earlier because setOppAccNo already
            // ran.
            if (BankBusinessConfig.isPushedFromMaster()) {
                if (StrUtil.isEmpty(oppAccNo)) {
                    oppAccNo = "0";
                    receiptJson.put("oppAccNo", "e");
                } else {
                    oppAccNo = AcntNumberHelper.fixAccNoTo15Or19(oppAccNo);
                    receiptJson.put("oppAccNo", oppAccNo);
                }
                receiptJson.put("Amount", targetAmt);
                sBuffer.append(fixedAccNo)
                        .append('-')
                        .append(fixedDateStr)
                        .append('-')
                        .append(detailNo)
                        .append('-')
                        .append(oppAccNo)
                        .append('-')
                        .append(targetAmt.abs());
            } else {
                sBuffer.append(fixedAccNo)
                        .append('-')
                        .append(fixedDateStr)
                        .append('-')
                        .append(detailNo);
            }
            // The receipt number is built from the unpadded account, the separate date field and
            // the JSON text.
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, dateStr, receiptJson.toJSONString());
            detail.setJsonMap(receiptJson.toJSONString());
            //similar deal similar receipt no, append a counter to keep them apart
            Integer value = countMap.get(receiptNo);
            if (value != null) {
                int count = value.intValue() + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);
            detail.setBankDetailNo(detailNo);
            //添加对接HRMS，将Postscript中的凭证号赋值给VouhNo字段
            if ("HRMS".equalsIgnoreCase(trFrom)) {
                DetailSysFiled.set(detail,"VouhNo", PostScript);
            }

            // 业务参考号：交易日期+流水号
            StringBuilder bizNoBuffer = new StringBuilder();
            // The reference is the date string and the serial number joined with no separator.
            bizNoBuffer.append(dateStr).append(detailNo);
            DetailSysFiled.set(detail,"bizRefNo", bizNoBuffer.toString());
            detailList.add(detail);
        }


        return detailList;
    }

    /**
     * Abstract codes that classify a record as an automatic transfer up; the comparison ignores
     * case.
     */
    private static boolean isTransUp(String abs) {
        return "1023".equalsIgnoreCase(abs) || "1025".equalsIgnoreCase(abs) || "1022".equalsIgnoreCase(abs)
                || "1055".equalsIgnoreCase(abs);
    }

    /**
     * Abstract codes that classify a record as an automatic transfer down; the comparison ignores
     * case.
     */
    private static boolean isTransDown(String abs) {
        return "1024".equalsIgnoreCase(abs) || "1026".equalsIgnoreCase(abs) || "1021".equalsIgnoreCase(abs)
                || "1056".equalsIgnoreCase(abs);
    }

    /**
     * 关闭数据流
     */
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        // Delegates to IOUtils to close the stream quietly.
        IOUtils.closeOutputStreamQuietly(outputStream);
    }
}
