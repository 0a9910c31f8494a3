/*
 * Fetches from the bank the sub-contract numbers tied to one financing product on one account,
 * page by page. doBiz repeats the inherited process call and gathers each page's details until the
 * last-page flag turns true, which the shown code sets only in parse. pack and parse share the
 * running parameter contFlag in the request context: parse stores the bank's continuation flag
 * there and pack sends it back in the next request. parse checks the reply header, reads the
 * paging flag and the record count, then takes the records from a detail file named in the reply.
 */
package kd.ebg.aqap.banks.abc.dc.service.financing.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.business.financing.atomic.AbstractQueryFinancingImpl;
import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingBankField;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 农行理财查询子合约号接口
 *
 */
public class GetSubContractNo extends AbstractQueryFinancingImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(GetSubContractNo.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CQLC16";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询理财产品关联子合约。", "GetSubContractNo_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public EBBankQueryFinancingDetailResponse doBiz(BankQueryFinancingDetailRequest rqst) {
        List<FinancingProductDetail> result = new ArrayList(1);
        // Clears contFlag first so the first request starts without a continuation flag, rather
        // than with one left in the context by an earlier query.
        RequestContextUtils.setRunningParam("contFlag", "");
        setLastPage(false);
        while (!isLastPage()) {
            EBBankQueryFinancingDetailResponse response = super.process(rqst);
            result.addAll(response.getDetails());
        }
        // Clears contFlag again so a later query sharing this context does not start partway
        // through this one's pages.
        RequestContextUtils.setRunningParam("contFlag", "");
        return new EBBankQueryFinancingDetailResponse(result);
    }

    @Override
    public String pack(BankQueryFinancingDetailRequest request) {
        // The same code, CQLC16, that getBizCode returns names the transaction in the message
        // root; each page request draws a new sequence number.
        Element root = ABC_DC_Packer.createABCRoot4New("CQLC16", Sequence.genSequence());
        // 请求信息

        JDomUtils.addChild(root, "qryflag", "0");
        Element corp = JDomUtils.addChild(root, "Corp");
        // The product code from the request is sent as ContractNo, the contract whose
        // sub-contracts are wanted.
        JDomUtils.addChild(corp, "ContractNo", request.getProductCode());

        String contFlag = RequestContextUtils.getRunningParam("contFlag");
        BankAcnt acnt = request.getAcnt();
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbAccNo", acnt.getAccNo());
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbCur", acnt.getCurrency());
        // On the first page contFlag is empty, so ContFlag goes out as an empty string; later
        // pages echo what parse stored.
        JDomUtils.addChild(cmp, "ContFlag", StringUtils.isNotEmpty(contFlag) ? contFlag : "");
        String result = ABC_DC_Packer.covert2ABCMessage(root);
        logger.info("获取子合约号请求报文：{}", result);
        return result;

    }

    @Override
    public EBBankQueryFinancingDetailResponse parse(BankQueryFinancingDetailRequest bankQueryFinancingDetailRequest, String rspStr) {
        List<FinancingProductDetail> detailList = new ArrayList(16);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // Any response code other than 0000, compared without case, ends the whole query with a
        // service exception, so pages already gathered are not returned.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("农行理财查询子合约号失败 ,银行返回 :%1$s %2$s", "GetSubContractNo_1", "ebg-aqap-banks-abc-dc",
                    new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element cmp = root.getChild("Cmp");
        Element cme = root.getChild("Cme");

        String contFlag = cmp.getChildText("ContFlag");
        // An empty or 0 ContFlag marks the last page and stops the doBiz loop; any other value,
        // say X, is kept for pack to send back on the next request.
        if (StringUtils.isEmpty(contFlag) || "0".equals(contFlag)) {
            setLastPage(true);
        } else {
            setLastPage(false);
            RequestContextUtils.setRunningParam("contFlag", contFlag);
        }

        String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
        // 当前包中记录数量，如果为0直接返回
        int recordNum = Integer.parseInt(recordNumStr);
        // Returning here skips reading BatchFileName, so a page with no records needs no detail
        // file.
        if (0 == recordNum) {
            return new EBBankQueryFinancingDetailResponse(detailList);
        }
        String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");

        // 下行明细文件
        String[] splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
        // j counts only kept records, so the keys run SubContractNo1, SubContractNo2 with no gaps
        // where records are skipped; it restarts at 1 on each page.
        int j = 1;
        int fieldNum = Integer.parseInt(fieldNumStr);
        for (int i = 0; i < recordNum; i++) {
            // The file's fields arrive as one flat array, with record i starting at fieldNum * i;
            // with fieldNum 20, the third record's amount is at 58 and its sub-contract number at
            // 42. This needs fieldNum above 18, and a non-numeric amount makes parseFloat throw.
            String amt = splits[fieldNum * i + 18];
            if (StringUtils.isNotEmpty(amt)) {
                float amount = Float.parseFloat(amt);
                if (amount <= 0) {
                    // 跳过金额小于等于0的记录，金额为空的记录保留
                    continue;
                }
            }
            String SubContractNo = splits[fieldNum * i + 2];

            FinancingProductDetail detail = new FinancingProductDetail();
            detailList.add(detail);
            List<FinancingBankField> bankFields = new ArrayList<>(1);
            detail.setBankFields(bankFields);
            // Each kept record becomes its own detail holding a single bank field, whose localised
            // label carries the same j as its key.
            bankFields.add(
                    new FinancingBankField(String.format("SubContractNo%s", j), SubContractNo, String.format(ResManager.loadKDString("子合同号%s", "GetSubContractNo_2", "ebg-aqap-banks-abc-dc", new Object[0]), j)));
            j++;
        }
        return new EBBankQueryFinancingDetailResponse(detailList);
    }

    @Override
    public boolean match(BankQueryFinancingDetailRequest bankQueryFinancingDetailRequest) {
        return false;
    }
}
