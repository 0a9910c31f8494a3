/*
 * Base class for bank-specific balance queries. doBiz calls process once, or, when isSupportPage
 * allows, resets the paging markers and calls process until isLastPage, merging all returned
 * balances. process does one exchange with the bank. Before each stage it records a process flag
 * in the EBContext: packing, connecting, connected and parsing. On failure it stores the exception
 * in the context and wraps it. The helpers turn response text into BigDecimal values; the current
 * balance is required, while the available and previous-day balances are optional.
 */
package kd.ebg.aqap.business.balance.atomic;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractBalanceImpl extends AbstractBankXmlImpl implements IBalanceTransfer, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractBalanceImpl.class);

    boolean async() {
        return false;
    }

    @Override
    public boolean match(BankBalanceRequest client) {
        return true;
    }

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest bankBalanceRequest) {
        EBBankBalanceResponse ebBankBalanceResponse;
        if (isSupportPage(bankBalanceRequest)) {
            // Sets the page to "0" and not-last before the loop. The loop itself never changes
            // these markers, so isLastPage() has to become true through calls made inside process
            // for the loop to end.
            doBizWithPagePre(bankBalanceRequest);
            EBBankBalanceResponse responses = doBizWithPage(bankBalanceRequest);
            ebBankBalanceResponse = responses;
        } else {
            ebBankBalanceResponse = process(bankBalanceRequest);
        }
        return ebBankBalanceResponse;
    }

    public EBBankBalanceResponse doBizWithPage(BankBalanceRequest bankBalanceRequest) {
        // Example: page one returns 3 balances and page two returns 2 and marks the last page,
        // giving one response with 5 balances.
        List<BalanceInfo> balances = new ArrayList<>(16);
        try {
            do {
                EBBankBalanceResponse response = process(bankBalanceRequest);
                // Pages with no balances add nothing.
                if (CollectionUtil.isNotEmpty(response.getBalances())) {
                    balances.addAll(response.getBalances());
                }
            } while (!isLastPage());
        } catch (Exception e) {
            // Any exception from process, including a rate-limit refusal on a later page, ends the
            // whole call, and the balances gathered so far are discarded.
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankBalanceResponse(balances);
    }


    public void doBizWithPagePre(BankBalanceRequest bankBalanceRequest) {
        setCurrentPage("0");
        setLastPage(false);
    }

    public EBBankBalanceResponse process(BankBalanceRequest bankBalanceRequest) {
        if (canDoIt()) {
            try {
                // Flags are set before each stage, so the flag left in the context tells which
                // stage failed.
                EBContext.getContext().setProcessFlag(PROCESS_PACK);
                String sendData = pack(bankBalanceRequest);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
                Preconditions.checkNotNull(sendData, MultiLang.getBankRequestDataEmptyTip());
                ConnectionFactory connectionFactory = getConnectionFactory();
                IConnection connection = getConnection(connectionFactory);
                openConnection(connection);
                EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, sendData);
                    try (InputStream inputStream = getInputStream(connection)) {
                        String response = recv(inputStream);
                        EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                        EBBankBalanceResponse parse = parse(bankBalanceRequest, response);
                        return parse;
                    }
                }
            } catch (Exception e) {
                // The exception is recorded in the context before it is wrapped and rethrown.
                EBContext.getContext().setExceptionMsg(e);
                String msg = ResManager.loadKDString("查询余额出现异常。", "AbstractBalanceImpl_0", "ebg-aqap-business", new Object[0]);
                throw EBExceiptionUtil.serviceException(msg, e);
            }

        } else {
            // The message reports getBankInterval(), which is 0 unless a subclass overrides it.
            throw EBExceiptionUtil.serviceException(MultiLang.getLimitRateTip(getBankInterval()));

        }
    }

    public long getBankInterval() {
        return 0;
    }

    /**
     * Paging is off by default, so doBiz calls process once.
     */
    public boolean isSupportPage(BankBalanceRequest bankBalanceRequest) {
        return false;
    }

    /**
     * The second argument holds the value text, for example "1234.56", which becomes BigDecimal
     * 1234.56. An empty value throws a service exception, and non-numeric text makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    public void setCurrentBalance(BalanceInfo balanceInfo, String xpath) {
        if (StringUtils.isNotEmpty(xpath)) {
            balanceInfo.setCurrentBalance(new BigDecimal(xpath));
        } else {
            String msg = ResManager.loadKDString("解析银行响应报文，当日余额字段为空值。", "AbstractBalanceImpl_1", "ebg-aqap-business", new Object[0]);
            throw EBExceiptionUtil.serviceException(msg);
        }
    }

    /**
     * An empty value leaves the available balance unset instead of failing.
     */
    public void setAvailableBalance(BalanceInfo balanceInfo, String xpath) {
        if (StringUtils.isNotEmpty(xpath)) {
            balanceInfo.setAvailableBalance(new BigDecimal(xpath));
        }
    }

    /**
     * An empty value leaves the previous-day available balance unset.
     */
    public void setLastDayAvlBalance(BalanceInfo balanceInfo, String xpath) {
        if (StringUtils.isNotEmpty(xpath)) {
            balanceInfo.setLastDayAvlBalance(new BigDecimal(xpath));
        }
    }

}
