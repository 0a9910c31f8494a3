/*
 * Sends a single same-bank fund allocation, either upward collection or downward distribution, as
 * a CFRT00 message and maps the bank's reply onto the payment. match decides whether a payment
 * takes this route, pack rejects batches and builds the message through createTransMessage, and
 * parse sets the PaymentState from the reply header. AllocationQueryPayImpl handles follow-up
 * status queries. The message always debits the lower account and credits the upper one, and
 * TrFlag gives the direction.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.allocation;

import java.io.OutputStream;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.utils.MessageUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFieldConstants;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class AllocationPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

	@Override
    public Class<? extends IQueryPay> defaultQueryClass() {
		return AllocationQueryPayImpl.class;
	}

	@Override
	public String getDeveloper() {
		return "chen ming";
	}

	@Override
	public String getBizCode() {
		return "CFRT00";
	}

	@Override
	public String getBizDesc() {
        return ResManager.loadKDString("农行划拨业务(自主归集 (CFRT00交易)。", "AllocationPayImpl_0",
                "ebg-aqap-banks-abc-dc", new Object[0]);

    }

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		// Because && binds tighter than ||, this reads as two alternatives, and the subtype
		// comparison ignores case. The first is subtype pay_for_capital_allocation,
		// isAllocationToCompanyPay() false and same bank. The second is subtype pay,
		// UseConvertor.isTransfer true, isAllocationToCompanyPay() false and same bank. Cross-bank
		// payments never match.
		return ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType()) && !BankBusinessConfig.isAllocationToCompanyPay() && paymentInfo.is2SameBank()||"pay".equalsIgnoreCase(paymentInfo.getSubBizType())&&UseConvertor.isTransfer(paymentInfo)&& !BankBusinessConfig.isAllocationToCompanyPay() && paymentInfo.is2SameBank());
	}

	@Override
	public String pack(BankPayRequest request) {
		PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
		// More than one payment throws a service exception instead of sending only the first.
		if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行划拨业务(自主归集 (CFRT00交易))不支持批量。",
                    "AllocationPayImpl_1", "ebg-aqap-banks-abc-dc",
                    new Object[0]));
        }
        return createTransMessage(paymentInfos[0]);
	}

	private static String createTransMessage(PaymentInfo paymentInfo) {

		//build xml DOM tree, start from REQ node
		Element REQ = ABC_DC_Packer.createABCRoot4New("CFRT00", paymentInfo.getBankDetailSeqId());

		// Also stores the bank detail sequence id as the payment's bank batch sequence id, a side
		// effect of building the message.
		PaymentInfoSysFiled.set(paymentInfo, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID, paymentInfo.getBankDetailSeqId());

		// Rounded to two decimals, half-up: for example, 12.345 becomes 12.35 and 100 becomes
		// 100.00.
		String amout = paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP).toString();

		JDomUtils.addChild(REQ, "Amt", amout);

		String upAccno = "";
		String lowAccno = "";
		boolean isTransUp = UseConvertor.isTransUp(paymentInfo);
		// For an upward transfer the payer is the lower account and the payee is the upper
		// account. A downward transfer reverses this, putting the payer in upAccno and the payee
		// in lowAccno.
		if(isTransUp){
			lowAccno = paymentInfo.getAccNo();
			upAccno = paymentInfo.getIncomeAccNo();
		}else {
			upAccno = paymentInfo.getAccNo();
			lowAccno = paymentInfo.getIncomeAccNo();
		}

		Element Cmp = JDomUtils.addChild(REQ, "Cmp");
		// Debit is always the lower account and credit is always the upper. The area-code flag is
		// !isTransUp on the debit side and isTransUp on the credit side, so each follows whichever
		// party of the payment holds that account.
		JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(lowAccno));
		JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByPaymentInfo(paymentInfo, !isTransUp));
		JDomUtils.addChild(Cmp, "DbCur", paymentInfo.getCurrency());
		JDomUtils.addChild(Cmp, "CrAccNo", AcntNumberHelper.fixAccNoTo15Or19(upAccno));
		JDomUtils.addChild(Cmp, "CrProv", AcntNumberHelper.getAreaCodeByPaymentInfo(paymentInfo, isTransUp));
		JDomUtils.addChild(Cmp, "CrCur", paymentInfo.getCurrency());
		JDomUtils.addChild(Cmp, "TrFlag", UseConvertor.isTransUp(paymentInfo)?"0":"1");//划拨类型(0上划,1下拨)

		Element Corp = JDomUtils.addChild(REQ, "Corp");
		// 附言截取为固定长度30
		String exp = paymentInfo.getExplanation();

		 // The postscript goes through MessageUtil.getFixed30PostScript. The Abstract label below
		 // is chosen by the same isTransUp test as TrFlag.
		 JDomUtils.addChild(Corp, "Postscript", MessageUtil.getFixed30PostScript(exp));
		 //摘要：上划或下拨
		 JDomUtils.addChild(Corp, "Abstract", UseConvertor.isTransUp(paymentInfo)?ResManager.loadKDString("上划", "AllocationPayImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]):ResManager.loadKDString("下拨", "AllocationPayImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]));
		 JDomUtils.addChild(Corp, "ActInf", "0");//激活标识
		// ActInf and VoucherType are fixed at 0 for every message.
		JDomUtils.addChild(Corp, "VoucherType", "0");

		return ABC_DC_Packer.covert2ABCMessage(REQ);
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
		PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
		PaymentInfo paymentInfo = paymentInfos[0];

        Element ROOT = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(ROOT);
		// Unlike AgentPayImpl, there is no early return: every branch falls through to one return.
		// Codes are compared case-insensitively.
		if (StrUtil.isEmpty(rsp.getResponseCode())) {
			EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "AllocationPayImpl_4",
                            "ebg-aqap-banks-abc-dc", new Object[0]),
					rsp.getResponseCode(), rsp.getResponseMessage());
		}
		else if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            // The wait-flag message is read only on success and is used as the message argument of
            // the SUBMITED state. No WaitFlagHelper processing happens here.
            String WaitFlag = ABC_DC_Parser.parseWaitFlagMsg(ROOT);
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("农行已接收", "AllocationPayImpl_5",
                            "ebg-aqap-banks-abc-dc", new Object[0]),
                    "", WaitFlag);
		}
		else if ("9999".equalsIgnoreCase(rsp.getResponseCode())||"CICS".equalsIgnoreCase(rsp.getResponseCode())) {
			// 9999 and CICS leave the result undetermined, so the state is UNKNOWN.
			EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未确定", "AllocationPayImpl_6",
                            "ebg-aqap-banks-abc-dc", new Object[0]),
					rsp.getResponseCode(), rsp.getResponseMessage());
		} else {
			// Any other code is also UNKNOWN and is recorded with the bank's code and message so
			// the query step can resolve it.
			EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知状态。", "AllocationPayImpl_7",
                            "ebg-aqap-banks-abc-dc", new Object[0]),
					rsp.getResponseCode(), rsp.getResponseMessage());
		}

		// Returns the request's list, which holds the same PaymentInfo updated above.
		return new EBBankPayResponse(request.getPaymentInfos());
	}
}
