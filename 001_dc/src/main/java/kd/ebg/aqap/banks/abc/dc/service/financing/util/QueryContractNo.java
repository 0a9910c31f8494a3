/*
 * Lists the financing products held by one account, page by page. doBiz repeats the inherited
 * process call and gathers each page's details until the last-page flag turns true, which the
 * shown code sets only in parse. pack and parse share the running parameter contFlag in the
 * request context: parse saves the bank's continuation flag and pack sends it on the next request.
 * doBiz does not clear contFlag before or after the loop, so the first request sends whatever
 * value the context already holds.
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
 * 农行理财查询持有理财产品信息接口
 *
 */
public class QueryContractNo extends AbstractQueryFinancingImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryContractNo.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CQLC11";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询持有理财产品信息。", "QueryContractNo_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public EBBankQueryFinancingDetailResponse doBiz(BankQueryFinancingDetailRequest rqst) {
        List<FinancingProductDetail> result = new ArrayList(1);
        setLastPage(false);
        while (!isLastPage()) {
            EBBankQueryFinancingDetailResponse response = super.process(rqst);
            result.addAll(response.getDetails());
        }
        return new EBBankQueryFinancingDetailResponse(result);
    }

    @Override
    public String pack(BankQueryFinancingDetailRequest request) {

        BankAcnt acnt = request.getAcnt();
        // CQLC11, the same code getBizCode returns, names the transaction in the message root;
        // each page request draws a new sequence number.
        Element root = ABC_DC_Packer.createABCRoot4New("CQLC11", Sequence.genSequence());
        // 请求信息
        String contFlag = RequestContextUtils.getRunningParam("contFlag");
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbAccNo", acnt.getAccNo());
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbCur", acnt.getCurrency());
        // With no stored flag, ContFlag is sent as 0, whereas the sub-contract query sends an
        // empty string.
        JDomUtils.addChild(cmp, "ContFlag", StringUtils.isNotEmpty(contFlag) ? contFlag : "0");
        // BatchFileName, ContLast, RedSechType and ProNo are sent as empty elements.
        JDomUtils.addChild(cmp, "BatchFileName");

        Element cme = JDomUtils.addChild(root, "Cme");
        JDomUtils.addChild(cme, "ContLast");

        Element pds = JDomUtils.addChild(root, "Pds");
        JDomUtils.addChild(pds, "RedSechType");
        JDomUtils.addChild(pds, "ProNo");

        Element corp = JDomUtils.addChild(root, "Corp");
        // PrdSts and ActInf are always sent as 0, whatever the request holds.
        JDomUtils.addChild(corp, "PrdSts", "0");
        JDomUtils.addChild(corp, "ActInf", "0");
        // 组装
        String result = ABC_DC_Packer.covert2ABCMessage(root);
        logger.info("合同号查询请求报文：{}", result);
        return result;

    }

    @Override
    public EBBankQueryFinancingDetailResponse parse(BankQueryFinancingDetailRequest bankQueryFinancingDetailRequest, String rspStr) {
        List<FinancingProductDetail> detailList = new ArrayList<>(16);
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);

        // Any response code other than 0000, compared without case, fails the whole query with a
        // service exception, so pages already gathered are not returned.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("农行理财合同号查询失败 ,银行返回 :%1$s %2$s", "QueryContractNo_1", "ebg-aqap-banks-abc-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element cmp = root.getChild("Cmp");
        Element cme = root.getChild("Cme");

        String contFlag = cmp.getChildText("ContFlag");
        // Empty or 0 in the reply's ContFlag marks the last page; any other value is stored for
        // the next pack to send back.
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
        // Returning before BatchFileName is read means an empty page needs no detail file.
        if (0 == recordNum) {
            return new EBBankQueryFinancingDetailResponse(detailList);
        }
        String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");

        // 下行明细文件
        String[] splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
        int fieldNum = Integer.parseInt(fieldNumStr);
        for (int i = 0; i < recordNum; i++) {
            // Fields come as one flat array, with record i starting at fieldNum * i, so the
            // product code is each record's first field; with fieldNum 10, the third record's code
            // is at index 20.
            String PrdNo = splits[fieldNum * i];

            FinancingProductDetail detail = new FinancingProductDetail();
            detailList.add(detail);
            // The code is stored both as the detail's product code and as its single PrdNo bank
            // field; the record's other fields are not read.
            detail.setProductCode(PrdNo);
            List<FinancingBankField> bankFields = new ArrayList<>(16);
            detail.setBankFields(bankFields);
            bankFields.add(new FinancingBankField("PrdNo", PrdNo, ResManager.loadKDString("理财产品代码号。", "QueryContractNo_2",
                    "ebg-aqap-banks-abc-dc", new Object[0])));
        }

        return new EBBankQueryFinancingDetailResponse(detailList);
    }

    @Override
    public boolean match(BankQueryFinancingDetailRequest bankQueryFinancingDetailRequest) {
        return false;
    }
}
