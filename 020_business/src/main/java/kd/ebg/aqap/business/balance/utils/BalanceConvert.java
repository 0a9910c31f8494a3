/*
 * Converts balances in both directions. convert(BatchBalanceRequest) builds a BankBalanceRequest:
 * it copies the client header's business fields and takes the bank version, login and customer ID
 * from the thread's EBContext. It also turns the client's ISO currency into the bank's code.
 * convert(EBBankBalanceResponse) maps each BalanceInfo into a client Balance, turning the currency
 * back to ISO, amounts into plain text and the time into text.
 */
package kd.ebg.aqap.business.balance.utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponseBody;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Turns a client's balance request into the bank plug-in's request, and the plug-in's balances
 * into the client's response (ISO currency, amounts and time as text).
 */
public class BalanceConvert {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Needs an EBContext on the current thread. Neither the account list nor the header's account
     * is set here, so the request's getAcnt() gives null until a caller adds one.
     */
    public static BankBalanceRequest convert(BatchBalanceRequest request) {
        EBContext context = EBContext.getContext();
        BankHeader header = new BankHeader();
        header.setBizType(request.getHeader().getBizType());
        header.setSubBizType(request.getHeader().getSubBizType());
        header.setClientName(request.getHeader().getClientName());
        header.setClientVersion(request.getHeader().getClientVersion());
        header.setExtData(request.getHeader().getExtData());
        header.setBankVersionID(context.getBankVersionID());
        header.setBankLoginID(context.getBankLoginID());
        // The customer ID is taken from the context, not from the client header.
        header.setCustomerID(context.getCustomID());
        header.setBizSeqID(request.getHeader().getLogBizSeqID());
        String isoCurrency = request.getHeader().getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(isoCurrency);
        // The bank code is stored in both the header and the request's currency field. The
        // request's getBankCurrency() reads the header's value first.
        header.setBankCurrency(bankCurrency);

        BankBalanceRequest bankRequest = new BankBalanceRequest();
        bankRequest.setHeader(header);
        bankRequest.setCurrency(bankCurrency);
        bankRequest.setStartDate(parseDate(request.getBody().getStartDate()));
        bankRequest.setEndDate(parseDate(request.getBody().getEndDate()));
        return bankRequest;
    }

    public static BatchBalanceResponse convert(EBBankBalanceResponse bankResponse) {
        List<Balance> balances = new ArrayList<>(16);
        // A null response or a null list yields a response with an empty balance list rather than
        // null.
        if (bankResponse != null && bankResponse.getBalances() != null) {
            for (BalanceInfo info : bankResponse.getBalances()) {
                balances.add(convert(info));
            }
        }
        BatchBalanceResponseBody body = new BatchBalanceResponseBody();
        body.setBalances(balances);
        BatchBalanceResponse response = new BatchBalanceResponse();
        response.setBody(body);
        return response;
    }

    private static Balance convert(BalanceInfo info) {
        Balance balance = new Balance();
        if (info.getBankAcnt() != null) {
            balance.setAccNo(info.getBankAcnt().getAccNo());
        }
        String currency = info.getBankCurrency();
        // A bank code that has an ISO mapping is replaced by it. An empty code, or one with no
        // mapping, is passed on unchanged.
        if (StringUtils.isNotEmpty(currency)) {
            String iso = CurrencyUtils.convert2Iso(currency);
            if (StringUtils.isNotEmpty(iso)) {
                currency = iso;
            }
        }
        balance.setCurrency(currency);
        balance.setCurrentBalance(toText(info.getCurrentBalance()));
        balance.setAvailableBalance(toText(info.getAvailableBalance()));
        balance.setLastDayAvailableBalance(toText(info.getLastDayAvlBalance()));
        balance.setFreezeBalance(toText(info.getFreezeBalance()));
        balance.setDepositBalance(toText(info.getDepositBalance()));
        if (info.getBalanceDateTime() != null) {
            balance.setBalanceDateTime(info.getBalanceDateTime().format(DATE_TIME));
        }
        balance.setError(info.getError());
        return balance;
    }

    /**
     * toPlainString avoids exponent form, so 1E+3 becomes 1000. A null amount stays null.
     */
    private static String toText(BigDecimal amount) {
        return amount == null ? null : amount.toPlainString();
    }

    /**
     * Accepts both yyyy-MM-dd and yyyyMMdd text, because dashes are removed before BASIC_ISO_DATE
     * parses yyyyMMdd. Null or empty text gives null, and any other shape throws
     * DateTimeParseException.
     */
    private static LocalDate parseDate(String date) {
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        return LocalDate.parse(date.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
    }
}
