/*
 * Answers balance queries for a bank version whose balances arrive in files. It first runs the
 * shared SFTP fetch so newly arrived files are stored, then reads the stored balance for each
 * requested account and currency. match accepts every request, and developer and bizCode are null.
 */
package kd.ebg.aqap.proxy.oversea;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Balance of an overseas bank that reports balances in files: the bank's files are fetched and
 * handled first, then the latest reported balance of each account is returned.
 */
public abstract class AbstractOverseaBalanceImpl implements IBalance {

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        // The fetch runs before any read so that balances from files arrived since the last query
        // are included. A fetch failure throws, and no balance is returned.
        OverseaFileProcessor.fetchAndProcess();
        List<BalanceInfo> balances = new ArrayList<>(request.getBankAcntList().size());
        for (BankAcnt acnt : request.getBankAcntList()) {
            // A currency given on the request overrides each account's own currency.
            String currency = request.getBankCurrency() == null ? acnt.getCurrency() : request.getBankCurrency();
            BalanceInfo info = new BalanceInfo();
            info.setBankAcnt(acnt);
            info.setBankCurrency(currency);
            OverseaBalance balance = OverseaDBHelper.getBalance(acnt.getAccNo(), currency);
            // A missing stored balance marks only that account with an error. The other accounts
            // are still answered.
            if (balance == null) {
                info.setError(ResManager.loadKDString("银行尚未发来该账号的余额报告。", "AbstractOverseaBalanceImpl_0", "ebg-aqap-business"));
            } else {
                info.setCurrentBalance(balance.getCurrentBalance());
                // Available balance is filled with the same stored current balance.
                info.setAvailableBalance(balance.getCurrentBalance());
                info.setBalanceDateTime(balance.getBalanceDate());
            }
            balances.add(info);
        }
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // Always true, so this implementation takes every balance request routed to it.
        return true;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "AbstractOverseaBalanceImpl_1", "ebg-aqap-business");
    }
}
