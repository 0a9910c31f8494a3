/*
 * Builds and reads the bank messages for cancelling a current-and-fixed deposit operation, using
 * code CFRT10. pack reads the first CurAndFixedInfo of the request and the header account, and
 * fills an XML root with a Cmp account block, an Amt element and a Corp block that carries
 * operation code "0" and the bank product sequence. parse reads the reply header and sets the
 * state of that same first entry to cancel-submitted or cancel-failed, then hands back the whole
 * request list as the response details.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.cancel;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CFRT10Impl extends AbstractCAFImpl implements ICurAndFixed {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // Only the first entry of the request list is packed and later entries are ignored; an
        // empty list makes get(0) throw IndexOutOfBoundsException.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        // The detail sequence id goes into the root with the code, and the Cmp, Amt and Corp
        // children are then appended in that order.
        Element root = ABC_DC_Packer.createABCRoot4New("CFRT10", curAndFixedInfo.getDetailSeqId());// 新接口
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        // The stored account number goes through AcntNumberHelper before it is written as DbAccNo.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(cmp, "CrAccNo", "");
        JDomUtils.addChild(cmp, "BankNo", curAndFixedInfo.getCurrency());

        JDomUtils.addChild(root, "Amt", curAndFixedInfo.getAmount());

        Element corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(corp, "NtcDat", "");
        JDomUtils.addChild(corp, "OpCod", "0");// 撤销
        JDomUtils.addChild(corp, "VoucherType", "");
        JDomUtils.addChild(corp, "VoucherBat", "");
        JDomUtils.addChild(corp, "VoucherNo", "");
        // CurAndFixedImpl.parse stores the bank's returned PrdSeq through setReqNbrWithTag; here
        // the untagged form of that number is sent back as PrdSeq.
        JDomUtils.addChild(corp, "PrdSeq", curAndFixedInfo.getReqNbrWithoutTag());
        JDomUtils.addChild(corp, "NtcNo", curAndFixedInfo.getNotifyId());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseXml) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseXml);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // A missing or blank response code marks the entry cancel-failed with a localized message
        // and returns at once, so none of the code comparisons below run.
        if (StringUtils.isEmpty(rsp.getResponseCode())) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.NTS_CANCEL_FAILED,
                    ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空", "CFRT10Impl_0", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

        // Codes are compared case-insensitively. "0000" gives cancel-submitted with blank bank
        // code and message; "9999" or "CICS" give cancel-failed with the bank's code and message.
        if ("0000".equalsIgnoreCase(rsp.getResponseCode())) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.NTS_CANCEL_SUBMITTED,
                    ResManager.loadKDString("农行已受理", "CFRT10Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]), "", "");
        } else if ("9999".equalsIgnoreCase(rsp.getResponseCode()) || "CICS".equalsIgnoreCase(rsp.getResponseCode())) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.NTS_CANCEL_FAILED, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // Any other code is still treated as submitted but keeps the bank's code and message,
            // so a reply of "1234" leaves NTS_CANCEL_SUBMITTED with "1234" recorded.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.NTS_CANCEL_SUBMITTED, "", rsp.getResponseCode(),
                    rsp.getResponseMessage());
        }

        // The full list is returned even though only its first entry had its state changed.
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Returns the same code that pack writes into the message root.
        return "CFRT10";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
