/*
 * Queries the status of one agent payment with the CQRT71 transaction. pack and parse both use
 * only the first PaymentInfo and delegate to ABC_DC_QueryPacker and ABC_DC_QueryParser.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.agent;

import java.util.List;

import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryPacker;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class AgentQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
	@Override
	public int getBatchSize() {
		return 1;
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "CQRT71";
	}

	@Override
	public String getBizDesc() {
		return null;
	}


	@Override
	public String pack(BankPayRequest request) {
		List<PaymentInfo> list = request.getPaymentInfos();
		PaymentInfo paymentInfo = list.get(0);
		return ABC_DC_QueryPacker.pack_Paystate_CQRT71(paymentInfo);
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
		List<PaymentInfo> paymentInfos = request.getPaymentInfos();
		PaymentInfo paymentInfo = paymentInfos.get(0);

		// The parser receives the payment object itself. The response wraps the request's own
		// list, so whatever the parser sets on that object is what gets returned.
		ABC_DC_QueryParser.parse_paystate_CQRT71(paymentInfo,responseStr);

		return new EBBankPayResponse(paymentInfos);
	}
}
