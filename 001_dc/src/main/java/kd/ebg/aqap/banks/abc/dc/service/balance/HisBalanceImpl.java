/*
 * Queries daily historical balances with the CQRC17 request over the request's start and end dates
 * and turns each returned record into a balance entry. pack refuses the notice-deposit account
 * type before it builds anything. parse checks the header code against "0000", then reads records
 * either from a result file or from one inline "|"-separated text. Records are laid out flat with
 * fieldNum values each, and only the first three values of each record (date, balance, available
 * balance) are read. match accepts accounts that are neither fixed nor aggregator accounts.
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
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description: 历史余额查询
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    @Override
    public String pack(BankBalanceRequest request) {

        BankAcnt acnt = request.getAcnt();

        // 通知存款户不支持历史余额查询
        String accType = BankAcntPropertyConfig.getAccType(acnt.getAccNo());

        // The type check ignores case and surrounding spaces and runs before any message is built,
        // so such accounts fail in pack and no request is sent.
        if ("tzck".equalsIgnoreCase(accType.trim())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("通知存款户不支持历史余额查询。", "", "ebg-aqap-banks-abc-dc", new Object[0]));
        }

        Element root = ABC_DC_Packer.createABCRoot4New("CQRC17", Sequence.genSequence());

        Element cmp = JDomUtils.addChild(root, "Cmp");

        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbCur", request.getBankCurrency());

        Element corp = JDomUtils.addChild(root, "Corp");
        // Both dates are sent as yyyyMMdd with no time part.
        JDomUtils.addChild(corp, "StartDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(corp, "EndDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        ParserUtils.checkRspCode(request.getAcnt(),
                ResManager.loadKDString("历史余额查询","HisBalanceImpl_0","ebg-aqap-banks-abc-dc", new Object[0]),
                rsp,
                "0000");

        Element cmp = root.getChild("Cmp");
        Element cme = root.getChild("Cme");
        //记录数
        String recordNumStr = ParserUtils.checkUnNullableElement(cme,"RecordNum");
        // This count controls the loop below; a non-numeric value throws NumberFormatException.
        int recordNum = Integer.parseInt(recordNumStr);
        // With zero records the method returns an empty list before it reads FileFlag or any
        // record data, so an empty reply needs neither.
        if (0 == recordNum) {
            return new EBBankBalanceResponse(Lists.newArrayListWithCapacity(1));
        }

        String[] splits;
        String fileFlag = ParserUtils.checkUnNullableElement(root,"FileFlag");

        // A FileFlag of "1" means the records come from the file named in BatchFileName; any other
        // value means they are inline in RespPrvData.
        if ("1".equalsIgnoreCase(fileFlag)) {
            String fileName = ParserUtils.checkUnNullableElement(cmp,"BatchFileName");
            splits = ResponseFileUtils.getBalanceRspRecords(fileName, "");
        } else {
            //明细记录明细解析
            String respPrvData = ParserUtils.checkUnNullableElement(cmp,"RespPrvData");
            splits = StringUtils.split(respPrvData, "|");
        }

        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        // FieldNum is the number of values per record and sets the step through the flat splits
        // array.
        int fieldNum = Integer.parseInt(fieldNumStr);

        List<BalanceInfo> resultList = new ArrayList<BalanceInfo>(recordNum);
        // Record i starts at index i * fieldNum; with fieldNum 4, record 2 uses indices 8, 9 and
        // 10. The array must reach index (recordNum - 1) * fieldNum + 2, or a read throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < recordNum; i++) {
            BalanceInfo balance = new BalanceInfo();

            //日期和时间
            String dateStr = splits[i * fieldNum + 0];
            // The bank sends only a date, so six zeros are appended and the value is parsed as
            // midnight of that day.
            balance.setBalanceDateTime(LocalDateTime.parse(dateStr + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

            //余额
            String balanceStr = splits[i * fieldNum + 1];
            balance.setCurrentBalance(new BigDecimal(balanceStr.trim()));

            //可用余额
            String availableBalanceStr = "";
            availableBalanceStr = splits[i * fieldNum + 2];
            // Both balances are trimmed before parsing; blank text would throw
            // NumberFormatException.
            balance.setAvailableBalance(new BigDecimal(availableBalanceStr.trim()));
            
            //账号
            balance.setBankAcnt(request.getAcnt());
            //币种
            balance.setBankCurrency(request.getBankCurrency());

            resultList.add(balance);
        }

        return new EBBankBalanceResponse(resultList);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "CQRC17";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("CQRC17(历史余额)", "HisBalanceImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Fixed accounts are left to FixedBalanceImpl, whose match accepts them.
        return !BankPropertyConfig.isFixedAcnt(request.getAcnt().getAccNo())
                && !BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }
}
