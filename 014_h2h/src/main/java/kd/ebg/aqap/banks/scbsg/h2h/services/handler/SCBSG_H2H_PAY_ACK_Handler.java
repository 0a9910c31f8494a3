/*
 * Reads payment status reports from the bank and moves the matching stored payments to a new
 * state. processFile routes each file by name. Names with ACK or REJ carry one group status, which
 * is applied to the whole batch. Names with BANSTA carry one status per transaction, matched by
 * end-to-end ID. Both paths load the batch by OrgnlMsgId through OverseaDBHelper, update those
 * payments in place and return them. PayGen carries each transaction's status and message from the
 * parsing loop to the update loop.
 */
package kd.ebg.aqap.banks.scbsg.h2h.services.handler;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractACKHandler;
import kd.ebg.aqap.proxy.oversea.utils.JDom11Utils;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.apache.commons.io.FileUtils;
import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 可以处理两种状态扭转，一种是文件指令级，另一种是单笔交易级
 * 1st is file level: (ACK or REJ), status in OrgnlGrpInfAndSts/GrpSts
 * <p>
 * 2nd is transaction level: (BANSTA), status per OrgnlPmtInfAndSts/TxInfAndSts/TxSts
 */
public class SCBSG_H2H_PAY_ACK_Handler extends AbstractACKHandler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SCBSG_H2H_PAY_ACK_Handler.class);

    @Override
    protected List<PaymentInfo> processFile(File file) {
        String name = file.getName();
        List<PaymentInfo> list = Lists.newArrayList();
        try {
            // The file-level check runs first, so a name containing both ACK and BANSTA is handled
            // at file level. list is replaced only after a parser returns, so any exception leaves
            // the empty list and no payment is reported.
            if (isFileLevelACK(name)) {
                list = processFileLevelACK(file);
            } else if (isTransactionLevelACK(name)) {
                list = processTransactionLevelACK(file);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理付款应答报告[%1$s]出错。", "SCBSG_H2H_PAY_ACK_Handler_4", "ebg-aqap-banks-scbsg-h2h", new Object[0]), file.getName()), e);
        }
        return list;
    }

    private List<PaymentInfo> processTransactionLevelACK(File file) throws Exception {
        Element root = getRootFromFile(file, "UTF-8");
        Namespace ns = root.getNamespace();

        // CstmrPmtStsRpt/OrgnlGrpInfAndSts/OrgnlMsgId gives the batch ID used below to load every
        // payment of the batch.
        Element cstrpt = JDom11Utils.getUnNullChildElement(root, "CstmrPmtStsRpt", ns);
        Element orgnlgst = JDom11Utils.getUnNullChildElement(cstrpt, "OrgnlGrpInfAndSts", ns);
        String bankBatchSeqId = JDom11Utils.getUnNuLLChildText(orgnlgst, "OrgnlMsgId", ns);

        List<Element> pmtList = cstrpt.getChildren("OrgnlPmtInfAndSts", ns);
        // Keyed by OrgnlEndToEndId; if two entries share an ID, the later one overwrites the
        // earlier.
        Map<String, PayGen> map = new HashMap<>(16); // capacity
        for (Element ele : pmtList) {
            // Only the first TxInfAndSts of each OrgnlPmtInfAndSts is read.
            Element TxInfAndSts = JDom11Utils.getChildElement(ele, "TxInfAndSts", ns);
            String bankDetailSeqId = TxInfAndSts.getChildText("OrgnlEndToEndId", ns); // 一笔交易一个明细
            String TxSts = TxInfAndSts.getChildText("TxSts", ns);
            Element StsRsnInf = TxInfAndSts.getChild("StsRsnInf", ns);
            // The message defaults to the status code and is replaced by AddtlInf when a reason
            // block exists. A reason block without AddtlInf gives a null message.
            String txMsg = TxSts;
            if (StsRsnInf != null) {
                txMsg = StsRsnInf.getChildText("AddtlInf", ns);
            }
            PayGen payGen = new PayGen();
            payGen.setErrorCode(TxSts);
            payGen.setErrorMsg(txMsg);
            map.put(bankDetailSeqId, payGen);
        }

        // batch get the payments
        List<PaymentInfo> payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(bankBatchSeqId);
        if (CollectionUtil.isNotEmpty(payInfoList)) {
            logger.info(String.format("根据批次号%s找到%s笔付款记录待更新", bankBatchSeqId, payInfoList.size()));
        }

        // Payments with no matching entry in the file keep their state but are still in the
        // returned list.
        for (PaymentInfo paymentInfo : payInfoList) {

            PayGen payGen = map.get(paymentInfo.getBankDetailSeqID());
            if (payGen != null) {
                String status = payGen.getErrorCode();
                String txMsg = payGen.getErrorMsg();
                // Codes are compared ignoring case. RJCT fails, ACSP succeeds, ACCP or PDNG stays
                // in progress, and any other code, such as ACTC, becomes unknown.
                if ("RJCT".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SCBSG_H2H_PAY_ACK_Handler_0", "ebg-aqap-banks-scbsg-h2h", new Object[0]), status, txMsg);
                } else if ("ACSP".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SCBSG_H2H_PAY_ACK_Handler_1", "ebg-aqap-banks-scbsg-h2h", new Object[0]), status, txMsg);
                } else if ("ACCP".equalsIgnoreCase(status) || "PDNG".equalsIgnoreCase(status)) {   //Accepted
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SCBSG_H2H_PAY_ACK_Handler_2", "ebg-aqap-banks-scbsg-h2h", new Object[0]), status, txMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "SCBSG_H2H_PAY_ACK_Handler_3", "ebg-aqap-banks-scbsg-h2h", new Object[0]), status, txMsg);
                }
            }
        }

        return payInfoList;
    }


    private List<PaymentInfo> processFileLevelACK(File file) throws Exception {
        // The whole file is logged before parsing, so the raw report is in the log even if parsing
        // then fails.
        logger.info(String.format("ack file: %s content:\r\n %s", file.getName(), FileUtils.readFileToString(file, "UTF-8")));

        Element root = getRootFromFile(file, "UTF-8");
        Namespace ns = root.getNamespace();

        Element cstrpt = JDom11Utils.getUnNullChildElement(root, "CstmrPmtStsRpt", ns);
        Element orgnlgst = JDom11Utils.getUnNullChildElement(cstrpt, "OrgnlGrpInfAndSts", ns);
        String batchId = JDom11Utils.getUnNuLLChildText(orgnlgst, "OrgnlMsgId", ns);

        List<PaymentInfo> payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
        // GrpSts is read without a null check; if it is missing, startsWith below throws and
        // processFile returns an empty list.
        String GrpSts = orgnlgst.getChildText("GrpSts", ns);

        Element StsRsnInf = orgnlgst.getChild("StsRsnInf", ns);
        String txMsg = GrpSts;
        if (StsRsnInf != null) {
            txMsg = StsRsnInf.getChildText("AddtlInf", ns);
        }

        // When no payment is found for the batch, nothing is updated and the lookup result is
        // returned as it came.
        if (CollectionUtil.isNotEmpty(payInfoList)) {
            logger.info(String.format("根据批次号%s找到%s笔付款记录待更新", batchId, payInfoList.size()));

            // Any four-character code starting with uppercase AC marks every payment in the batch
            // as in progress, never as success; ACCP, ACSP and ACTC all take this branch.
            // Lowercase "ac" falls through to unknown, while RJCT is matched ignoring case.
            if (GrpSts.startsWith("AC") && GrpSts.length() == 4) {
                EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(payInfoList, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SCBSG_H2H_PAY_ACK_Handler_2", "ebg-aqap-banks-scbsg-h2h", new Object[0]), GrpSts, txMsg);
            } else if (GrpSts.equalsIgnoreCase("RJCT")) {
                EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(payInfoList, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SCBSG_H2H_PAY_ACK_Handler_0", "ebg-aqap-banks-scbsg-h2h", new Object[0]), GrpSts, txMsg);
            } else {
                // unknown
                EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(payInfoList, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "SCBSG_H2H_PAY_ACK_Handler_3", "ebg-aqap-banks-scbsg-h2h", new Object[0]), GrpSts, txMsg);
            }
        }
        return payInfoList;
    }


    @Override
    public void initContext(EBContext ebContext) {
        this.context = ebContext;
    }

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        return isFileLevelACK(fileName) || isTransactionLevelACK(fileName);
    }

    private boolean isFileLevelACK(String fileName) {
        // These are case-sensitive substring checks; ACK or REJ anywhere in the name counts.
        return fileName.contains("ACK") || fileName.contains("REJ");
    }

    private boolean isTransactionLevelACK(String fileName) {
        return fileName.contains("BANSTA");
    }

    /**
     * Holds one transaction's TxSts code and message between the two loops. errorCode keeps the
     * raw status code even for successful transactions.
     */
    private static class PayGen {
        private String errorCode;
        private String errorMsg;

        public String getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }


}
