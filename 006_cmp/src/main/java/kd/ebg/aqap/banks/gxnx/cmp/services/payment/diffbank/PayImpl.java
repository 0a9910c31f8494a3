/*
 * Submits a cross-bank transfer under business code CBE004 with one payment per request, and
 * declares QueryPayImpl as the default query class. match accepts a payment only if its account is
 * not a sub-account according to BankBusinessConfig, its sub business type is "pay" in any case,
 * and it is not a transfer to the same bank. parse does not look at the header before "#". It
 * reads errorCode and errorMessage from the decoded XML body under opRep/opResult and maps them to
 * a payment state.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.payment.diffbank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {

	@Override
	public void configFactory(ConnectionFactory factory) {
		factory.setUri("/corporbank/httpAccess");
		factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
	}

	@Override
	public int getBatchSize() {
		// A batch size of 1 means each packed request carries a single PaymentInfo, although parse
		// applies the state to every entry in the list it receives.
		return 1;
	}

	@Override
	public Class<? extends IQueryPay> defaultQueryClass() {
		return QueryPayImpl.class;
	}

	@Override
	public String pack(BankPayRequest bankPayRequest) {
		String diffBankPay = Packer.packDiffBankPay(bankPayRequest);
		return "CBE004|#" + diffBankPay;
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		// The pipe header before "#" is not checked here, unlike the balance and detail parsers.
		// If no "#" is present, index is -1, substring(0) returns the whole reply, and that reply
		// is treated as the body.
		int index = rspStr.indexOf("#");
		String body = rspStr.substring(index+1);
		body = Packer.decodeResponse(body);
		Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
		Element opRep = root.getChild("opRep");
		Element opResult = opRep.getChild("opResult");

		String errorCode = JDomUtils.getChildText(opResult,"errorCode");
		String errorMessage = JDomUtils.getChildText(opResult,"errorMessage");
		// Success here is six zeros, not the four-zero header code, and it marks the payment
		// SUBMITED, meaning the bank is still processing. Any other code, including a missing one,
		// gives UNKNOWN, so the payment is never marked failed at this step.
		if ("000000".equalsIgnoreCase(errorCode)) {
			EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
					ResManager.loadKDString("银行处理中", "PayImpl_2", "ebg-aqap-banks-gxnx-cmp"), errorCode, errorMessage);
		} else {
			EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
					ResManager.loadKDString("交易结果未知", "PayImpl_3", "ebg-aqap-banks-gxnx-cmp"), errorCode, errorMessage);
		}
		return new EBBankPayResponse(paymentInfos);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "CBE004";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("跨行转账", "PayImpl_4", "ebg-aqap-banks-gxnx-cmp");
	}

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		// The checks run in order and the first rejection returns, so a payment is matched only
		// when all three pass.
		if (BankBusinessConfig.isSubAcnt(paymentInfo.getAccNo())) {
			return false;
		}
		if (!"pay".equalsIgnoreCase(paymentInfo.getSubBizType())) {
			return false;
		}
		if (paymentInfo.is2SameBank()) {
			return false;
		}
		return true;
	}
}
