/*
 * Queries an account's transaction details for a date range and turns the bank's pipe-delimited
 * records into DetailInfo objects. pack sends account, currency and start and end dates formatted
 * as yyyyMMdd. parse checks the response code, reads the record and field counts, and takes the
 * record text either from a downloaded file or from the reply body. parseRecord cuts that text
 * into a grid of rows and columns. parseR2 then maps each row by fixed column positions, plus an
 * optional configured field map, into one DetailInfo.
 */
package kd.ebg.aqap.banks.jjccb.cmp.services.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Common;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.FileDownloadUtil;
import kd.ebg.aqap.banks.jjccb.cmp.services.util.Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        BankAcnt acnt = bankDetailRequest.getAcnt();
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200110";
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");

        JDomUtils.addChild(body, "acno", acnt.getAccNo()); //  账号
        JDomUtils.addChild(body, "cur_code", bankDetailRequest.getBankCurrency()); // 货币代号
        // Only the calendar day of each bound is sent; both are formatted with the same yyyyMMdd
        // pattern.
        JDomUtils.addChild(body, "start_date", bankDetailRequest.getStartDate()
                                                                .format(DateTimeFormatter.ofPattern("yyyyMMdd"))); //开始日期
        JDomUtils.addChild(body, "end_date", bankDetailRequest.getEndDate()
                                                              .format(DateTimeFormatter.ofPattern("yyyyMMdd"))); //结束日期
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDecAndPrettyFormat(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
        FileDownloadUtil fileDownloadUtil = new FileDownloadUtil();
        List<DetailInfo> details = new ArrayList<>(1);
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        Element body = ap.getChild("body");
        BankResponse response = Common.parseBankResponse(head);
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(
                            ResManager.loadKDString("查询账户明细失败，原因：%1$s ,%2$s", "DetailImpl_3",
                                    "ebg-aqap-banks-jjccb-cmp"),
                            response.getResponseCode(), response.getResponseMessage()));
        }
        String record_num = body.getChildTextTrim("record_num"); //记录总数
        String field_num = body.getChildTextTrim("field_num");//字段总数
        // Both counts default to -1 when absent; a missing record_num therefore ends parsing below
        // with an empty list.
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }

        // Zero or negative record counts return an empty response; this is logged at error level
        // but is not treated as a failure.
        if (recordNum <= 0) {
            log.error("本次交易明细查询返回结果为空，无交易明细。");
            return new EBBankDetailResponse(details);
        }

        // The flag sits in the head, not the body; only the value "1" selects the file path, and
        // anything else, including absence, reads serial_record from the body.
        String file_flag = head.getChildTextTrim("file_flag"); //文件标志，1：文件，0报文
        String content = "";
        if ("1".equals(file_flag)) { //报文返回文件名
            log.info("本次交易明细查询返回'文件'");
            String file_name = body.getChildTextTrim("file_name");
            try {
                // A download failure is logged and rethrown as a service exception with the
                // original cause attached.
                content = fileDownloadUtil.doBiz(file_name);
            } catch (Exception e) {
                log.error("[查询交易明细]获取文件失败", e);
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("[查询交易明细]获取文件失败。", "DetailImpl_1",
                                "ebg-aqap-banks-jjccb-cmp"), e);
            }
        } else {
            log.info("本次交易明细查询返回'报文'");
            content = body.getChildTextTrim("serial_record"); // 报文
        }
        log.info("本次交易明细查询返回明细内容：" + content);
        // A missing field_num leaves fieldNum at -1, which the array allocation in parseRecord
        // rejects with NegativeArraySizeException.
        String[][] r2 = parseRecord(content, recordNum, fieldNum);
        // The field map is looked up by bank version and the 200110 code; it may be null, which
        // parseR2 handles.
        DetailFieldConf detailField = DetailFieldUtil.getInstance()
                .getDetailField(EBContext.getContext()
                                         .getBankVersionID(), "200110");
        for (int k = 0; k < r2.length; k++) {
            String[] r2_k = r2[k];
            DetailInfo detailInfo = parseR2(r2_k, bankDetailRequest, detailField);
            details.add(detailInfo);
        }
        log.info("===解析<交易明细>内容结束===");
        return new EBBankDetailResponse(details);
    }

    /**
     * Reads columns up to index 44, so each row needs at least 45 fields; column 0 is never read.
     * Column 43 becomes the debit amount and column 44 the credit amount.
     */
    private DetailInfo parseR2(String[] r2_k, BankDetailRequest req, DetailFieldConf detailField) {

        String acno = r2_k[1];
        String tr_currency = r2_k[2];
        String tr_acdt = r2_k[3];
        String tr_time = r2_k[4];
        String host_serial_no = r2_k[5];
        String tranDate = tr_acdt + tr_time;
        String acname = r2_k[7];
        String opp_acno = r2_k[8];
        String opp_acname = r2_k[10];
        String oppBank = r2_k[11];
        String crdr_flag = r2_k[23];
        String amt = r2_k[24];
        String balance = r2_k[25];
        String summary = r2_k[34];
        String summary2 = r2_k[35]; // 交易摘要2
        String rcvamt = r2_k[44]; //收入额
        String payamt = r2_k[43]; //支出额

        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setAccNo(acno);
        detailInfo.setAccName(acname);
        detailInfo.setBankName(req.getAcnt()
                                  .getBankName());
        detailInfo.setOppAccNo(opp_acno);
        detailInfo.setOppAccName(opp_acname);
        detailInfo.setOppBankName(oppBank);
        detailInfo.setCurrency(tr_currency);

        // Malformed day or time text throws DateTimeParseException here, which aborts the whole
        // parse rather than skipping the row.
        detailInfo.setTransDate(LocalDate.parse(tr_acdt, DateTimeFormatter.ofPattern("yyyyMMdd")));
        detailInfo.setTransTime(LocalDateTime.parse(tranDate, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

        if (!StringUtils.isEmpty(payamt)) {
            detailInfo.setDebitAmount((new BigDecimal(payamt)));
        }
        if (!StringUtils.isEmpty(rcvamt)) {
            detailInfo.setCreditAmount(new BigDecimal(rcvamt));
        }
        detailInfo.setExplanation(summary); // 摘要

        // 按配置改用交易摘要2作为摘要
        if (BankBusinessConfig.isPostscript2Exp()) {
            detailInfo.setExplanation(summary2);
        }

        JSONObject jsonObject = new JSONObject();
        String json = null;
        if (detailField != null) {
            // The row is rejoined with the configured separator, each field followed by one, so
            // MatchRule can pick fields by their configured positions.
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < r2_k.length; j++) {
                sb.append(r2_k[j])
                  .append(detailField.getSplit());
            }
            json = MatchRule.getInstance()
                            .getDetailJsonWithNonStructuredData(detailField.getDetailFields(), sb.toString(),
                                    detailField.getSplit());
        }
        if (StringUtils.isNotEmpty(json)) {
            jsonObject = JSON.parseObject(json);
        }
        // These fixed keys are written after the configured JSON, so they overwrite any same-named
        // keys from it. When no field map exists, they are the only keys.
        jsonObject.put("tr_acdt", tr_acdt);//交易日期
        jsonObject.put("host_serial_no", host_serial_no);//主机流水号
        jsonObject.put("crdr_flag", crdr_flag);//借贷标志
        jsonObject.put("amt", amt);//交易金额
        jsonObject.put("oppAccNo", opp_acno);//对方账号

        detailInfo.setJsonMap(jsonObject.toJSONString());
        detailInfo.setBankDetailNo(host_serial_no);
        // The balance is parsed without an empty check, so an empty column 25 throws
        // NumberFormatException.
        detailInfo.setBalance(new BigDecimal(balance));
        // The receipt number is derived from the account, day and the final JSON, so the puts
        // above must come first.
        String receiptNo = MatchRule.getInstance()
                                    .getReceiptNo(acno, tr_acdt, jsonObject.toJSONString());
        detailInfo.setReceiptNo(receiptNo);//回单号
        return detailInfo;
    }

    /**
     * 最终解析成一个二维数组，记录数作为行，字段数作为列
     */
    private String[][] parseRecord(String serial_record, int recordNum, int fieldNum) {
        // Tokens are read past the first fieldNum entries. For example, with recordNum 2 and
        // fieldNum 3, row 0 takes tokens 3 to 5 and row 1 takes tokens 6 to 8. At least
        // (recordNum+1)*fieldNum tokens are needed, or an ArrayIndexOutOfBoundsException follows.
        String[] allrecord = StringUtils.split(serial_record, "|");
        String[][] r2 = new String[recordNum][fieldNum];
        for (int i = 0; i < recordNum; i++) {
            for (int j = 0; j < fieldNum; j++) {
                r2[i][j] = allrecord[(i + 1) * fieldNum + j];
            }
        }

        return r2;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Matches the transaction code that pack writes into the header.
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户明细(200110交易)", "DetailImpl_2",
                "ebg-aqap-banks-jjccb-cmp");
    }

    @Override
    public String recv(InputStream inputStream) {
        // The reply is unwrapped by Common.parseRecvMsg before parse reads it as XML.
        return Common.parseRecvMsg(super.recv(inputStream));
    }

}
