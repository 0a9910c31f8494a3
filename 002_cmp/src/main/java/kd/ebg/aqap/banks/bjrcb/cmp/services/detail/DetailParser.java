/*
 * Turns the bank's detail response into DetailInfo records. parseTodayDetail reads the head: any
 * ret_code other than "0000" becomes an EBServiceException carrying ret_code, ret_info and
 * ext_info. A record_num of "0" returns an empty list. Otherwise the records are read either
 * inline from serial_record or from a file fetched through FileUtil, and both paths go through
 * parseCircleRecords, which slices one pipe-delimited string into fixed-size records.
 */
package kd.ebg.aqap.banks.bjrcb.cmp.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bjrcb.cmp.services.Parser;
import kd.ebg.aqap.banks.bjrcb.cmp.utils.FileUtil;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class DetailParser {
    public List<DetailInfo> parseTodayDetail(BankDetailRequest bankDetailRequest, String receiveMsg) throws EBServiceException {
        Document rspXml = Parser.parseReceiveMsg2Doc(receiveMsg);
        Element head = rspXml.getRootElement().getChild("head");
        String file_flag = head.getChildText("file_flag");
        String ret_code = head.getChildText("ret_code");
        if (ret_code.equals("0000")) {
            //交易成功
            Element body = rspXml.getRootElement().getChild("body");
            String recordNum = body.getChildTextTrim("record_num");
            // The count is compared after trimming and before file_flag is read, so an empty
            // result never triggers a file download.
            if ("0".equalsIgnoreCase(recordNum)) {
                return new ArrayList<>(1);
            }
            String file_name = body.getChildText("file_name");
            List<DetailInfo> detailInfos;
            // Inline parsing is chosen when file_flag is "0" or file_name is missing or empty. A
            // file is fetched only when the flag is not "0" and a name is present.
            if (("0".equalsIgnoreCase(file_flag)) || (StringUtils.isEmpty(file_name)))  {
                //表示该批的交易明细直接在xml包里面返回
                detailInfos = getDetailDataByXML(bankDetailRequest, body);
            } else {
                //表示需要从文件服务器上获取明细文件
                detailInfos = getDetailDataByFile(bankDetailRequest, body);
            }

            return detailInfos;
        } else {
            String ret_msg = head.getChildText("ret_info");
            String ret_extMsg = head.getChildText("ext_info");
            String resMsg = String.format(ResManager.loadKDString(
                    "本次交易明细查询异常，异常返回码：%1$s，异常信息：%2$s，附加信息：%3$s。", "DetailParser_3",
                    "ebg-aqap-banks-bjrcb-cmp"
                    , new Object[0]),
                    ret_code, ret_msg, ret_extMsg);
            throw EBExceiptionUtil.serviceException(resMsg);
        }


    }

    private List<DetailInfo> getDetailDataByFile(BankDetailRequest bankDetailRequest, Element body) throws EBServiceException {
        String file_name = body.getChildText("file_name");
        try {
            //根据文件名称获取交易明细文件内容
            String detailsFileContent = FileUtil.getDetailFile(file_name);
            return parseCircleRecords(bankDetailRequest, body, detailsFileContent);
        } catch (Exception e) {
            // Every failure in the download or in parseCircleRecords, including number and date
            // parse errors, reaches the caller as an EBServiceException.
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    private List<DetailInfo> getDetailDataByXML(BankDetailRequest bankDetailRequest, Element body) throws EBServiceException {
        return parseCircleRecords(bankDetailRequest, body, body.getChildText("serial_record"));
    }

    private List<DetailInfo> parseCircleRecords(BankDetailRequest bankDetailRequest,
                                                Element body, String circleRecords) throws EBServiceException {
        // record_num sets how many records are read and field_num sets how many array entries each
        // record takes up.
        int record_num = Integer.parseInt(body.getChildText("record_num"));
        int fields_num = Integer.parseInt(body.getChildText("field_num"));
        List<DetailInfo> detailInfoList = new ArrayList<>(16);
        BankAcnt reqBankAcnt = bankDetailRequest.getAcnt();
        // split takes a regular expression, so the pipe is escaped to split on the literal '|'
        // character.
        String[] records_array = circleRecords.split("\\|");
        for (int i = 1; i <= record_num; i++) {
            DetailInfo detailInfo = new DetailInfo();
            // The loop starts at 1, so array entries 0 to fields_num-1 are never read. For
            // example, with field_num 40 and record_num 2, records start at indexes 40 and 80, and
            // the highest offset used, 35, needs an entry at 115. field_num must therefore exceed
            // 35.
            int startIndex = i * fields_num;
            // The account name, number, bank and login IDs come from the request, not from the
            // record.
            detailInfo.setAccName(reqBankAcnt.getAccName());
            detailInfo.setAccNo(reqBankAcnt.getAccNo());
            detailInfo.setBankName(reqBankAcnt.getBankName());
            detailInfo.setBankVersionID(reqBankAcnt.getBankVersionId());
            detailInfo.setBankLoginID(reqBankAcnt.getBankLoginId());
            String tr_acdt = records_array[startIndex + 3];
            String host_serial_no = records_array[startIndex + 5];
            detailInfo.setOppAccNo(records_array[startIndex + 8]);
            detailInfo.setOppAccName(records_array[startIndex + 10]);
            detailInfo.setOppBankName(records_array[startIndex + 11]);
            detailInfo.setCurrency(records_array[startIndex + 2]);

            // The date at offset 3 and the time at offset 4 are joined and parsed as
            // yyyyMMddHHmmss. They must be exactly eight and six digits, or DateTimeParseException
            // is thrown.
            String transDateStr = records_array[startIndex + 3] + records_array[startIndex + 4];
            LocalDateTime transDatetime = LocalDateTime.parse(transDateStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            detailInfo.setTransTime(transDatetime);
            detailInfo.setTransDate(transDatetime.toLocalDate());
            String amount = records_array[startIndex + 25];
            // An empty balance at offset 25 is defaulted to 0.00 so that new BigDecimal does not
            // throw.
            if (StringUtils.isEmpty(amount)) {
                amount = "0.00";
            }
            detailInfo.setBalance(new BigDecimal(amount));
            String summary = records_array[startIndex + 34];
            String postscript = records_array[startIndex + 35];
            // 先取SUMMARY的值，如果為空，則取存POSTSCRIPT的值
            if (!(StringUtils.isEmpty(summary))) {
                detailInfo.setExplanation(summary);
            } else {
                detailInfo.setExplanation(postscript);
            }
            // The amount at offset 24 has no empty-value default, so it must be numeric.
            String amt = records_array[startIndex + 24];
            String CRDR_FLAG = records_array[startIndex + 23];//借贷标志
            // The flag at offset 23 is matched case-insensitively against "c": C or c sets the
            // credit amount; any other value, including empty, sets the debit amount. The opposite
            // side is set to 0.00.
            if ("c".equalsIgnoreCase(CRDR_FLAG)) {
                detailInfo.setCreditAmount(new BigDecimal(amt));
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            } else {
                detailInfo.setCreditAmount(new BigDecimal("0.00"));
                detailInfo.setDebitAmount(new BigDecimal(amt));
            }
            // The raw record values are kept as a JSON string on the record, next to the mapped
            // fields.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tr_acdt", tr_acdt);
            jsonObject.put("host_serial_no", host_serial_no);
            jsonObject.put("crdr_flag", CRDR_FLAG);
            jsonObject.put("amt", amt);
            jsonObject.put("SUMMARY", summary);
            jsonObject.put("POSTSCRIPT", postscript);
            detailInfo.setJsonMap(jsonObject.toJSONString());
            // The host serial number at offset 5 also serves as the bank detail number.
            detailInfo.setBankDetailNo(host_serial_no);
            detailInfoList.add(detailInfo);
        }
        return detailInfoList;
    }
}
