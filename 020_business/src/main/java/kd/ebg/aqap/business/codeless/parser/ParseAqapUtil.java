/*
 * Single entry point for parsing codeless bank responses in this module, forwarding each response
 * string and its request or detail list to the matching specialised parser for credit queries,
 * credit opening, received credits, balances and account details.
 */
package kd.ebg.aqap.business.codeless.parser;

import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.entity.biz.credit.Credit;
import kd.ebg.aqap.common.entity.biz.credit.CreditReceived;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.OpenCreditDetail;

public class ParseAqapUtil {
    public static List<Credit> parseCreditQuery(BankQueryCreditDetailRequest request, String rspStr) throws Exception {
        return ParseCreditUtil.parseCreditQuery(request, rspStr);
    }

    public static List<OpenCreditDetail> parseCreditOpen(List<OpenCreditDetail> openCreditDetails, String rspStr) throws Exception {
        return ParseCreditOpenUtil.parseCreditOpen(openCreditDetails, rspStr);
    }

    /**
     * Overloads the credit-query name; the request's static type picks this received-credit
     * parser, which returns CreditReceived rather than Credit.
     */
    public static List<CreditReceived> parseCreditQuery(BankQueryCreditReceivedDetailRequest request, String rspStr) throws Exception {
        return ParseCreditReceivesUtil.parseCreditQuery(request, rspStr);
    }

    /**
     * Balance responses are parsed by ParseBalanceUtil, which checks the outer status before
     * reading rows.
     */
    public static List<BalanceInfo> parseBalance(BankBalanceRequest request, String rspStr)throws Exception {
        return ParseBalanceUtil.parseBalance(request, rspStr);
    }

    public static List<DetailInfo> parseDetail(BankDetailRequest request, String rspStr) throws Exception {
        return ParseDetailUtil.parseDetail(request,rspStr);
    }


}
