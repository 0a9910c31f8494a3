/*
 * Sends the bank's CFLC03 corporate redemption request and records whether the bank accepted it.
 * pack builds the message from the first FinancingInfo. Before the message is finished, it makes a
 * separate bank call through GetSubContractNo, keyed by reserved1, and appends each returned
 * sub-contract entry under Pds. parse marks only the first item SUBMITED on code "0000", or FAIL
 * otherwise. It copies the reply's TraceNo into reserved2 of every item, and QueryRedeemImpl later
 * sends that value as TracNo to learn the final result.
 */
package kd.ebg.aqap.banks.abc.dc.service.financing.redeem;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.financing.util.GetSubContractNo;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingBankField;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行理财赎回（对公）
 */

public class RedeemFinancingImpl extends AbstractFinancingImpl implements IRedeemFinancing {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(RedeemFinancingImpl.class);

    @Override
    public String pack(BankFinancingRequest bankFinancingRequest) {

        List<FinancingInfo> infos = bankFinancingRequest.getInfos();

        // Only the first item is packed; any further items in the list are not sent.
        FinancingInfo info = infos.get (0);

        BankAcnt acnt = bankFinancingRequest.getAcnt();

        // The business code comes from getBizCode, which makes it CFLC03.
        Element root = ABC_DC_Packer.createABCRoot4New(getBizCode(), Sequence.genSequence());

        //可见账户信息
        Element Cmp = JDomUtils.addChild (root, "Cmp");    // 可见账户信息
        JDomUtils.addChild (Cmp, "DbAccNo", info.getAccNo());    // 借方账号	40	业务必输项
        JDomUtils.addChild (Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt (acnt));    // 借方账号省代号	8	业务必输项
        JDomUtils.addChild (Cmp, "DbCur", info.getCurrency());    // 借方币种	3	业务必输项

        //赎回信息
        Element Corp = JDomUtils.addChild (root, "Corp");    //赎回信息
        JDomUtils.addChild (Corp, "ActInf", info.getCshDraFlag ());    // 过户转款标志	2	业务必输项
                                                                                                        //00-现金户
        JDomUtils.addChild (Corp, "ContractNo", info.getReserved1 ());   // 合同编号	30	业务必输项
        // These dates and several Pds elements below are added with no value, so the tags are
        // present but empty.
        JDomUtils.addChild (Corp, "StartDate");    // 起始日期	8	业务必输项
        JDomUtils.addChild (Corp, "EndDate");    // 结束日期	8	业务必输项
        JDomUtils.addChild (Corp, "DbAccName", info.getAccName ());    // 借方账户名称	60	业务必输项
        // TotalNum is always "1", which fits the single item that is packed.
        JDomUtils.addChild (Corp, "TotalNum", "1");    // 合计份数	18	业务必输项
        JDomUtils.addChild (Corp, "DbBankName", acnt.getBankName ());    // 借方账号开户行名称	120	业务必输项
        JDomUtils.addChild (Corp, "TrFlg", "0");    // 买入形式	1	业务必输项
        // 0-赎回净值型产品
        // 1-赎回基金成交/认购基金成交
        // 2-撤销申购
        // 3-定时定额赎回

        //基金目录信息
        Element pds = JDomUtils.addChild (root, "Pds");    // 基金目录信息
        JDomUtils.addChild (pds, "Share", info.getNumber ());    // 份数	18	业务必输项
        JDomUtils.addChild (pds, "PrdNam", info.getProductName ());    // 基金名称	60	业务必输项
        JDomUtils.addChild (pds, "PrdNo", info.getProductCode ());    // 基金代码	16	业务必输项
        JDomUtils.addChild (pds, "RefPrice");    // 参考净值	18	业务必输项
        JDomUtils.addChild (pds, "PurchasePrice");    // 申购基金成交净值	18	业务选输项
        JDomUtils.addChild (pds, "TopFfrShare");    // 最小赎回份额	18	业务选输项
        JDomUtils.addChild (pds, "BuyAmt");    // 认购基金成交总金额	16	业务选输项
        JDomUtils.addChild (pds, "SHRACT");    // 认购基金对应股份数额	18	业务选输项
        JDomUtils.addChild (pds, "RedeemStatus", "4");     // 赎回状态	1	业务选输项
                                                                                        //4-全部
        JDomUtils.addChild (pds, "PrdDueDes");    // 理财产品期限	20	业务选输项
        JDomUtils.addChild (pds, "ProfitType");    // 理财产品种类	20	业务选输项

        // The detail request carries only the account header and reserved1 as its product code.
        // pack therefore makes a synchronous bank call, and must wait for it, before it can
        // return.
        BankQueryFinancingDetailRequest request = new BankQueryFinancingDetailRequest();
        BankHeader head = new BankHeader();
        head.setAcnt(acnt);
        request.setHeader(head);
        request.setProductCode(info.getReserved1());
        GetSubContractNo query = new GetSubContractNo();
        //向银行发送查询请求，获取分合同号信息
        EBBankQueryFinancingDetailResponse contractNoResponse = query.doBiz(request);
        //解析到分合同号的响应给定义的参数
        List<FinancingProductDetail> contractDetails = contractNoResponse.getDetails();
        String subcontractNo = "";
        String subcontractNoName = "";
        // Each detail adds one Pds child: the first bank field's key becomes the element name and
        // its value becomes the text. If no details come back, no sub-contract element is added. A
        // detail with no bank fields makes get(0) throw.
        for (FinancingProductDetail detail : contractDetails) {
            subcontractNo =((FinancingBankField)detail.getBankFields().get(0)).getValue();
            subcontractNoName =((FinancingBankField)detail.getBankFields().get(0)).getKey();
            JDomUtils.addChild (pds, subcontractNoName, subcontractNo);    // 子合同编号	20	业务选输项
        }

        String result = ABC_DC_Packer.covert2ABCMessage (root);
        logger.info ("赎回请求报文");
        return result;
    }

    @Override
    public EBBankFinancingResponse parse(BankFinancingRequest request, String rspStr) {

        EBBankFinancingResponse result = new EBBankFinancingResponse ();

        Element root = ABC_DC_Parser.parseString2Root (rspStr);

        //解析银行通讯错误信息
        BankResponse rsp = ABC_DC_Parser.parseHeader (root);

        List<FinancingInfo> infos = request.getInfos();

        FinancingInfo info = infos.get (0);

        // SUBMITED means the bank only accepted the request; the final outcome is left for the
        // redeem query. Any other code becomes FAIL, with the bank's code and message.
        if("0000".equalsIgnoreCase (rsp.getResponseCode ())) {
        	// Only the first item's state is set; the other items in the list keep their state.
        	FinancingUtil.setState(info, FinancingState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "RedeemFinancingImpl_1",
                    "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseMessage(), "");
        }else {
        	FinancingUtil.setState(info, FinancingState.FAIL,
                    ResManager.loadKDString("农行理财赎回失败。", "RedeemFinancingImpl_0",
                    "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }

        //基金目录信息
        Element pds = root.getChild("Pds");

        // 失败响应可能不带基金目录信息
        if (pds != null) {
            // getChildTextTrim returns null when TraceNo is absent. The copy below still runs, and
            // it also runs on a failed reply, as long as Pds is present.
            String TraceNo = pds.getChildTextTrim ("TraceNo");

            //设置理财的交易流水回去
            for(FinancingInfo message : infos){
                // Every item receives the same trace number, because one request covered them all.
                message.setReserved2 (TraceNo);
            }
        }

        // The request's own list is returned, with its items changed in place.
        result.setInfos (infos);
        return result;
    }

    @Override
    public String getDeveloper() {
        return "hhm";
    }

    @Override
    public String getBizCode() {
        return "CFLC03";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString ("赎回理财（对公）。", "RedeemFinancingImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    /**
     * Returning true means this implementation is chosen for every request.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return true;
    }
}
