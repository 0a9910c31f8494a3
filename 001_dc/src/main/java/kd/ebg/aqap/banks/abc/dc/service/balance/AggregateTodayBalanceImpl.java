/*
 * Queries the current-day balance of an aggregation account with bank code CQRA04. pack sends the
 * normalized debit account, its area code and the currency. parse checks the header code against
 * 0000, reads the available and ledger balances from the Acc element, and confirms the account in
 * RespPrvData1 before returning one BalanceInfo. The currency is copied from the request, not the
 * reply. match applies this implementation only to configured aggregation accounts.
 */
package kd.ebg.aqap.banks.abc.dc.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AggregateTodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    public String pack(BankBalanceRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA04", Sequence.genSequence());
        Element Cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(Cmp, "DbCur", rqst.getBankCurrency());
        String requestString = ABC_DC_Packer.covert2ABCMessage(root);
        return requestString;
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankAcnt acnt = request.getAcnt();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        ParserUtils.checkRspCode(request.getAcnt(),
                ResManager.loadKDString("归集户历史可用余额查询", "AggregateTodayBalanceImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]),
                rsp, "0000");


        Element Acc = root.getChild("Acc");
        String availBal = Acc.getChildTextTrim("AvailBal");
        String bal = Acc.getChildTextTrim("Bal");

        List<BalanceInfo> resultList = new ArrayList<>(1);
        BalanceInfo info = new BalanceInfo();
        // AvailBal and Bal must both hold numeric text; a missing or non-numeric value makes the
        // BigDecimal construction throw and fails the parse.
        info.setAvailableBalance(new BigDecimal(availBal));
        info.setCurrentBalance(new BigDecimal(bal));
        info.setBankCurrency(request.getBankCurrency());

        Element Cmp = root.getChild("Cmp");
        String RespPrvData1 = Cmp.getChildTextTrim("RespPrvData1");
        // RespPrvData1 is pipe-separated, with the account as its second field (index 1). If that
        // field differs from the request account after fixAccNoTo15Or19, the query fails instead
        // of returning an empty list.
        String[] temp = StringUtils.split(RespPrvData1, "|");
        String accNo = temp[1];
        if (accNo.equals(AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()))) {
            info.setBankAcnt(request.getAcnt());
            resultList.add(info);
            EBBankBalanceResponse response = new EBBankBalanceResponse(resultList);
            return response;
        }else{
            throw EBExceiptionUtil.serviceException("error account");
        }
    }

    public String getDeveloper() {
        return "hhm";
    }

    public String getBizCode() {
        return "CQRA04";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("归集户当日可用余额查询。", "AggregateTodayBalanceImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        return BankBusinessConfig.isAggregatorsAcnt(request.getAcnt().getAccNo());
    }
}
