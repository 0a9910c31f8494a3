/*
 * Reads file-level payment acknowledgement XML files and updates the state of every payment in the
 * batch they refer to. The batch number comes from the IN_FILENAME element. A failure status marks
 * the batch FAIL with the first listed error, and an ACK2-level success marks it SUBMITED; other
 * combinations change nothing. The updated payments are returned to the caller, and any error
 * while reading yields an empty list.
 */
package kd.ebg.aqap.banks.ocbcsg.dc.services.handler;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractACKHandler;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.io.FileUtils;
import org.jdom2.Element;

public class OCBCSG_DC_PAY_ACK_Handler extends AbstractACKHandler{

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OCBCSG_DC_PAY_ACK_Handler.class);

    @Override
    protected List<PaymentInfo> processFile(File file) {
        List<PaymentInfo> list = Lists.newArrayList();
        try{
            // Names that are not file-level ACKs return the empty list unchanged. An exception
            // from parsing, such as a too-short IN_FILENAME, is logged and also yields the empty
            // list, because the assignment is never reached.
            if(isFileLevelACK(file.getName())){
               list = processFileLevelACK(file);
            }
        }catch (Exception e){
            logger.error(String.format(ResManager.loadKDString("处理付款应答报告[%1$s]出错:%2$s。",
                    "OCBCSG_DC_PAY_ACK_Handler_3",
                    "ebg-aqap-banks-ocbcsg-dc", new Object[0]), file.getName(), e.getMessage()), e);
        }

        return list;
    }

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        return isFileLevelACK(fileName);
    }

    private static boolean isFileLevelACK(String fileName) {
        // A name qualifies when it contains ACK1, ACK2 or NACK2 anywhere, for example
        // "PAY_ACK2_01.xml".
        return (fileName.contains("ACK1") || fileName.contains("ACK2") || fileName.contains("NACK2") );
    }

    private List<PaymentInfo> processFileLevelACK(File file) throws Exception{
        Element root = getRootFromFile(file, "UTF-8");

        String in_filename = JDomUtils.getChildText(root, "IN_FILENAME");
        // The whole file is read a second time only to log its raw content.
        logger.info(String.format("ack file content:\r\n %s", FileUtils.readFileToString(file, "UTF-8")));

        String h2H_status = JDomUtils.getChildText(root, "H2H_STATUS");
        String h2H_ack_lvl = JDomUtils.getChildText(root, "H2H_ACK_LVL");

        List<PaymentInfo> payInfoList = Lists.newArrayList();
        String batchId = null;
        // The batch number is the 13 characters after the last "GIROFAST_" (checked first) or
        // "ALLSWIFT_". For "X_GIROFAST_ABCDEFGHIJKLM.xml", the start is the marker index plus 9
        // and the result is "ABCDEFGHIJKLM". With neither marker, batchId stays null and no
        // payment is touched; fewer than 13 trailing characters throws.
        if(in_filename.contains("GIROFAST")){
            int start = in_filename.lastIndexOf("GIROFAST_") + 9;
            batchId = in_filename.substring(start, start + 13);
        }else if(in_filename.contains("ALLSWIFT")){
            int start = in_filename.lastIndexOf("ALLSWIFT_") + 9;
            batchId = in_filename.substring(start, start + 13);
        }


        // A Fail status is handled whatever the ack level, so ACK1 failures also fail the batch.
        if("Fail".equalsIgnoreCase(h2H_status)){
            Element error_list = JDomUtils.getChildElement(root, "ERROR_LIST");
            if(StringUtils.isNotEmpty(batchId)){
                payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
                logger.info(String.format(ResManager.loadKDString("根据批次号%1$s查询到%2$s笔记录。",
                        "OCBCSG_DC_PAY_ACK_Handler_4",
                        "ebg-aqap-banks-ocbcsg-dc", new Object[0]), batchId, payInfoList.size()));
                // The error text is the first ERROR child of ERROR_LIST, or empty when ERROR_LIST
                // is absent.
                String error = "";
                if(error_list != null){
                     error = error_list.getChildText("ERROR");
                }

                if(CollectionUtil.isNotEmpty(payInfoList)){
                    EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(payInfoList, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败",
                                    "OCBCSG_DC_PAY_ACK_Handler_1",
                                    "ebg-aqap-banks-ocbcsg-dc", new Object[0]),
                            h2H_status,
                            error);
                }
            }

        }else if("ACK2".equalsIgnoreCase(h2H_ack_lvl) && "Success".equalsIgnoreCase(h2H_status)){
            // Success only counts at ACK2 level; an ACK1 success matches no branch, and an empty
            // list is returned.
            if(StringUtils.isNotEmpty(batchId)){
                payInfoList = OverseaDBHelper.getPaymentInfoByBatchId(batchId);
                logger.info(String.format(ResManager.loadKDString("根据批次号%1$s查询到%2$s笔记录。",
                        "OCBCSG_DC_PAY_ACK_Handler_4",
                        "ebg-aqap-banks-ocbcsg-dc", new Object[0]), batchId, payInfoList.size()));

                if(CollectionUtil.isNotEmpty(payInfoList)){
                    EBGBusinessUtils.setPaymentStateWithoutBatchSizeCheck(payInfoList, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中",
                                    "OCBCSG_DC_PAY_ACK_Handler_0",
                                    "ebg-aqap-banks-ocbcsg-dc", new Object[0]),
                            h2H_status,
                            ResManager.loadKDString("ACK2文件校验通过",
                                    "OCBCSG_DC_PAY_ACK_Handler_7",
                                    "ebg-aqap-banks-ocbcsg-dc", new Object[0]));
                }
            }
        }

        // Holds the payments whose state was set, or an empty list when there was no batch number
        // or no branch applied.
        return payInfoList;
    }

    @Override
    public void initContext(EBContext ebContext) {
        this.context = ebContext;
    }
}
