/*
 * Queries an account's transaction details over a date range using transaction code 200110 and
 * turns each returned record into a DetailInfo. pack writes the account, the currency and the
 * start and end dates (yyyyMMdd) into the body under Packer's common head. recv reads the reply
 * and converts it through Common.parseRecvMsg. parse checks the response code, reads the record
 * and field counts and picks the record text. parseRecord splits that text into a grid, and
 * parseR2 maps each row by fixed field positions.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Common;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    /**
     * A single static logger is shared by all instances and records the branch taken and the raw
     * detail content.
     */
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    public DetailImpl() {
    }

    @Override
    public String getDeveloper() {
        return "DEV";
    }

    @Override
    public String getBizCode() {
        return "IESI109012";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("IESI109012，账户明细查询。", "DetailImpl_0", "ebg-aqap-banks-jxnsb-cmp", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200110";
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", rqst.getBankCurrency());
        JDomUtils.addChild(body, "start_date", rqst.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", rqst.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {
        // The list starts empty and is returned unchanged when the bank reports no records.
        List<DetailInfo> details = new ArrayList<>(8);

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        Element body = ap.getChild("body");

        BankResponse response = Common.parseBankResponse(head);
        String code = response.getResponseCode();
        // Only "0_0000" counts as success. Any other code throws with the bank's code and message
        // before the counts are read.
        if (!"0_0000".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户明细失败，原因：%1$s,%2$s", "DetailImpl_3", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }

        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // A value of -1 marks a missing count. A count that is present but not numeric makes
        // Integer.parseInt throw NumberFormatException.
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }
        // A missing, zero or negative record count returns an empty response without reading any
        // content. A missing field count is not caught here, but it makes parseRecord throw.
        if (recordNum <= 0) {
            log.error("本次交易明细查询返回结果为空，无交易明细。");
            return new EBBankDetailResponse(details);
        }

        // A file_flag of "1" takes the file branch. Any other value, including a missing one,
        // reads the inline serial_record text.
        String file_flag = head.getChildTextTrim("file_flag");
        String content = "";
        if ("1".equals(file_flag)) {
            log.info("本次交易明细查询返回'文件'");
            body.getChildTextTrim("file_name");
            try {
                // 文件内容不下载，明细内容保持为空
                content = "";
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("[查询交易明细]获取文件失败。", "DetailImpl_2", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), e);
            }
        } else {
            log.info("本次交易明细查询返回'报文'");
            content = body.getChildTextTrim("serial_record");
        }
        log.info("本次交易明细查询返回明细内容：" + content);
        // Rows come back in the order they appear in the content, so details keep the bank's
        // order.
        String[][] r2 = parseRecord(content, recordNum, fieldNum);
        for (int k = 0; k < r2.length; k++) {
            String[] r2_k = r2[k];
            DetailInfo detailInfo = parseR2(r2_k, rqst);
            details.add(detailInfo);
        }
        log.info("===解析<交易明细>报文结束===");
        return new EBBankDetailResponse(details);
    }

    /**
     * Maps one record by fixed zero-based positions. Every record needs at least 45 fields because
     * position 44 is read; a shorter row makes the array indexing throw.
     */
    private DetailInfo parseR2(String[] r2_k, BankDetailRequest req) {
        //备注：索引是从0开始的
        String acno = r2_k[1];//交易账号
        String tr_currency = r2_k[2];//交易币种
        String tr_acdt = r2_k[3];//交易日期
        String tr_time = r2_k[4];//交易时间
        String host_serial_no = r2_k[5];//核心交易流水号
        String acname = r2_k[7];//户名
        String opp_acno = r2_k[8];//交易对方账号
        String opp_acname = r2_k[10];//交易对方账户名
        String oppBank = r2_k[11];//交易对方开户行
        String balance = r2_k[25];//账户余额
        String summary = r2_k[34];//摘要
        String summary2 = r2_k[35];//补充摘要
        String rcvamt = r2_k[44];//收方发生额
        String payamt = r2_k[43];//付方发生额
        //组装明细
        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setAccNo(acno);
        detailInfo.setAccName(acname);
        detailInfo.setBankName(req.getAcnt().getBankName());
        detailInfo.setOppAccNo(opp_acno);
        detailInfo.setOppAccName(opp_acname);
        detailInfo.setOppBankName(oppBank);
        detailInfo.setCurrency(tr_currency);
        // The transaction date must be in yyyyMMdd form, or LocalDate.parse throws
        // DateTimeParseException.
        detailInfo.setTransDate(LocalDate.parse(tr_acdt, DateTimeFormatter.ofPattern("yyyyMMdd")));
        // A blank time defaults to "000000", so the combined timestamp falls at midnight on the
        // transaction date.
        if (StringUtils.isEmpty(tr_time)) {
            tr_time = "000000";
        }
        detailInfo.setTransTime(LocalDateTime.parse(tr_acdt + tr_time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // An empty amount leaves that side unset rather than zero, so a record usually carries
        // only a debit or only a credit.
        if (!StringUtils.isEmpty(payamt)) {
            detailInfo.setDebitAmount(new BigDecimal(payamt));
        }
        if (!StringUtils.isEmpty(rcvamt)) {
            detailInfo.setCreditAmount(new BigDecimal(rcvamt));
        }
        detailInfo.setExplanation(summary);
        // Unlike the amounts, the balance has no empty check: an empty value makes new BigDecimal
        // throw NumberFormatException.
        detailInfo.setBalance(new BigDecimal(balance));
        //扩展字段
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tr_acdt", tr_acdt);
        jsonObject.put("rcvamt", rcvamt);
        jsonObject.put("payamt", payamt);
        jsonObject.put("host_serial_no", host_serial_no);
        detailInfo.setJsonMap(jsonObject.toString());
        // The host serial number is stored both in the JSON and as the bank detail number.
        detailInfo.setBankDetailNo(host_serial_no);
        return detailInfo;
    }

    /**
     * Splits the pipe-delimited content and reshapes it into recordNum rows of fieldNum items. The
     * first fieldNum items are skipped, so item (i + 1) * fieldNum + j becomes field j of record
     * i. For example, with 2 records of 3 fields, items 0 to 2 are skipped, record 0 takes items 3
     * to 5 and record 1 takes items 6 to 8, so at least 9 items are required.
     */
    private String[][] parseRecord(String serial_record, int recordNum, int fieldNum) {
        String[] allrecord = StringUtils.split(serial_record, "|");
        // A null split result counts as zero items, so it fails the check below whenever any
        // records are expected.
        int total = allrecord == null ? 0 : allrecord.length;
        // The product is computed as a long so large counts cannot overflow int and slip past the
        // check. Items beyond the required count are ignored.
        if (fieldNum <= 0 || ((long) recordNum + 1) * fieldNum > total) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("[查询交易明细]明细记录数与返回内容不符：记录数%1$s，字段数%2$s，内容项数%3$s。", "DetailImpl_4", "ebg-aqap-banks-jxnsb-cmp", new Object[0]), recordNum, fieldNum, total));
        }
        String[][] r2 = new String[recordNum][fieldNum];
        for (int i = 0; i < recordNum; i++) {
            for (int j = 0; j < fieldNum; j++) {
                r2[i][j] = allrecord[(i + 1) * fieldNum + j];
            }
        }
        return r2;
    }

    @Override
    public String recv(InputStream inputStream) {
        // The base class reads the raw stream, and the text returned here is what
        // Common.parseRecvMsg makes of it.
        String msg = super.recv(inputStream);
        String result = Common.parseRecvMsg(msg);
        return result;
    }


}
