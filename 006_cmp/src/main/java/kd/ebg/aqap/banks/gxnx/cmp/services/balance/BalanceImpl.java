/*
 * Queries one account's balance under business code CBE002. pack prefixes the Packer-built request
 * with "CBE002|#", and parse splits the reply at its first "#" into a pipe-separated header and a
 * body. The header's first field must be "0000"; otherwise its second field becomes the message of
 * a thrown service exception. The body is passed through Packer.decodeResponse and parsed as XML,
 * and the balance and balanceAvailable values under opRep/opResult become a single BalanceInfo.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

	@Override
	public void configFactory(ConnectionFactory factory) {
		factory.setUri("/corporbank/httpAccess");
		factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
	}

	@Override
	public String pack(BankBalanceRequest bankBalanceRequest) {
		String balanceReq = Packer.packBalance(bankBalanceRequest);
		// The framing is the business code, a pipe and "#" placed before the payload, and parse
		// expects the reply in the same header#body shape.
		return "CBE002|#" + balanceReq;
	}

	@Override
	public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
		// indexOf finds the first "#", so a "#" inside the body does not move the split; a reply
		// with no "#" gives -1, and substring then throws.
		int index = rspStr.indexOf("#");
		String[] split = rspStr.substring(0,index).split("\\|");
		String responseCode = split[0];
		if (!"0000".equalsIgnoreCase(responseCode)) {
			String responseMsg = split[1];
			throw EBExceiptionUtil.serviceException(
					String.format(ResManager.loadKDString("查询余额异常，银行返回错误码:%1$s 错误信息:%2$s。",
							"BalanceImpl_0", "ebg-aqap-banks-gxnx-cmp"), responseCode, responseMsg));
		}
		String body = rspStr.substring(index+1);
		body = Packer.decodeResponse(body);
		Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
		Element opRep = root.getChild("opRep");
		Element opResult = opRep.getChild("opResult");

		String balance = JDomUtils.getChildText(opResult,"balance");
		String balanceAvailable = JDomUtils.getChildText(opResult,"balanceAvailable");

		// Exactly one entry is returned, and it takes its currency and account from the request,
		// because the reply holds only one balance pair.
		List<BalanceInfo> balanceInfos = new ArrayList<>(10);
		BalanceInfo balanceInfo = new BalanceInfo();
		balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency());
		// Both amounts are parsed as exact decimals, and a missing or non-numeric value makes the
		// BigDecimal constructor throw.
		balanceInfo.setCurrentBalance(new BigDecimal(balance));
		balanceInfo.setAvailableBalance(new BigDecimal(balanceAvailable));
		// The timestamp is the local time of parsing, because no time is read from the reply.
		balanceInfo.setBalanceDateTime(LocalDateTime.now());
		balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
		balanceInfos.add(balanceInfo);
		return new EBBankBalanceResponse(balanceInfos);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "CBE002";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("对公账号余额查询", "BalanceImpl_2", "ebg-aqap-banks-gxnx-cmp");
	}
}
