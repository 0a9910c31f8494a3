/*
 * Packs a letter-of-credit query into the message for one page, and parses a response text into
 * credits.
 */
package kd.ebg.aqap.business.credit.queryCredit.atomic;

import java.util.List;

import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.common.entity.biz.credit.Credit;

public interface ICreditQueryTransfer {

    String pack(BankQueryCreditDetailRequest request, Object pageTag);

    List<Credit> parse(BankQueryCreditDetailRequest request, String responseStr);
}
