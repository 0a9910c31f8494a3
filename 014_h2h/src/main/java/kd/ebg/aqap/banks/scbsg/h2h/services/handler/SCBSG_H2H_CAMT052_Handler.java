/*
 * Turns two kinds of bank report files into records in the caller's lists. A CAMT052 XML intraday
 * report becomes one OverseaDetail per Ntry entry. An H2H-MEC-ACBQ comma-separated file becomes
 * one OverseaBalance, built from its first line. isNeedToProcessFile accepts a file by its name
 * alone, and processFile picks the parser with the same name checks. Both parsers read context,
 * which initContext sets, so initContext has to run before processFile; results are appended in
 * place and nothing is returned.
 */
package kd.ebg.aqap.banks.scbsg.h2h.services.handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT942Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class SCBSG_H2H_CAMT052_Handler extends AbstractMT942Handler {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(SCBSG_H2H_CAMT052_Handler.class);

    @Override
    protected void processFile(File file,
                               List<OverseaDetail> detailInfoList,
                               List<PaymentInfo> payInfoList,
                               List<OverseaBalance> balanceInfoList) {
        // A name containing both markers is parsed as a detail report, because the detail check
        // runs first. Any exception is logged with the file name and swallowed, so entries
        // appended before the failure stay in the lists and the caller sees no error.
        try {
            if (isTodayDetail(file.getName())) {
                processTodayDetail(file, detailInfoList, payInfoList, balanceInfoList);
            } else if (isBalance(file.getName())) {
                processTodayBalance(file, balanceInfoList);
            }
        } catch (Exception e) {
            logger.error(String.format(ResManager.loadKDString("处理报告[%1$s]出错。", "SCBSG_H2H_CAMT052_Handler_1", "ebg-aqap-banks-scbsg-h2h", new Object[0]), file.getName()), e);
        }
    }


    private void processTodayBalance(File file, List<OverseaBalance> balanceInfoList) {

        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
             BufferedReader reader = new BufferedReader(inputStreamReader)) {
            String line;
            // Only the first line is read: later lines are ignored, and an empty file adds
            // nothing.
            if ((line = reader.readLine()) != null) {
                OverseaBalance balanceInfo;
                // Double quotes are dropped before splitting, so quoted fields become plain
                // values. The limit of -1 keeps trailing empty fields so column positions stay
                // fixed; "a,b," splits into three elements, not two.
                line = line.replaceAll("\"", "");
                String[] split = line.split(",", -1);
                {
                    balanceInfo = new OverseaBalance();
                    // Columns are used by position: 5 is the account number, 6 the currency, 13
                    // the current balance, and 8 the balance date with 7 as fallback. A line with
                    // fewer than 14 columns throws ArrayIndexOutOfBoundsException, which is only
                    // logged.
                    balanceInfo.setNumber(split[5]);
                    balanceInfo.setCurrency(split[6]);
                    balanceInfo.setCurrentBalance(new BigDecimal(split[13]));
                    String balanceDate = split[8];
                    // When column 8 is empty, column 7 is used; the text must be
                    // day/month/four-digit year and is stored as midnight of that day.
                    if (StringUtils.isEmpty(balanceDate)) {
                        balanceDate = split[7];
                    }
                    balanceInfo.setBalanceDate(LocalDate.parse(
                            balanceDate,
                            DateTimeFormatter.ofPattern("dd/MM/yyyy")
                    ).atStartOfDay());
                    balanceInfo.setUpdateSource(file.getName());
                    balanceInfo.setBankVersion(context.getBankVersionID());
                    balanceInfoList.add(balanceInfo);
                }
            }
        } catch (Exception e) {
            // Parse errors stop here and are not rethrown, so processFile never sees them.
            logger.error("解析余额文件异常", e);
        }
        logger.info("从余额文件解析出余额记录笔数:", balanceInfoList.size());
    }


    private void processTodayDetail(File file,
                                    List<OverseaDetail> detailInfoList,
                                    List<PaymentInfo> payInfoList,
                                    List<OverseaBalance> balanceInfoList)
            throws Exception {
        // Every child lookup uses the root's own namespace, so elements in any other namespace are
        // not found.
        Element root = getRootFromFile(file, "UTF-8");
        Namespace ns = root.getNamespace();

        // The fixed path BkToCstmrAcctRpt/Rpt/Acct/Id/Othr/Id gives the one account number used
        // for every entry. getChild returns null for a missing step, and the next call then throws
        // NullPointerException, which processFile logs.
        Element bkToCstmrAcctRpt = root.getChild("BkToCstmrAcctRpt", ns);
        Element rpt = bkToCstmrAcctRpt.getChild("Rpt", ns);
        Element acct = rpt.getChild("Acct", ns);
        Element id = acct.getChild("Id", ns);
        Element othr = id.getChild("Othr", ns);        // acnt info
        String acntNumber = othr.getChildText("Id", ns);
        // Only Ntry elements directly under the first Rpt are read.
        List<Element> list = rpt.getChildren("Ntry", ns);
        for (Element Ntry : list) {
            OverseaDetail detail = new OverseaDetail();
            Element amt = Ntry.getChild("Amt", ns);
            String amtText = amt.getText();
            String ccy = amt.getAttributeValue("Ccy");
            String cdtDbtInd = Ntry.getChildText("CdtDbtInd", ns);
            Element valDt = Ntry.getChild("ValDt", ns);
            {
                // The value date must be yyyy-MM-dd; any other format throws, and entries already
                // added before it stay in detailInfoList.
                detail.setTxDate(LocalDate.parse(
                        valDt.getChildText("Dt", ns),
                        DateTimeFormatter.ofPattern("yyyy-MM-dd")
                ));
                detail.setNumber(acntNumber);
                // Both the bank name and the bank version are filled with the bank version ID.
                detail.setPayBankName(context.getBankVersionID());
                detail.setPayBankVersion(context.getBankVersionID());
                detail.setDetailFileName(file.getName());
                detail.setCreatetime(LocalDateTime.now());
                // The customer ID comes from the static EBContext.getContext(), not from the
                // context field set by initContext.
                detail.setCustomId(EBContext.getContext().getCustomID());
                detail.setCurrency(ccy);
                // The amount text is kept with its own sign; the direction is carried only by the
                // cord flag.
                detail.setTxAmt(new BigDecimal(amtText));
                // Matching ignores case. Any other value, including a missing CdtDbtInd, leaves
                // the cord flag unset, but the entry is still added.
                if ("DBIT".equalsIgnoreCase(cdtDbtInd)) {
                    detail.setCordFlag("DEBIT");
                } else if ("CRDT".equalsIgnoreCase(cdtDbtInd)) {
                    detail.setCordFlag("CREDIT");
                } else {
                    logger.info(String.format(ResManager.loadKDString("未能确定借贷标志[%1$s]所属的类型,无法设置金额借贷方向。", "SCBSG_H2H_CAMT052_Handler_2", "ebg-aqap-banks-scbsg-h2h", new Object[0]), cdtDbtInd));
                }
                // When NtryDtls/TxDtls/RmtInf is absent, no explanation is set. Only
                // the first Ustrd line becomes the explanation.
                Element ntryDtls = Ntry.getChild("NtryDtls", ns);
                Element txDtls = ntryDtls == null ? null : ntryDtls.getChild("TxDtls", ns);
                Element rmtInf = txDtls == null ? null : txDtls.getChild("RmtInf", ns);
                List<Element> ustrd = rmtInf == null ? null : rmtInf.getChildren("Ustrd", ns);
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
        // Uses the same two name checks as processFile, so every accepted file reaches one of the
        // parsers.
        return isTodayDetail(fileName) || isBalance(fileName);
    }

    private boolean isBalance(String fileName) {
        return fileName.contains("H2H-MEC-ACBQ");
    }

    private boolean isTodayDetail(String fileName) {
        // These are case-sensitive substring matches, so a lowercase camt052 in the name is not
        // recognized.
        return fileName.contains("CAMT052")
                || fileName.contains("CAMT52");
    }
}
