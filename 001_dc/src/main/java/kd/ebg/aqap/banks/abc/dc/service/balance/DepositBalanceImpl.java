/*
 * Builds and reads the CQRA04 request, which returns today's available balance for one account and
 * stores it as a deposit balance. match admits a request only when its start and end dates both
 * equal the current date, the account's business config enables this query, and the account type
 * is not the notice-deposit type. pack puts the account, area code and currency into the Cmp
 * element. parse checks the header code against "0000" before it reads Acc/AvailBal.
 */
package kd.ebg.aqap.banks.abc.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.ITodayDepositBalBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description: 上存余额查询
 */
public class DepositBalanceImpl extends  AbstractBalanceImpl implements ITodayDepositBalBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        // Only the first account in the list is packed; any further accounts in the request are
        // not sent.
        BankAcnt acnt = bankBalanceRequest.getBankAcntList().get(0);

        Element root = ABC_DC_Packer.createABCRoot4New("CQRA04", Sequence.genSequence());

        Element cmp = JDomUtils.addChild(root, "Cmp");

        // The account number goes through fixAccNoTo15Or19 before sending, while the area code is
        // looked up from the whole account object.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(acnt.getAccNo()));
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbCur", bankBalanceRequest.getBankCurrency());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {

        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        ParserUtils.checkRspCode(bankBalanceRequest.getAcnt(),
                ResManager.loadKDString("余额查询", "DepositBalanceImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]),
                rsp,
                "0000");

        Element acc = root.getChild("Acc");
        // checkUnNullableElement makes a missing AvailBal fail here instead of passing null to
        // BigDecimal. The text must still be a plain decimal, or the constructor throws
        // NumberFormatException.
        String depositBal = ParserUtils.checkUnNullableElement(acc, "AvailBal");

        BalanceInfo balance = new BalanceInfo();
        // The bank's available balance fills only the deposit-balance field; the current and
        // available balance fields stay unset.
        balance.setDepositBalance(new BigDecimal(depositBal));
        balance.setBankAcnt(bankBalanceRequest.getAcnt());
        balance.setBankCurrency(bankBalanceRequest.getBankCurrency());

        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }

    @Override
    public String getDeveloper() {
        return "ychiu";
    }

    @Override
    public String getBizCode() {
        return "CQRA04";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("上存余额查询", "DepositBalanceImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        LocalDate today = LocalDate.now();
        // Both dates must equal LocalDate.now(), so a range that ends today but starts yesterday
        // is not matched here.
        boolean matchTime = today.equals(request.getStartDate()) && today.equals(request.getEndDate());
        boolean matchConfig = BankBusinessConfig.isQueryDepositBal(request.getBankAcntList().get(0).getAccNo());
        // 通知存款户不走上存余额查询
        String accType = BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo());
        // The comparison ignores case and any spaces around the configured type.
        boolean accTypeBoolean = !("tzck".equalsIgnoreCase(accType.trim()));
        return matchTime && matchConfig && accTypeBoolean;
    }
}
