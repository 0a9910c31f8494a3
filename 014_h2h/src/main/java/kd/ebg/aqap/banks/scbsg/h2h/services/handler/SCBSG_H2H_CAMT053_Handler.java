/*
 * Parses a CAMT053 XML statement file into one OverseaDetail per Ntry entry and appends them to
 * the caller's detail list. The payment and balance lists are passed along and not filled here.
 * isNeedToProcessFile selects files by name, and processFile parses them, logging any failure
 * rather than throwing it. The per-entry mapping is the same as in the CAMT052 handler, except
 * that the account and entries sit under BkToCstmrStmt/Stmt. initContext must set context before
 * processFile, because each entry reads the bank version ID from it.
 */
package kd.ebg.aqap.banks.scbsg.h2h.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT940Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class SCBSG_H2H_CAMT053_Handler extends AbstractMT940Handler {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(SCBSG_H2H_CAMT053_Handler.class);

    @Override
    protected void processFile(File file,
                               List<OverseaDetail> detailInfoList,
                               List<PaymentInfo> payInfoList,
                               List<OverseaBalance> balanceInfoList) {
        // Errors are logged under the CAMT052 handler's message key. Entries appended before the
        // failure remain in detailInfoList.
        try {
            processHisDetail(file, detailInfoList, payInfoList, balanceInfoList);
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理报告[%1$s]出错。", "SCBSG_H2H_CAMT052_Handler_1", "ebg-aqap-banks-scbsg-h2h", new Object[0]), file.getName()), e);
        }
    }

    private void processHisDetail(File file,
                                  List<OverseaDetail> detailInfoList,
                                  List<PaymentInfo> payInfoList,
                                  List<OverseaBalance> balanceInfoList) throws Exception {
        Element root = getRootFromFile(file, "UTF-8");
        Namespace ns = root.getNamespace();

        // The path BkToCstmrStmt/Stmt/Acct/Id/Othr/Id, resolved in the root's namespace, gives the
        // account number shared by every entry. A missing step yields null and then a
        // NullPointerException on the next call.
        Element bkToCstmrStmt = root.getChild("BkToCstmrStmt",ns);
        Element stmt = bkToCstmrStmt.getChild("Stmt",ns);
        Element acct = stmt.getChild("Acct",ns);
        Element id = acct.getChild("Id",ns);
        Element othr = id.getChild("Othr",ns);        // acnt info
        String acntNumber = othr.getChildText("Id",ns);
        // Only entries of the first Stmt element are read.
        List<Element> list = stmt.getChildren("Ntry",ns);
        for (Element Ntry : list) {
            OverseaDetail detail = new OverseaDetail();
            Element amt = Ntry.getChild("Amt",ns);
            String amtText = amt.getText();
            String ccy = amt.getAttributeValue("Ccy");
            String cdtDbtInd = Ntry.getChildText("CdtDbtInd",ns);
            Element valDt = Ntry.getChild("ValDt",ns);
            {
                // The value date must be yyyy-MM-dd and is stored as a date only, without a time.
                detail.setTxDate(LocalDate.parse(
                        valDt.getChildText("Dt",ns),
                        DateTimeFormatter.ofPattern("yyyy-MM-dd")
                ));
                detail.setNumber(acntNumber);
                detail.setPayBankName(context.getBankVersionID());
                detail.setPayBankVersion(context.getBankVersionID());
                detail.setDetailFileName(file.getName());
                detail.setCreatetime(LocalDateTime.now());
                // The customer ID is read from the static EBContext, not from the context field.
                detail.setCustomId(EBContext.getContext().getCustomID());
                detail.setCurrency(ccy);
                detail.setTxAmt(new BigDecimal(amtText));
                // DBIT and CRDT, in any case, map to DEBIT and CREDIT. Anything else is logged,
                // and the entry is kept without a direction.
                if ("DBIT".equalsIgnoreCase(cdtDbtInd)) {
                    detail.setCordFlag("DEBIT");
                } else if ("CRDT".equalsIgnoreCase(cdtDbtInd)) {
                    detail.setCordFlag("CREDIT");
                } else {
                    logger.info(String.format(ResManager.loadKDString("未能确定借贷标志[%1$s]所属的类型,无法设置金额借贷方向。", "SCBSG_H2H_CAMT052_Handler_2", "ebg-aqap-banks-scbsg-h2h", new Object[0]), cdtDbtInd));
                }
                // When NtryDtls/TxDtls/RmtInf is absent, no explanation is set. Only the first
                // Ustrd becomes the explanation.
                Element ntryDtls = Ntry.getChild("NtryDtls",ns);
                Element txDtls = ntryDtls == null ? null : ntryDtls.getChild("TxDtls",ns);
                Element rmtInf = txDtls == null ? null : txDtls.getChild("RmtInf",ns);
                List<Element> ustrd = rmtInf == null ? null : rmtInf.getChildren("Ustrd",ns);
                if (ustrd != null && CollectionUtil.isNotEmpty(ustrd)) {
                    Element element = ustrd.get(0);
                    detail.setExplanation(element.getText());
                }
                detailInfoList.add(detail);
            }
        }
    }

    @Override
    public void initContext(EBContext ebContext) {
        this.context = ebContext;
    }

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        // This is a case-sensitive substring match on the name; a file without CAMT053 or CAMT53
        // in it is never parsed.
        return fileName.contains("CAMT053")
                || fileName.contains("CAMT53");
    }
}
