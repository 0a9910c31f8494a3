/*
 * Translates a single-character transaction-serial state code from the bank into a localized
 * message. A static block fills one shared map once, at class load, with keys "0" to "9" and "A"
 * to "E". After that, getByStateID only reads the map.
 */
package kd.ebg.aqap.banks.hsb.dc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

public class HSB_DCSeqState {

    /**
     * The map is raw-typed, so getByStateID has to cast each lookup result to String. Keys are
     * case-sensitive, so "a" does not find the "A" entry.
     */
    private static Map bankCodes = new HashMap(16);

    static {
        bankCodes.put("0", ResManager.loadKDString("等待复核", "HSB_DCSeqState_0", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("1", ResManager.loadKDString("已作废", "HSB_DCSeqState_1", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("2", ResManager.loadKDString("等待审批", "HSB_DCSeqState_2", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("3", ResManager.loadKDString("等待落地处理", "HSB_DCSeqState_3", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("4", ResManager.loadKDString("等待提交", "HSB_DCSeqState_4", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("5", ResManager.loadKDString("已提交，等待响应。", "HSB_DCSeqState_5", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("6", ResManager.loadKDString("交易失败", "HSB_DCSeqState_6", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("7", ResManager.loadKDString("已撤消", "HSB_DCSeqState_7", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("8", ResManager.loadKDString("结果未知，待查询。", "HSB_DCSeqState_8", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("9", ResManager.loadKDString("交易成功", "HSB_DCSeqState_9", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("A", ResManager.loadKDString("等待银行审批", "HSB_DCSeqState_10", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("B", ResManager.loadKDString("交易异常", "HSB_DCSeqState_11", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("C", ResManager.loadKDString("交易预约中", "HSB_DCSeqState_12", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("D", ResManager.loadKDString("正在落地处理", "HSB_DCSeqState_13", "ebg-aqap-banks-hsb-dc", new Object[0]));
        bankCodes.put("E", ResManager.loadKDString("正在审批处理", "HSB_DCSeqState_14", "ebg-aqap-banks-hsb-dc", new Object[0]));
    }

    public static String getByStateID(String stateID) {
        // Null, empty and whitespace-only IDs all return the empty-state message before any map
        // lookup happens.
        if ((stateID == null) || (stateID.trim().length() < 1)) {
            return ResManager.loadKDString("流水状态为空", "HSB_DCSeqState_15", "ebg-aqap-banks-hsb-dc", new Object[0]);
        }
        // The lookup uses the untrimmed ID. So " 9" passes the blank check, misses the "9" key and
        // falls through to the unknown-state message.
        String stateMsg = (String) bankCodes.get(stateID);
        // The map returns null for an absent key such as "F", and isEmpty turns that into the
        // unknown-state message.
        if (StringUtils.isEmpty(stateMsg)) {
            return ResManager.loadKDString("未知的流水状态。", "HSB_DCSeqState_16", "ebg-aqap-banks-hsb-dc", new Object[0]);
        }
        return stateMsg;
    }

}
