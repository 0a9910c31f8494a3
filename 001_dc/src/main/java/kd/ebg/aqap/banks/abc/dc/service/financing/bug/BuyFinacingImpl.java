/*
 * Builds and reads the CFLC01 messages for a wealth-management purchase at this bank. pack turns
 * the first FinancingInfo of a request and its account into an XML tree under ABC_DC_Packer's
 * root. parse reads the reply back into that same FinancingInfo. It stores the bank's contract
 * number, sub-contract number and the product code in the info's reserved fields, which the
 * holdings query later matches against, and sets the state to FAIL or SUBMITED from the response
 * code. Both directions use only the first info in the request.
 */
package kd.ebg.aqap.banks.abc.dc.service.financing.bug;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行理财申购
 */
public class BuyFinacingImpl extends AbstractFinancingImpl implements IBuyFinancing {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BuyFinacingImpl.class);

    @Override
    public String pack(BankFinancingRequest bankFinancingRequest) {
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        BankAcnt acnt = bankFinancingRequest.getAcnt();
        // Only the first entry is sent, so infos must be non-empty or get(0) throws.
        FinancingInfo info = infos.get(0);
        // CFLC01 matches getBizCode, and each message gets a fresh sequence from
        // Sequence.genSequence.
        Element root = ABC_DC_Packer.createABCRoot4New("CFLC01", Sequence.genSequence());
        Element corp=JDomUtils.addChild(root,"Corp");
        JDomUtils.addChild(corp,"ActInf",info.getCshDraFlag());
        // Elements without a value are still added, so the request carries the full tag layout.
        // Only ActInf, bank and account names, product code and name, amount, account, area and
        // currency get values.
        JDomUtils.addChild(corp,"StartDate");
        JDomUtils.addChild(corp,"EndDate");
        JDomUtils.addChild(corp,"DbBankName",acnt.getBankName());
        JDomUtils.addChild(corp,"DbAccName",acnt.getAccName());
        Element pds=JDomUtils.addChild(root,"Pds");
        JDomUtils.addChild(pds,"ProNo",info.getProductCode());
        JDomUtils.addChild(pds,"ProductName",info.getProductName());
        JDomUtils.addChild(pds,"RskLvl");
        JDomUtils.addChild(pds,"ComDat");
        JDomUtils.addChild(pds,"StpDat");
        JDomUtils.addChild(pds,"ComTim");
        JDomUtils.addChild(pds,"StpTim");
        JDomUtils.addChild(pds,"UntPrice");
        JDomUtils.addChild(pds,"PurchasePrice");
        JDomUtils.addChild(pds,"ProfitType");
        JDomUtils.addChild(pds,"ExpectDes");
        JDomUtils.addChild(pds,"Subfee");
        JDomUtils.addChild(pds,"PStartDate");
        JDomUtils.addChild(pds,"PEndDate");
        JDomUtils.addChild(pds,"PStartTime");
        JDomUtils.addChild(pds,"PEndTime");
        JDomUtils.addChild(pds,"PrdBuyStatus");
        JDomUtils.addChild(pds,"PrdDueDes");
        // Amt sits directly under the root, not inside Pds or Cmp.
        JDomUtils.addChild(root,"Amt",info.getAmount());
        Element fs=JDomUtils.addChild(root,"Fs");
        JDomUtils.addChild(fs,"MktDate");
        JDomUtils.addChild(fs,"VluUnit");
        JDomUtils.addChild(fs,"TotUnit");
        JDomUtils.addChild(fs,"UnitBonus");
        JDomUtils.addChild(fs,"MyraidPft");
        JDomUtils.addChild(fs,"SevDaysPft");
        JDomUtils.addChild(fs,"RgePft");
        JDomUtils.addChild(fs,"TotRgePft");
        JDomUtils.addChild(fs,"YearPft");
        JDomUtils.addChild(fs,"TotYearPft");
        Element cmp=JDomUtils.addChild(root,"Cmp");
        JDomUtils.addChild(cmp,"DbAccNo",info.getAccNo());
        // DbProv is derived from the account by AcntNumberHelper rather than taken from the info.
        JDomUtils.addChild(cmp,"DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp,"DbCur",info.getCurrency());
        JDomUtils.addChild(cmp,"BatchFileName");




        String result = ABC_DC_Packer.covert2ABCMessage(root);
        logger.info("购买请求报文");
        return result;
    }

    /**
     * 理财申购返回,按响应码判断是否成功
     */

    @Override
    public EBBankFinancingResponse parse(BankFinancingRequest request, String s) {
        logger.info("理财购买返回报文" + s);
        EBBankFinancingResponse result = new EBBankFinancingResponse();
        // The reply header is read into a BankResponse whose response code alone decides the
        // resulting state.
        Element root = ABC_DC_Parser.parseString2Root(s);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        Element pds=root.getChild("Pds");
        // A missing Pds or Corp element leaves the related numbers empty; the response code still decides the state.
        String subContractNo=pds == null ? null : pds.getChildText("SubContractNo");

        if (pds != null) pds.getChildText("TracNo");
        Element corp=root.getChild("Corp");
        String contractNo=corp == null ? null : corp.getChildText("ContractNo");
        List<FinancingInfo> infos = request.getInfos();
        FinancingInfo info = infos.get(0);
        // Reserved1 holds the bank contract number. QueryBuyImpl.parse compares this value with
        // the contract numbers in the holdings file to confirm the purchase.
        info.setReserved1(contractNo);
        info.setReserved2(subContractNo);
        info.setReserved3(request.getInfos().get(0).getProductCode());
        // Any code other than 0000 (case ignored) is a failure, with the bank message as detail.
        // 0000 only means accepted, so the state is SUBMITED rather than SUCCESS, and the holdings
        // query settles the outcome.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            FinancingUtil.setState(info, FinancingState.FAIL,
                    ResManager.loadKDString("委托购买失败", "BuyFinacingImpl_3",
                            "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseMessage(), rsp.getResponseMessage());
        } else {
            FinancingUtil.setState(info, FinancingState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "BuyFinacingImpl_4",
                            "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseMessage(), "");
        }
        // The request's own info list is returned, now carrying the updated state and reserved
        // fields.
        result.setInfos(infos);
        return result;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "CFLC01";

    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        // Returns true for every request, so this implementation applies regardless of request
        // content.
        return true;
    }
}
