/*
 * Confirms a purchase by paging through the account's holdings with CQLC11 and looking for the
 * purchase's contract number. doBiz repeats super.doBiz until parse marks the last page. pack and
 * parse pass the bank's paging flag to each other through the running parameter contFlag. The
 * contractFound field carries a match across pages, so the infos end as SUCCESS once any page
 * holds the contract, and as UNKNOWN otherwise. doBiz resets the flag, the field and the page
 * state before the first page; calling pack and parse outside it reuses whatever those still hold.
 */
package kd.ebg.aqap.banks.abc.dc.service.financing.bug;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行持有理财查询,只根据账号查询
 */
public class QueryBuyImpl extends AbstractFinancingImpl implements IQueryBuyFinancing {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBuyImpl.class);
    /**
     * Set by parse when a page lists the contract number and not cleared inside the loop, so a
     * match on an early page survives later pages. doBiz resets it per query, and it is shared by
     * all calls on the same object.
     */
    private boolean contractFound;

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest rqst) {
        EBBankFinancingResponse result = new EBBankFinancingResponse();
        List<FinancingInfo> infos = new ArrayList<>(1);
        setLastPage(false);
        // Clearing contFlag makes the first request go out with an empty ContFlag, starting at the
        // beginning of the holdings list.
        RequestContextUtils.setRunningParam("contFlag", "");
        contractFound = false;
        // Each pass packs, sends and parses one page, and the loop only ends normally once parse
        // calls setLastPage(true).
        while (!isLastPage()){
            EBBankFinancingResponse response = super.doBiz(rqst);
            // Each pass replaces infos. Because parse returns the request's own info list, the
            // final value carries the state set by the last page.
            infos = response.getInfos();
        }
        result.setInfos(infos);
        return result;
    }

    @Override
    public String pack(BankFinancingRequest bankFinancingRequest) {
        BankAcnt acnt = bankFinancingRequest.getAcnt();
        Element root = ABC_DC_Packer.createABCRoot4New("CQLC11", Sequence.genSequence());
        String contFlag=RequestContextUtils.getRunningParam("contFlag");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbAccNo", acnt.getAccNo());
        JDomUtils.addChild(cmp, "DbProv",AcntNumberHelper.getAreaCodeByAcnt(acnt));
        // ContFlag echoes the flag from the previous page's reply, and is empty on the first page.
        JDomUtils.addChild(cmp, "ContFlag", StringUtils.isNotEmpty(contFlag)?contFlag:"");
        JDomUtils.addChild(cmp, "DbCur",acnt.getCurrency());
        JDomUtils.addChild(cmp, "BatchFileName");
        Element cme = JDomUtils.addChild(root, "Cme");
        JDomUtils.addChild(cme, "ContLast");
        Element pds=JDomUtils.addChild(root,"Pds");
        JDomUtils.addChild(pds, "RedSechType");
        JDomUtils.addChild(pds, "ProNo");
        Element corp=JDomUtils.addChild(root,"Corp");
        JDomUtils.addChild(corp,"PrdSts");
        // ActInf is fixed at 0 here, unlike the purchase, which sends the info's cash flag.
        JDomUtils.addChild(corp,"ActInf","0");



        String result = ABC_DC_Packer.covert2ABCMessage(root);
        logger.info("查询持有理财产品信息");
        return result;
    }

    @Override
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String s) {
        EBBankFinancingResponse response = new EBBankFinancingResponse();
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        Element root = ABC_DC_Parser.parseString2Root(s);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // A code other than 0000 throws instead of setting a state, so the infos keep whatever
        // state they had before.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("农行理财持有理财产品信息查询失败 ,银行返回 :%1$s %2$S", "QueryBuyImpl_5",
                    "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element cmp=root.getChild("Cmp");
        Element cme=root.getChild("Cme");
        String contFlag=cmp.getChildText("ContFlag");
        // An empty or 0 ContFlag means no more pages. Any other value is stored for the next pack
        // call and keeps the doBiz loop going. This check runs before the record checks, so the
        // page state is already set if the page then throws.
        if(StringUtils.isEmpty(contFlag)||"0".equals(contFlag)){
            setLastPage(true);
        }else{
            setLastPage(false);
            RequestContextUtils.setRunningParam("contFlag",contFlag);//设置查询翻页标识
        }

        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        int recordNum = Integer.parseInt(recordNumStr);
        // A page with zero records throws, even when an earlier page already found the contract.
        if (0 == recordNum) {
            //银行返回0笔持有理财产品信息
            String errorMsg = ResManager.loadKDString("农行理财申购同步失败 ,银行返回持有理财信息为空:", "QueryBuyImpl_6",
                    "ebg-aqap-banks-abc-dc", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");


        // The records come from the batch file named in the reply, as one flat array of fields.
        String[] splits= ResponseFileUtils.getDetailRspRecords(fileName,"");
        List<String> PrdNos=new ArrayList<String>(16);
        int fieldNum = Integer.parseInt(fieldNumStr);
        // Each record takes fieldNum consecutive entries, and its contract number sits at offset
        // 9. For example, with fieldNum 12, record 0 reads index 9 and record 2 reads 12*2+9 = 33.
        for (int i = 0; i < recordNum; i++) {
            String ContractNo = splits[fieldNum * i + 9];//合约编号
            PrdNos.add(ContractNo);
        }
        // Reserved1 of the first info is the contract number BuyFinacingImpl.parse saved from the
        // purchase reply. Without it no match is possible, so the query throws.
        String reserved3 = bankFinancingRequest.getInfos().get(0).getReserved1();
        if(StringUtils.isEmpty(reserved3)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未查询到交易号。","QueryBuyImpl_7",
                    "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        // Finding the contract among holdings on any page marks all entries successful; absence
        // on every page so far leaves them unknown, awaiting settlement, not failed.
        if (PrdNos.contains(reserved3)) {
            contractFound = true;
        }
        // The state is applied to the whole infos list, not only the first entry, with the
        // response code and message as detail.
        if (contractFound) {
            FinancingUtil.setState(infos, FinancingState.SUCCESS, "", rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            FinancingUtil.setState(infos, FinancingState.UNKNOWN,
                    ResManager.loadKDString("等待交割时间", "QueryBuyImpl_8",
                            "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }
        response.setInfos(infos);
        return response;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "CQLC11";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询持有理财产品信息。", "QueryBuyImpl_9",
                "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        // Returns true for every request, so this query applies regardless of request content.
        return true;
    }

}
