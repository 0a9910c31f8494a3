/*
 * Serves historical balance queries (transaction code 200501) by joining three steps.
 * HisBalancePacker builds the request XML, recv unwraps the raw reply through
 * TCommon.parseRecvMsg, and HisBalanceParser turns that XML into balance records.
 */
package kd.ebg.aqap.banks.sjb.cms.services.balance;

import java.io.InputStream;
import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        return HisBalancePacker.packHisBalance(request);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return HisBalanceParser.parseHisBalance(request, responseStr);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    /**
     * Must stay equal to the tr_code that HisBalancePacker writes into the request head.
     */
    @Override
    public String getBizCode() {
        return "200501";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户历史余额。", "HisBalanceImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    /**
     * The raw stream is first read by the parent class and then unwrapped by TCommon.parseRecvMsg,
     * so parse receives only the XML that the parser expects.
     */
    @Override
    public String recv(InputStream inputStream) {
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }
}
