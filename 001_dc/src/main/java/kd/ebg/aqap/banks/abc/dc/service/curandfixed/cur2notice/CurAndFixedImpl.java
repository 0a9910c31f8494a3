/*
 * Builds the bank request and reads the bank reply for moving a current balance into a notice
 * deposit (QD01) or an agreed deposit (QD07), under business code CFRT08. pack takes only the
 * first detail of the request and the account from the request header. It writes the Cmp, Acc,
 * Corp and Amt sections and hands the tree to ABC_DC_Packer to produce the outgoing string. parse
 * reads the reply header and sets the state of that same first detail. On success it also copies
 * the dates, the rate and the bank serial onto that detail. Both methods need the request to hold
 * at least one detail, and any later details are neither sent nor updated.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2notice;

import java.util.List;
import java.util.Objects;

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
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {
    /**
     * 银企直联批量交易最大大小（通讯时候）
     * 默认不限制
     */
    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * 报文上送
     *
     * @param bankRequest 定期账户请求类，携带具体的交易明细数据
     */
    @Override
    public String pack(BankCurAndFixedRequest bankRequest) {
        // Only element 0 of the detail list is used, so an empty list throws
        // IndexOutOfBoundsException here.
        CurAndFixedInfo curAndFixedInfo = bankRequest.getCafInfos().get(0);
        BankAcnt bankAcnt = bankRequest.getHeader().getAcnt();

        // The root header is built from the code returned by getBizCode and the sequence id of
        // this detail.
        Element root = ABC_DC_Packer.createABCRoot4New(getBizCode(), curAndFixedInfo.getDetailSeqId());

        Element Cmp = JDomUtils.addChild(root, "Cmp");
        // The area code comes from the header account, while the account number below comes from
        // the detail.
        JDomUtils.addChild(Cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(bankAcnt)); // 请详细查阅业务要素申请文档
        JDomUtils.addChild(Cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(curAndFixedInfo.getAccNo())); // 15位或19位
        JDomUtils.addChild(Cmp, "DbCur", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(Cmp, "CurPmtHd", "0");// 活期密码标志	默认0  0-无需密码， 1-需要密码
        JDomUtils.addChild(Cmp, "ReqProv", "");

        Element Acc = JDomUtils.addChild(root, "Acc");
        JDomUtils.addChild(Acc, "AccType", "02"); // 定期（ 01）、活期12

        Element Corp = JDomUtils.addChild(root, "Corp");
        // Objects.equals handles a null Inftyp, so only the exact value "01" selects QD01; null or
        // any other value falls through to QD07.
        if (Objects.equals(curAndFixedInfo.getInftyp(), "01")) {
            JDomUtils.addChild(Corp, "SaveTerm", "QD01"); // 通知存款（ QD01）
        } else {
            JDomUtils.addChild(Corp, "SaveTerm", "QD07"); // 协定存款（ QD07）
        }
        JDomUtils.addChild(Corp, "TSaveInd", "1"); // 部提
        JDomUtils.addChild(Corp, "TSaveTerm", ""); // 部提
        // The currency is converted to its ISO form before the comparison, so any code that
        // converts to CNY gives flag 0 and every other currency gives 1. DbCur above still carries
        // the unconverted value.
        if ("CNY".equalsIgnoreCase(CurrencyUtils.convert2Iso(curAndFixedInfo.getCurrency()))) {
            JDomUtils.addChild(Corp, "CshDraFlag", "0");
        } else {
            JDomUtils.addChild(Corp, "CshDraFlag", "1"); // 添加钞汇标识
        }

        JDomUtils.addChild(Corp, "BillType", "");
        JDomUtils.addChild(Corp, "NVoucherBat", "");
        JDomUtils.addChild(Corp, "NVoucherNo", "");

        // Amt is added directly under the root, after Corp, and not inside any section.
        JDomUtils.addChild(root, "Amt", curAndFixedInfo.getAmount());

        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    /**
     * 报文解析
     *
     * @param bankRequest  该参数是将使用上送的数据
     * @param responseData 银行返回的报文数据
     */
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankRequest, String responseData) {
        EBBankCurAndFixedResponse response = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> resultReceiptList = bankRequest.getCafInfos();// 将参数带过来的交易明细取出
        CurAndFixedInfo curAndFixedInfo = resultReceiptList.get(0);
        Element root = ABC_DC_Parser.parseString2Root(responseData);//将接口返回的字符串转换成报文元素类型
        BankResponse resp = ABC_DC_Parser.parseHeader(root);

        // An empty or null response code sets the detail to UNKNOWN and returns at once. The
        // returned response is the same one the shared tail at the end would build.
        if (StrUtil.isEmpty(resp.getResponseCode())) {
            // 解析后的响应码为空串（或NULL）,说明接口层面返回的异常讯息
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "CurAndFixedImpl_1", "ebg-aqap-banks-abc-dc", new Object[0]), resp.getResponseCode(), resp.getResponseMessage());
            response.setDetails(resultReceiptList);
            return response;
        } else if ("0000".equalsIgnoreCase(resp.getResponseCode())) {
            // Only code 0000, in any letter case, counts as accepted. In that case the detail
            // becomes SUBMITED with blank bank code and message, and the reply's Corp element is
            // then read.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, ResManager.loadKDString("农行已受理", "CurAndFixedImpl_2", "ebg-aqap-banks-abc-dc", new Object[0]), "", "");
            // 业务成功（可能是交易成功 也可能是保存成功）
            Element Corp = root.getChild("Corp");
            String endDate = Corp.getChildTextTrim("EndDate");
            String startDate = Corp.getChildTextTrim("StartDate");
            String basicRate = Corp.getChildTextTrim("BasicRate");
            String PrdSeq = Corp.getChildTextTrim("PrdSeq");

            // The start date, end date, rate and serial are stored as the trimmed text from the
            // reply. An absent child element yields null for that field.
            curAndFixedInfo.setOpenDate(startDate); // 起息日
            curAndFixedInfo.setEndDate(endDate); // 到期日
            curAndFixedInfo.setRate(basicRate); // 利率
            curAndFixedInfo.setReqNbrWithTag(PrdSeq); // 带银行标签的流水号

        } else if (!("9999".equalsIgnoreCase(resp.getResponseCode()) || "CICS".equalsIgnoreCase(resp.getResponseCode()))) {
            // 既不是成功也不是未定
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回未知状态。", "CurAndFixedImpl_4", "ebg-aqap-banks-abc-dc", new Object[0]), resp.getResponseCode(), resp.getResponseMessage());
        } else {
            // 9999 或 CICS
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易未确定", "CurAndFixedImpl_3", "ebg-aqap-banks-abc-dc", new Object[0]), resp.getResponseCode(), resp.getResponseMessage());
        }
        // Every non-empty code reaches this line. The response carries the list taken from the
        // request, with its first detail changed in place.
        response.setDetails(resultReceiptList);
        return response;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // pack writes this code into the message root, so it decides which bank transaction is
        // requested.
        return "CFRT08";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
