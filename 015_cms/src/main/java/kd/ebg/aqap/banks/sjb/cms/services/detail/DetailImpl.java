/*
 * Sends the 200110 detail query and turns the answer into DetailInfo records. pack puts account,
 * currency and date range into the common ap head and body from TPacker and frames the XML with
 * TCommon.createCommonMsg; recv strips that frame again before parse sees the text. parse rejects
 * any code but 0_0000, returns an empty list when the record count is missing or not positive, and
 * otherwise takes the records either from a proxy file or from serial_record. TCommon.parseMFS
 * cuts that text into rows, and parseRecord maps each row by fixed field positions.
 */
package kd.ebg.aqap.banks.sjb.cms.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.banks.sjb.cms.utils.TPacker;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询账户明细（200110）：明细在报文 serial_record 中返回，或（file_flag 为 1）以文件放在前置代理上。
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "200110";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户明细", "DetailImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The request sequence becomes req_no; the two-argument head leaves file_flag at "0",
        // meaning no file is sent with the request.
        Element ap = TPacker.createCommonHead("200110", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        // BASIC_ISO_DATE writes eight digits, year, month, day, with no separators.
        JDomUtils.addChild(body, "start_date", request.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(body, "end_date", request.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        // Serialized without an XML declaration, then prefixed with the byte length and "00" flag.
        return TCommon.createCommonMsg(JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset()));
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // responseStr has already lost its 12-character frame in recv.
        Element ap = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");
        BankResponse response = TCommon.parseBankResponse(head);
        // The code is succ_flag and ret_code joined by "_"; any other value than 0_0000 throws
        // with that code and the message.
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户明细失败，原因：%1$s,%2$s",
                    "DetailImpl_1", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        Element body = ap.getChild("body");
        List<DetailInfo> details = new ArrayList<>(16);
        String recordNum = body.getChildTextTrim("record_num");
        // An empty or non-positive count ends here, so no file is fetched; a non-numeric count
        // throws NumberFormatException.
        if (StringUtils.isEmpty(recordNum) || Integer.parseInt(recordNum) <= 0) {
            return new EBBankDetailResponse(details);
        }
        // file_flag is read from the head but the file name from the body; with flag "1" the text
        // is fetched from the proxy through RespFileUtils.
        String content = "1".equals(head.getChildTextTrim("file_flag"))
                ? new RespFileUtils().getRspFileData(body.getChildTextTrim("file_name"))
                : body.getChildTextTrim("serial_record");
        BankAcnt acnt = request.getAcnt();
        // field_num must be present and numeric, or Integer.parseInt throws; parseMFS may give
        // fewer rows than record_num when the text runs short.
        for (String[] r : TCommon.parseMFS(content, Integer.parseInt(recordNum), Integer.parseInt(body.getChildTextTrim("field_num")))) {
            details.add(parseRecord(acnt, r));
        }
        return new EBBankDetailResponse(details);
    }

    /**
     * Fields used: 2 currency, 3 date, 4 time, 5 host serial number, 8/10/11 the counterparty's
     * account, name and bank, 23 debit/credit flag (C credit), 24 amount, 25 balance, 34 summary.
     */
    private DetailInfo parseRecord(BankAcnt acnt, String[] r) {
        // Each row must hold at least 35 fields, since index 34 is read; a shorter row throws
        // ArrayIndexOutOfBoundsException.
        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setAccNo(acnt.getAccNo());
        detailInfo.setAccName(acnt.getAccName());
        detailInfo.setBankName(acnt.getBankName());
        detailInfo.setBankVersionID(acnt.getBankVersionId());
        detailInfo.setBankLoginID(acnt.getBankLoginId());
        detailInfo.setCurrency(r[2]);
        // Date and time are joined into 14 digits, e.g. a time field 093015 gives 09:30:15 on that
        // day.
        LocalDateTime transTime = LocalDateTime.parse(r[3] + r[4], DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        detailInfo.setTransTime(transTime);
        detailInfo.setTransDate(transTime.toLocalDate());
        detailInfo.setOppAccNo(r[8]);
        detailInfo.setOppAccName(r[10]);
        detailInfo.setOppBankName(r[11]);
        BigDecimal amt = new BigDecimal(r[24]);
        // Only C (any case) counts as credit; any other flag, empty included, puts the amount on
        // the debit side and zero on the other.
        boolean credit = "C".equalsIgnoreCase(r[23]);
        detailInfo.setCreditAmount(credit ? amt : BigDecimal.ZERO);
        detailInfo.setDebitAmount(credit ? BigDecimal.ZERO : amt);
        // An empty balance is stored as 0.00 instead of failing in the BigDecimal constructor.
        detailInfo.setBalance(new BigDecimal(StringUtils.isEmpty(r[25]) ? "0.00" : r[25]));
        detailInfo.setExplanation(r[34]);
        detailInfo.setBankDetailNo(r[5]);
        // Keeps four raw fields as a JSON string next to the parsed values.
        JSONObject json = new JSONObject();
        json.put("tr_acdt", r[3]);
        json.put("host_serial_no", r[5]);
        json.put("crdr_flag", r[23]);
        json.put("amt", r[24]);
        detailInfo.setJsonMap(json.toJSONString());
        return detailInfo;
    }

    @Override
    public String recv(InputStream inputStream) {
        // Removes the 10-digit length and 2-character flag before parse gets the XML.
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }
}
