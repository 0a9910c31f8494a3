/*
 * Queries historical available balances of an aggregation account with bank code CQRB13 and turns
 * the reply into BalanceInfo records. pack builds a request with the debit account, its area code,
 * the currency and a date range. parse checks the header code against 0000, then splits
 * pipe-separated records taken either from a response file or from inline RespPrvData. Only
 * records whose account equals the normalized request account and whose balance is numeric are
 * kept. match restricts this implementation to accounts the configuration lists as aggregation
 * accounts.
 */
package kd.ebg.aqap.banks.abc.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AggregateHisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    /**
     * 功能：归集账户历史可用余额查询
     */
    public String pack(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRB13", Sequence.genSequence());
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        // The account goes through fixAccNoTo15Or19 here, and parse compares returned accounts
        // against the same transformed value, so both sides must change together.
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(Cmp, "DbCur", rqst.getBankCurrency());
        Element Corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(Corp, "QryFlag", "10765");
        // Both ends of the range are sent as eight-digit yyyyMMdd strings.
        JDomUtils.addChild(Corp, "StartDate", rqst.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(Corp, "EndDate", rqst.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        String requestString = ABC_DC_Packer.covert2ABCMessage(root);
        return requestString;
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = ABC_DC_Parser.parseString2Root(responseStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        ParserUtils.checkRspCode(request.getAcnt(), ResManager.loadKDString("归集户历史可用余额查询。", "AggregateHisBalanceImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]), rsp, "0000");

        Element Cmp = root.getChild("Cmp");
        Element Cme = root.getChild("Cme");
        String recordNumStr = ParserUtils.checkUnNullableElement(Cme, "RecordNum");
        int recordNum =Integer.parseInt(recordNumStr);
        // A RecordNum of zero returns an empty response before FileFlag and FieldNum are read, so
        // those elements may be absent in that case.
        if (0 == recordNum) {
            return new EBBankBalanceResponse(Lists.newArrayListWithCapacity(1));
        }

        String fileFlag = ParserUtils.checkUnNullableElement(root, "FileFlag");
        String fieldNumStr = ParserUtils.checkUnNullableElement(Cme, "FieldNum");
        int fieldNum =Integer.parseInt(fieldNumStr);
        String[] splits;
        // When FileFlag is 1, records come from the named batch file. Otherwise they are inline in
        // RespPrvData, whose trailing pipe is removed before splitting.
        if ("1".equalsIgnoreCase(fileFlag)) {
            String fileName = ParserUtils.checkUnNullableElement(Cmp, "BatchFileName");
            splits = ResponseFileUtils.getBalanceRspRecords(fileName, "");

        } else {
            String Data = Cmp.getChildTextTrim("RespPrvData");
            if(Data.endsWith("|"))
                Data = Data.substring(0, Data.length() - 1);
            splits = StringUtils.split(Data, "|");

        }
        // If more fields arrive than RecordNum, the count is recomputed from the data. For
        // example, 20 fields with FieldNum 5 give 4 records, and integer division drops any
        // incomplete trailing group.
        if (splits.length > recordNum) {
            recordNum = splits.length / fieldNum;
        }
        List<BalanceInfo> resultList = new ArrayList<>(recordNum);
        for (int i=0;i<recordNum;i++){
            BalanceInfo balance = new BalanceInfo();
            // Each record is a group of FieldNum fields: index 1 is the account, 2 the currency, 3
            // the balance and 4 the date. With FieldNum 5, record i has its balance at 5*i+3.
            String bal        =  splits[fieldNum*i + 3];
            String date       =  splits[fieldNum*i + 4] ;
            String currency =  splits[fieldNum*i + 2];
            String accNo          =  splits[fieldNum*i + 1];
            try{
                // A record with a non-numeric balance is skipped rather than failing the whole
                // response.
                Double.parseDouble(bal.trim());
            }
            catch(NumberFormatException e){
                continue;
            }
            balance.setAvailableBalance(new BigDecimal(bal.trim()));
            // Appending 000000 to the yyyyMMdd date makes it parse as midnight of that day.
            balance.setBalanceDateTime(LocalDateTime.parse(date+"000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            balance.setBankCurrency(currency);
            // Records for other accounts in the same reply are silently dropped.
            if (accNo.equals(AcntNumberHelper.fixAccNoTo15Or19(request.getAcnt().getAccNo()))) {
                balance.setBankAcnt(request.getAcnt());
                resultList.add(balance);
            }
        }

        EBBankBalanceResponse response = new EBBankBalanceResponse(resultList);
        return response;
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }

    public LocalDate limitDate() {
        return null;
    }

    public String getDeveloper() {
        return "hhm";
    }

    public String getBizCode() {
        return "CQRB13";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("归集账户历史可用余额查询。", "AggregateHisBalanceImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]);
    }
}
