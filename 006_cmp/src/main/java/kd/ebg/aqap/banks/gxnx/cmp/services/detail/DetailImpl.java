/*
 * Fetches an account's transaction details page by page under business code CBE006. pack sends the
 * inherited page counter, with "0" sent as "1". parse advances that counter and sets the last-page
 * flag from opRep's turnPageTotalQnt, so pack and parse must alternate for the positions to line
 * up. Each row of opResult/list becomes a DetailInfo whose debit or credit side follows loanFlag,
 * and whose JSON map and receipt number come from MatchRule. isSupportPage returns true to declare
 * this paging.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.detail;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询明细
 */
public class DetailImpl extends AbstractDetailImpl implements IHisDetail, IDetail {
	@Override
	public void configFactory(ConnectionFactory factory) {
		factory.setUri("/corporbank/httpAccess");
		factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
	}

	@Override
	public String pack(BankDetailRequest bankDetailRequest) {

		String currentPage = this.getCurrentPage();
		// A counter of "0" is sent to the bank as "1", the same substitution parse makes before
		// adding 20, so both methods work from the same starting position.
		String page = currentPage.equalsIgnoreCase("0")?"1":currentPage;

		String detailStr = Packer.packDetail(bankDetailRequest, page);
		return "CBE006|#" + detailStr;
	}

	@Override
	public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String rspStr) {
		String currentPage = this.getCurrentPage();
		// The counter moves on by 20 from the position sent (a counter of "0" is sent as "1")
		// before the response is checked, so an error response still advances it. For example, a
		// request at "1" leaves the counter at 21.
		int nextPage = Integer.parseInt(currentPage.equalsIgnoreCase("0") ? "1" : currentPage) + 20;
		this.setCurrentPage(String.valueOf(nextPage));

		int index = rspStr.indexOf("#");
		String[] split = rspStr.substring(0,index).split("\\|");
		String responseCode = split[0];
		if (!"0000".equalsIgnoreCase(responseCode)) {
			String responseMsg = split[1];
			throw EBExceiptionUtil.serviceException(
					String.format(ResManager.loadKDString("查询明细异常，银行返回错误码:%1$s 错误信息:%2$s。",
							"DetailImpl_0", "ebg-aqap-banks-gxnx-cmp"), responseCode, responseMsg));
		}
		String body = rspStr.substring(index+1);
		body = Packer.decodeResponse(body);
		Element root = JDomUtils.string2Root(body, RequestContextUtils.getCharset());
		Element opRep = root.getChild("opRep");
		Element opResult = opRep.getChild("opResult");

		String turnPageTotalQnt = JDomUtils.getChildText(opRep,"turnPageTotalQnt");
		// turnPageTotalQnt is read from opRep, not opResult. With a counter of 21 and a total of
		// 20, this is the last page; with a total of 21, another request follows.
		if (nextPage > Integer.parseInt(turnPageTotalQnt)) {
			this.setLastPage(true);
		} else {
			this.setLastPage(false);
		}

		BankAcnt acnt = bankDetailRequest.getAcnt();

		// list is fetched with getChildElementNotNull, while opRep and opResult are read with
		// plain getChild.
		Element list = JDomUtils.getChildElementNotNull(opResult,"list");
		List row = list.getChildren();
		List<DetailInfo> results = new ArrayList<>(20);

		// Counts live only for this call, so receipt numbers are made distinct within one page; a
		// repeat that arrives on a later page keeps its bare value.
		Map<String,Integer> countMap = Maps.newHashMapWithExpectedSize(1);

		for (int i=0;i<row.size();i++) {
			Element element = (Element)row.get(i);
			String currencyType = JDomUtils.getChildText(element,"currencyType");
			String loanFlag = JDomUtils.getChildText(element,"loanFlag");
			String cadDebit = JDomUtils.getChildText(element,"cadDebit");
			String cadCredit = JDomUtils.getChildText(element,"cadCredit");
			String balance = JDomUtils.getChildText(element,"balance");
			String oppositeAccount = JDomUtils.getChildText(element,"oppositeAccount");
			String oppositeAccountName = JDomUtils.getChildText(element,"oppositeAccountName");
			String transferDate = JDomUtils.getChildText(element,"transferDate");
			String remark = JDomUtils.getChildText(element,"remark");

			DetailInfo info = new DetailInfo();
			info.setAccNo(acnt.getAccNo());
			info.setAccName(acnt.getAccName());
			info.setBankName(acnt.getBankName());
			info.setCurrency(currencyType);
			// balance is read from every row whatever its direction, and a missing or non-numeric
			// value throws before the row is added.
			info.setBalance(new BigDecimal(balance));
			String payAmount = "0";
			// Only the side named by loanFlag (D or C, in any case) is parsed, and the other side
			// is set to zero. The parsed text is kept as payAmount for the JSON map. Any other
			// flag, including a missing one, throws, so no result is returned for the page.
			if ("D".equalsIgnoreCase(loanFlag)) {
				info.setDebitAmount(new BigDecimal(cadDebit));
				info.setCreditAmount(BigDecimal.ZERO);
				payAmount = cadDebit;
			} else if ("C".equalsIgnoreCase(loanFlag)) {
				info.setCreditAmount(new BigDecimal(cadCredit));
				info.setDebitAmount(BigDecimal.ZERO);
				payAmount = cadCredit;
			} else {
				throw EBExceiptionUtil.serviceException(
						ResManager.loadKDString("银行返回未知的借贷标识。", "DetailImpl_2", "ebg-aqap-banks-gxnx-cmp"));
			}
			info.setOppAccNo(oppositeAccount);
			info.setOppAccName(oppositeAccountName);
			// transferDate must be eight digits in yyyyMMdd. The time is that date at midnight,
			// built by appending six zeros, because no time of day is read from the row.
			info.setTransDate(LocalDate.parse(transferDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
			info.setTransTime(LocalDateTime.parse(transferDate + "000000",
					DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
			info.setExplanation(remark);
			String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(element);
			JSONObject jsonObject = JSONObject.parseObject(jsonStr);
			// payAmount is added before the receipt number is derived, so getReceiptNo receives
			// JSON that already contains it.
			jsonObject.put("payAmount", payAmount);
			jsonStr = jsonObject.toJSONString();
			info.setJsonMap(jsonStr);

			//同一页内重复的流水号追加序号区分
			String receiptNo =  MatchRule.getInstance().getReceiptNo(bankDetailRequest.getAcnt().getAccNo(),transferDate,jsonStr);
			// The first occurrence keeps the bare number and records 0. Each later one increments
			// the count and gets a four-digit suffix: for example, a second identical ABC becomes
			// ABC-0001 and a third becomes ABC-0002.
			if(countMap.containsKey(receiptNo)){
				int count = countMap.get(receiptNo)+1;
				countMap.put(receiptNo,count);
				receiptNo = receiptNo+"-"+String.format("%04d",count);
			}else{
				countMap.put(receiptNo,0);
			}
			info.setReceiptNo(receiptNo);
			results.add(info);
		}

		return new EBBankDetailResponse(results);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "CBE006";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("账号当日/历史交易明细查询", "DetailImpl_3", "ebg-aqap-banks-gxnx-cmp");
	}

	@Override
	public boolean isSupportPage() {
		return true;
	}
}
