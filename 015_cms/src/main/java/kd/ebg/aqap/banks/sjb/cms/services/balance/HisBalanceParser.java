/*
 * Turns a historical balance reply into balance records. It fails on any non-success head code.
 * When the record count is absent or not positive, it returns a single error record. Otherwise it
 * reads the record text either from a downloaded file or inline from the body, splits it with
 * TCommon.parseMFS and maps each row through parseBal.
 */
package kd.ebg.aqap.banks.sjb.cms.services.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.services.detail.RespFileUtils;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalanceParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceParser.class);

    public static EBBankBalanceResponse parseHisBalance(BankBalanceRequest req, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element head = ap.getChild("head");
        BankResponse response = TCommon.parseBankResponse(head);
        // Only "0_0000" (compared ignoring case) counts as success; any other code throws, and the
        // exception text carries both the code and the message.
        if (!("0_0000".equalsIgnoreCase(response.getResponseCode()))) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("余额查询失败，原因：%1$s,%2$s", "HisBalanceParser_1", "ebg-aqap-banks-sjb-cms", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        Element body = ap.getChild("body");
        List<BalanceInfo> balances = new ArrayList<>(8);
        String record_num = body.getChildTextTrim("record_num");
        String field_num = body.getChildTextTrim("field_num");
        // A missing record_num leaves this at -1, which the check below treats like zero; a
        // non-numeric value makes parseInt throw.
        int recordNum = -1;
        if (!StringUtils.isEmpty(record_num)) {
            recordNum = Integer.parseInt(record_num);
        }
        int fieldNum = -1;
        if (!StringUtils.isEmpty(field_num)) {
            fieldNum = Integer.parseInt(field_num);
        }
        // An empty result does not throw: the caller gets one BalanceInfo that carries the
        // requested account and currency together with an error text.
        if (recordNum <= 0) {
            logger.error("###本次历史余额查询返回结果为空。");
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(req.getAcnt());
            balanceInfo.setBankCurrency(req.getBankCurrency());
            balanceInfo.setError(ResManager.loadKDString("无历史余额信息", "", "", new Object[0]));
            balances.add(balanceInfo);
            return new EBBankBalanceResponse(balances);
        }
        // file_flag is read from the head, not the body. The value "1" means the records are held
        // in the file named in the body; any other value, or no value at all, means they are
        // inline in serial_record.
        String file_flag = head.getChildTextTrim("file_flag");
        String content = "";
        if ("1".equalsIgnoreCase(file_flag)) {
            logger.info("##本次历史余额查询返回'文件'");
            String file_name = body.getChildTextTrim("file_name");
            content = new RespFileUtils().getRspFileData(file_name);
        } else {
            logger.info("###本次历史余额查询返回'报文'");
            content = body.getChildTextTrim("serial_record");
        }
        // recordNum and fieldNum tell parseMFS how many rows and how many fields per row to
        // expect; fieldNum is still -1 when field_num is absent.
        for (String[] r : TCommon.parseMFS(content, recordNum, fieldNum)) {
            balances.add(parseBal(req, r));
        }
        return new EBBankBalanceResponse(balances);
    }

    /**
     * Maps one split row to a balance. Field 0 is the balance and field 2 is the date; field 1 is
     * not read. The currency and account come from the request, not from the row.
     */
    public static BalanceInfo parseBal(BankBalanceRequest req, String[] r) {
        String balance = r[0];
        String date = r[2];
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(req.getAcnt());
        balanceInfo.setBankCurrency(req.getBankCurrency());
        // the date field carries no time part
        balanceInfo.setBalanceDateTime(LocalDate.parse(date, DateTimeFormatter.ofPattern("yy.MM.dd")).atStartOfDay());
        balanceInfo.setCurrentBalance(new BigDecimal(balance));
        // The reply row carries one amount, so it is used as both the current and the available
        // balance.
        balanceInfo.setAvailableBalance(new BigDecimal(balance));
        return balanceInfo;
    }
}
