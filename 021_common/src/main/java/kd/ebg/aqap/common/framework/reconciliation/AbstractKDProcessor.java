/*
 * Stamps reconciliation codes into bank message text and reads them back. processPay asks the
 * subclass's handle to locate the fields named by the rule's node path. It prefixes each field
 * with its payment's id plus the rule flag and caps the result through handleExplanation. repack
 * then splices the new values back into the content by their start and end indexes. processDetail
 * locates the same fields in a response and copies the id found before the flag onto each detail.
 * Both pair the i-th located field with the i-th list item, so they act only when the counts are
 * equal and non-zero.
 */
package kd.ebg.aqap.common.framework.reconciliation;

import java.util.List;

import kd.ebg.aqap.common.framework.reconciliation.find.FindNodeInfo;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public abstract class AbstractKDProcessor implements IKDProcessor {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractKDProcessor.class);

    /**
     * 解析报文
     *
     * @param content 原始报文
     * @param param   解析关键字
     * @return
     */
    public abstract List<FindNodeInfo> handle(String content, String param);

    /**
     * 处理主档对账码
     *
     * @param content
     * @param paymentInfoList
     * @param rule
     * @return
     */
    @Override
    public String processPay(String content, List<PaymentInfo> paymentInfoList, KDRule rule) {
        logger.info("执行对账码规则：{}", rule.toString());
        String result = content;

        // The first payment's merge flag stands for the whole list, so an empty list throws here.
        // A rule for merged batches is skipped for unmerged payments and the reverse, and the
        // content comes back unchanged.
        if (rule.isMergeFlag() != paymentInfoList.get(0).is2Merge()) {
            logger.info("付款KD对账码规则失效，规则的汇总明细{}与实际付款并笔标识{}不匹配。", rule.isMergeFlag(),
                    paymentInfoList.get(0).is2Merge());
            return content;
        }

        List<FindNodeInfo> nodeInfoList = this.handle(content, rule.getNodePath());

        if (nodeInfoList.size() > 0 && nodeInfoList.size() == paymentInfoList.size()) {
            for (int i = 0; i < nodeInfoList.size(); i++) {
                // Merged payments are tagged by their bank batch sequence id, single payments by
                // their bank detail sequence id.
                String id = rule.isMergeFlag() ? paymentInfoList.get(i).getBankBatchSeqID()
                        : paymentInfoList.get(i).getBankDetailSeqID();

                // Example: id B123, flag _KD and field value salary give B123_KDsalary.
                String value = rule.getKDFlagID(id) + nodeInfoList.get(i).getNodeValue();
                value = this.handleExplanation(rule, value);

                nodeInfoList.get(i).setNodeValue(value);
                // The payment keeps the bare id, without the flag appended.
                paymentInfoList.get(i).setKdFlagID(id);

                if (rule.isBankRefFlag())
                    paymentInfoList.get(i).setBankRefID(id);
            }

            // Content is rebuilt only on a full match; the other branches return it as received.
            result = this.repack(content, nodeInfoList);
        } else if (nodeInfoList.size() == 0) {
            logger.info("执行对账码规则失效，银行响应报文未匹配到对账码规则的业务字段。");
        } else {
            logger.info("执行对账码规则失效，银行响应报文匹配到付款KD对账码规则的业务字段数目与交易明细解析数目不一致。");
        }

        return result;
    }

    /**
     * Expects nodes in ascending, non-overlapping index order within content. For <a>x</a><a>y</a>
     * with nodes at [3,4) and [11,12), it emits content[0,3), the first new value, content[4,11),
     * the second new value, then content from index 12 to the end.
     */
    public String repack(String content, List<FindNodeInfo> nodeInfoList) {
        if (nodeInfoList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            String tempString = "";
            for (int i = 0; i < nodeInfoList.size(); i++) {
                if (i == 0) {
                    tempString = content.substring(0, nodeInfoList.get(i).getStartIndex());
                } else {
                    tempString = content.substring(nodeInfoList.get(i - 1).getEndIndex(),
                            nodeInfoList.get(i).getStartIndex());
                }
                sb.append(tempString).append(nodeInfoList.get(i).getNodeValue());

                if (i == (nodeInfoList.size() - 1)) {
                    tempString = content.substring(nodeInfoList.get(i).getEndIndex());
                    sb.append(tempString);
                }
            }
            logger.info("执行付款KD对账码规则，完成重新打包。");
            return sb.toString();
        }
        logger.info("执行付款KD对账码规则，未发现对账码字段。");
        return content;
    }

    /**
     * 处理交易明细
     *
     * @param content
     * @param detailInfoList
     * @param rule
     */
    @Override
    public void processDetail(String content, List<DetailInfo> detailInfoList, KDRule rule) {
        logger.info("执行对账码规则：{}", rule.toString());
        List<FindNodeInfo> nodeInfoList = this.handle(content, rule.getNodePath());

        if (nodeInfoList.size() > 0 && nodeInfoList.size() == detailInfoList.size()) {
            for (int i = 0; i < detailInfoList.size(); i++) {

                logger.info("执行对账码规则，匹配字段值为{}", nodeInfoList.get(i).getNodeValue());

                // For B123_KDsalary and flag _KD this yields B123. A value without the flag, or
                // one starting with it, yields an empty id, and the detail is left alone.
                String id = rule.parseKDFlagIDFromDetail(nodeInfoList.get(i).getNodeValue());

                logger.info("执行对账码规则，解析对账码为{}", id);

                // The case-insensitive comparison avoids overwriting an id that differs only in
                // letter case.
                if (StringUtils.isNotEmpty(id) && !id.equalsIgnoreCase(detailInfoList.get(i).getPayBankDetailSeqID())) {
                    detailInfoList.get(i).setPayBankDetailSeqID(id);
                }
            }
        } else if (nodeInfoList.size() == 0) {
            logger.info("执行对账码规则失效，银行响应报文未匹配到对账码规则的业务字段。");
        } else {
            logger.info("执行对账码规则失效，银行响应报文匹配到付款KD对账码规则的业务字段数目与交易明细解析数目不一致。");
        }
    }

    /**
     * 处理摘要，元数据中针对摘要、附言等非对账码的参考字段，需要限制长度
     *
     * @param rule
     * @param explanation
     * @return
     */
    @Override
    public String handleExplanation(KDRule rule, String explanation) {
        // Fields marked as business references carry the code itself and are never trimmed; only
        // summary-type fields are capped.
        boolean isExplanation = !rule.isBankRefFlag();

        if (isExplanation) {   //摘要
            int realSize = this.getExplanationRealSize(rule.getBankVersion(), explanation);

            // A size of 0 or less turns the check off. Example: with limit 10, B123_KDsalary (13
            // chars) becomes B123_KDsal. Trimming keeps the prefix, so the code survives while the
            // original text is cut.
            if (rule.getExplanationSize() > 0
                    && realSize > rule.getExplanationSize()) {
                logger.info("对账码字段实际长度{}超过最大长度{}，按照最大长度进行截取", realSize, rule.getExplanationSize());
                explanation = explanation.substring(0, rule.getExplanationSize());
            }
        }

        return explanation;
    }

    /**
     * 区分不同银行版本，计算摘要实际长度
     *
     * @param bankVersion
     * @param explanation
     * @return
     */
    private int getExplanationRealSize(String bankVersion, String explanation) {
        // Counts the Java chars of the text; the bank version does not change the count.
        return explanation.length();
    }
}
