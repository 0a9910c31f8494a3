/*
 * Chooses the bank-side purpose text for a payment from configured keyword mappings. `getUseByKey`
 * first requires a non-empty business purpose and a bank version from `getSupportBankList`. It
 * then uses Spring-provided repositories to check that the interface is configured for that
 * version and to load the mappings for version, interface and `customId`. From those it picks, in
 * priority order, a fixed mapping, a base keyword contained in the purpose, a default mapping, and
 * finally the caller's `defaultValue`.
 */
package kd.ebg.aqap.common.framework.services.usekeyword;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.constant.UseMappingType;
import kd.ebg.aqap.common.model.entity.userwordkey.BankInterfaceEntity;
import kd.ebg.aqap.common.model.entity.userwordkey.UseKeyWordMappingEntity;
import kd.ebg.aqap.common.model.repository.userwordkey.BankInterfaceRepository;
import kd.ebg.aqap.common.model.repository.userwordkey.UseKeyWordMappingRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 用途关键字服务
 */
public class UseKeyWordService {

    private static Logger logger = LoggerFactory.getLogger(UseKeyWordService.class);

    /**
     * @Description:获取支持的银行版本列表
     */
    public static List<String> getSupportBankList() {
        // A new fixed-size list is built on every call; only membership is used, so order does not
        // matter.
        return Arrays.asList(new String[]{"ICBC_CMP", "BOC_NET", "CCB_DC", "CEB_DC", "CMBC_DC", "HSB_DC", "OCBC_DC", "SPDB_DC",
                "ZSB_DC", "BJB_DC","BOCOM_DC", "CIB_DC", "CMB_DC", "GXNX_CMP", "UOBSG_DC", "CMB_OPA"});
    }


    /**
     * @Description: 通过关键字获取银行用途
     * @param customId  VB化id
     * @param word     业务端用途
     * @param interfaceName   接口key
     * @param defaultValue  默认用途
     * @param bankVersion   版本key
     */
    public static String getUseByKey(String customId, String word, String interfaceName, String defaultValue, String bankVersion ) {

        logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-start", word, interfaceName, defaultValue, bankVersion);
        // An empty purpose throws even for bank versions that would otherwise skip matching.
        if (StringUtils.isEmpty(word)) {
            throw new EBBaseException(ResManager.loadKDString("业务端用途不能为空。", "UseKeyWordService_0", "ebg-aqap-common", new Object[0]));
        }
        // Unsupported versions return `defaultValue` at once without touching any repository, even
        // if it is empty.
        if (!getSupportBankList().contains(bankVersion)) {
            logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-无需匹配", word, interfaceName, defaultValue, bankVersion);
             return defaultValue;
        }
        String matchValue = "";
        BankInterfaceRepository bankInterfaceRepository = SpringContextUtil.getBean(BankInterfaceRepository.class);
        UseKeyWordMappingRepository useKeyWordMappingRepository = SpringContextUtil.getBean(UseKeyWordMappingRepository.class);
        BankInterfaceEntity bankInterfaceEntity = bankInterfaceRepository.selectByInterfaceNameAndBankVersion(interfaceName, bankVersion);
        // No interface configuration for this name and version means no mapping is consulted.
        if (bankInterfaceEntity == null) {
            logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-未配置银行接口数据", word, interfaceName, defaultValue, bankVersion);
            return defaultValue;
        }
        List<UseKeyWordMappingEntity> useKeyWordMappingList = useKeyWordMappingRepository.getKeyWordListByBankVersionAndInterfaceAndCustomId(bankVersion, interfaceName, customId);
        // With no mappings for this version, interface and `customId`, the caller's default is
        // returned unchecked.
        if (useKeyWordMappingList.isEmpty()) {
            logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-返回数据：{}-该银行接口未配置基础用途数据-end", word, interfaceName, defaultValue, bankVersion, defaultValue);
            return defaultValue;
        }
        // A fixed mapping ignores the purpose text entirely; when several exist, the first in
        // repository order wins.
        List<UseKeyWordMappingEntity> fixList = useKeyWordMappingList.stream().filter(useKeyWord -> useKeyWord.getType() == UseMappingType.FIX.getValue()).collect(Collectors.toList());
        if (!fixList.isEmpty()) {
            matchValue = fixList.get(0).getBankKeyWord();
            logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-返回数据：{}-匹配到固定用途-end", word, interfaceName, defaultValue, bankVersion, matchValue);
            return matchValue;
        }
        List<UseKeyWordMappingEntity> baseList = useKeyWordMappingList.stream().filter(useKeyWord -> useKeyWord.getType() == UseMappingType.BASE.getValue()).collect(Collectors.toList());
        // Matching is by substring, and the first base entry in list order wins. For example,
        // purpose "支付工资" matches keyword "工资"; an empty keyword would match any purpose.
        for(UseKeyWordMappingEntity entity : baseList){
            if(word.contains(entity.getUseKeyword())){
                matchValue = entity.getBankKeyWord();
                logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-返回数据：{}-匹配到基础用途-end", word, interfaceName, defaultValue, bankVersion, matchValue);
                return matchValue;
            }
        }
        // The default mapping is used only when no fixed entry exists and no base keyword occurs
        // in the purpose.
        List<UseKeyWordMappingEntity>default_list = useKeyWordMappingList.stream().filter(useKeyWord -> useKeyWord.getType() == UseMappingType.DEFAULT.getValue()).collect(Collectors.toList());
        if (!default_list.isEmpty()) {
            matchValue = default_list.get(0).getBankKeyWord();
            logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-返回数据：{}-匹配到默认用途-end", word, interfaceName, defaultValue, bankVersion, matchValue);
            return matchValue;
        }
        // Only on this last path is an empty `defaultValue` rejected with an exception; the
        // earlier fallbacks return it as given.
        if(StringUtils.isEmpty(defaultValue)){
            throw new EBBaseException(ResManager.loadKDString("用途关键字不能为空。", "UseKeyWordService_1", "ebg-aqap-common", new Object[0]));         }
        logger.info("通过关键字获取银行用途-参数：{}-{}-{}-{}-返回数据：{}-end", word, interfaceName, defaultValue, bankVersion, defaultValue);
        return defaultValue;
    }
}
