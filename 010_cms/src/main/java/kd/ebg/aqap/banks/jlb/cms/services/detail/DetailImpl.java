/*
 * Builds and reads the bank's 200110 account-detail exchange. pack writes an XML request with the
 * account, currency and a yyyyMMdd date range under the common head, then wraps it through Common.
 * recv unwraps the raw reply before parse sees it. parse checks the head's response code, reads
 * the record and field counts from the body, and splits the pipe-delimited serial_record into a
 * grid that parseR2 maps, row by row, into DetailInfo objects. The request sequence and the
 * charset, used both to write and to read XML, both come from the shared request context.
 */
package kd.ebg.aqap.banks.jlb.cms.services.detail;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jlb.cms.services.Common;
import kd.ebg.aqap.banks.jlb.cms.services.Packer;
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

/**
 * Serves both the current and the historical detail interfaces with the same pack and parse, so
 * both query kinds send the same 200110 message.
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    /**
     * Localized platform name that prefixes the log line and the error message raised in parse.
     */
    private String baseMsg = ResManager.loadKDString("吉林银行现金交易平台", "DetailImpl_0", "ebg-aqap-banks-jlb-cms", new Object[0]);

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
        return ResManager.loadKDString("查询账户明细(200110交易)", "DetailImpl_1", "ebg-aqap-banks-jlb-cms", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest req) {

        BankAcnt acnt = req.getAcnt();
        // The sequence taken from the request context becomes the head's request number; tr_code
        // must stay equal to getBizCode.
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "200110";
        // 1.组装报文头
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        // 2.组装报文体
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acno", acnt.getAccNo());
        JDomUtils.addChild(body, "cur_code", req.getBankCurrency());
        // Both dates are sent as yyyyMMdd, so any time of day is dropped; a null start or end date
        // throws here before anything is sent.
        JDomUtils.addChild(body, "start_date", req.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(body, "end_date", req.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        //3. 转成字符串
        String encoding = RequestContextUtils.getCharset();
        // The XML is written without a declaration because Common.createCommonMsg wraps it into
        // the outer message.
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        //4. 包装成通用报文
        return Common.createCommonMsg(xmlMsg);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {
        List<DetailInfo> details = new ArrayList<>(8);
        //1: 将str转换为jdom
        String encoding = RequestContextUtils.getCharset();
        // Parsed with the same context charset that pack used to write.
        Element ap = JDomUtils.string2Root(rspStr, encoding);

        //2: 获取head和body
        Element head = ap.getChild("head");

        Element body = ap.getChild("body");
        //3: 获取并解析报文头Head
        BankResponse response = Common.parseBankResponse(head);

        //4: 明细获取状况判断
        if (!"0_0000".equals(response.getResponseCode())) {
            // Any code other than "0_0000" aborts with an exception that carries the code and
            // message, so no partial list is returned.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s查询账户明细失败，原因：%2$s,%3$s",
                    "DetailImpl_4", "ebg-aqap-banks-jlb-cms", new Object[0]), baseMsg, response.getResponseCode(), response.getResponseMessage()));
        }
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");

        // -1 marks a missing count; a missing record_num therefore takes the empty-result path
        // below instead of failing.
        int recordNum = -1;
        if (!(StringUtils.isEmpty(record_num))) {
            recordNum = Integer.parseInt(record_num);
        }

        int fieldNum = -1;
        if (!(StringUtils.isEmpty(field_num))) {
            fieldNum = Integer.parseInt(field_num);
        }


        // Zero, negative or absent record counts return an empty response rather than an error.
        if (recordNum <= 0) {
            log.info(baseMsg + "本次交易明细查询返回结果为空，无交易明细。");
            return new EBBankDetailResponse(details);
        }
        String content = body.getChildTextTrim("serial_record");

        // The grid is recordNum rows by fieldNum columns; fieldNum must be positive here or the
        // array sizes break.
        String[][] r2 = parseRecord(content, recordNum, fieldNum);

        for (int k = 0; k < r2.length; k++) {
            String[] r2_k = r2[k];
            DetailInfo detailInfo = parseR2(r2_k);
            details.add(detailInfo);
        }
        log.info("===解析<交易明细>报文结束===");
        return new EBBankDetailResponse(details);

    }


    /**
     * Reads fixed column positions of one row, so each row needs at least 45 fields (index 44 is
     * the credit amount); 43 is the debit, 25 the balance and 34 the summary.
     */
    private DetailInfo parseR2(String[] r2_k) {
        String acno = r2_k[1];
        String tr_currency = r2_k[2];
        String tr_acdt = r2_k[3];
        String tr_time = r2_k[4];
        String tranDate = tr_acdt + tr_time;
        String acname = r2_k[7];
        String opp_acno = r2_k[8];
        String opp_acname = r2_k[10];
        String oppBank = r2_k[11];
        String balance = r2_k[25];
        String summary = r2_k[34];
        String rcvamt = r2_k[44];
        String payamt = r2_k[43];

        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setAccNo(acno);
        detailInfo.setAccName(acname);
        detailInfo.setOppAccNo(opp_acno);
        detailInfo.setOppAccName(opp_acname);
        detailInfo.setBankName(oppBank);
        detailInfo.setCurrency(tr_currency);
        // The 8-digit accounting date and 6-digit time are joined into one yyyyMMddHHmmss string;
        // a blank or short part makes the parse throw.
        detailInfo.setTransTime(LocalDateTime.parse(tranDate, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // The transaction date is derived from the parsed time so the two always agree.
        detailInfo.setTransDate(detailInfo.getTransTime().toLocalDate());

        // Blank amounts are left unset rather than zero; a non-numeric value throws
        // NumberFormatException.
        if (!StringUtils.isEmpty(payamt)) {
            detailInfo.setDebitAmount(new BigDecimal(payamt));
        }
        if (!StringUtils.isEmpty(rcvamt)) {
            detailInfo.setCreditAmount(new BigDecimal(rcvamt));
        }
        detailInfo.setExplanation(summary);
        // A blank balance falls back to 0.00 with a log line instead of failing the whole query.
        if (StringUtils.isEmpty(balance)) {
            balance = "0.00";
            log.info("银行返回的余额为空");
        }
        detailInfo.setBalance(new BigDecimal(balance));
        return detailInfo;
    }

    //解析二维数组，跳过第一行
    private String[][] parseRecord(String serial_record, int recordNum, int fieldNum) {
        // Tokens are read in row order; the first fieldNum tokens are a header row and are
        // skipped. With fieldNum 45, grid row 0 reads tokens 45–89 and row 1 reads 90–134, so
        // (recordNum + 1) × fieldNum tokens are needed or indexing fails.
        String[] allrecord = StringUtils.split(serial_record, "|");
        String[][] r2 = new String[recordNum][fieldNum];
        for (int i = 0; i < recordNum; i++) {
            for (int j = 0; j < fieldNum; ++j) {
                r2[i][j] = allrecord[(i + 1) * fieldNum + j];
            }
        }
        return r2;
    }


    @Override
    public String recv(final InputStream is) {
        // Strips the bank's common wrapper so parse receives the bare XML.
        return Common.parseRecvMsg(super.recv(is));
    }
}
