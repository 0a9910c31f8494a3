/*
 * Serves current balance queries (transaction code 200108). TodayBalancePacker builds the request,
 * recv unwraps the raw reply through TCommon.parseRecvMsg, and TodayBalanceParser reads a single
 * balance from it.
 */
package kd.ebg.aqap.banks.sjb.cms.services.balance;

import java.io.InputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    public String pack(BankBalanceRequest request) {
        return TodayBalancePacker.packTodayBalance(request);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        return TodayBalanceParser.parseTodayBalance(request, responseStr);
    }

    public String getDeveloper() {
        return "";
    }

    /**
     * Must stay equal to the tr_code that TodayBalancePacker writes into the request head.
     */
    public String getBizCode() {
        return "200108";
    }
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户余额", "TodayBalanceImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    /**
     * The parent class reads the stream, and TCommon.parseRecvMsg strips the wrapper so that parse
     * receives plain XML.
     */
    public String recv(InputStream inputStream) {
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }

}
