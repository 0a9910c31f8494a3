/*
 * Builds, at startup, a registry of bank plug-ins and answers lookups that turn a bank version ID
 * and a service interface into a service instance. The post-construct init first copies per-bank
 * concurrency counts from configuration into system properties, then gathers the interface
 * metadata, then validates each published bank collector and registers one BankVersion per version
 * ID, grouped into Bank entries by short name. Lookups read bankVersionMap, the merged login and
 * credential config maps, and an instance cache keyed by implementation class and shared by all
 * versions. All maps except the keyword map are filled only during init. When several
 * implementations serve one interface, a stored route for the context's customer and version
 * decides first, then each implementation's match on the request.
 */
package kd.ebg.aqap.common.framework.frame;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.GZIPOutputStream;

import javax.annotation.PostConstruct;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.ebg.aqap.common.constant.SortNum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.aqap.common.framework.route.RouteMatchType;
import kd.ebg.aqap.common.framework.route.RouteMeta;
import kd.ebg.aqap.common.framework.services.BankInterfaceRouteService;
import kd.ebg.aqap.common.model.BankInterfaceRoute;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.license.old.Coder;
import kd.ebg.egf.common.log.BaseLog;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.CheckUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;

import org.apache.commons.codec.binary.Base64OutputStream;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BankBundleManager {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankBundleManager.class);
    /**
     * Simple names of interfaces for which the getImpl lookups by version return null instead of
     * throwing a pre-check exception when the version has no implementation registered.
     */
    public static final List<String> ALLOW_NULL_IMPL_LIST = Lists.newArrayList("IPretreat", "ITodayBatchBalance", "IHisBatchBalance", "ICodelessCommon", "ICreditReceivedPretreat");

    /**
     * JSON object text whose keys name banks and whose values are concurrency counts; init turns
     * each entry into a system property and skips the step when the text is empty.
     */
    @Value("${ebservice.bank.concurrentCount}")
    private String conCountJson;

    /**
     * Collectors injected by Spring; init removes those that are unpublished or fail validation,
     * so later searches see only the remaining ones.
     */
    private List<BankMetaDataCollector> bankMetaDataCollectorList;

    /**
     * Interface metadata sources; init requires this list to be non-null and reads it before any
     * bank collector.
     */
    private List<AtomicBizMetaCollector> atomicBizMetaCollectorList;

    /**
     * Login configuration per bank version ID, after merging repeated registrations of the same
     * ID; filled only when a version registers successfully.
     */
    private Map<String, List<BankLoginConfig>> bankVersionMapConfig;

    /**
     * Password and certificate configuration per bank version ID, stored exactly as the collector
     * returned it, null included.
     */
    private Map<String, List<BankConfig>> bankPwdCertMapConfig;

    /**
     * Metadata from collectors whose type is BIZ; sysMetas receives those of every other type.
     */
    private List<AtomicBizMeta> bizMetas;

    private List<AtomicBizMeta> sysMetas;

    /**
     * Every interface named by any AtomicBizMeta; each bank's implementation classes are sorted
     * under the entries they are assignable to.
     */
    private List<Class<? extends IBankServiceDesc>> bizInterfaceList;
    //银行版本ID做主键
    private Map<String, BankVersion> bankVersionMap;

    private Map<String, List<String>> bankKeyWordsMap;

    /**
     * Banks keyed by short name, each holding every registered version that shares that short
     * name.
     */
    private Map<String, Bank> bankMap;

    /**
     * Cache of one instance per implementation class, shared across all bank versions; a
     * concurrent map because lookups may run on many threads.
     */
    private Map<Class<? extends IBankService>, IBankService> bizImplClass2Impl;

    private final GlobalPropertyConfig globalPropertyConfig;

    private final BankInterfaceRouteService routeService;

    /**
     * Reads a keyword map kept apart from the registry: it is filled only through setKeyWords and
     * is not consulted by getBankKeyWords, which reads the version metadata instead.
     */
    public List<String> getKeyWords(String bankVersion) {
        // The map is created on first use, so a lookup before any setKeyWords returns null rather
        // than failing.
        if (bankKeyWordsMap == null) {
            bankKeyWordsMap = new HashMap<>(16);
        }
        return bankKeyWordsMap.get(bankVersion);
    }

    public void setKeyWords(String bankVersion, List<String> list) {
        if (bankKeyWordsMap == null) {
            bankKeyWordsMap = new HashMap<>(16);
        }
        bankKeyWordsMap.put(bankVersion, list);
    }


    /**
     * Returns null for an ID that was never registered; the HashMap lookup is case-sensitive.
     */
    public BankVersion getBankVersionInfo(String bankVersionID) {
        return bankVersionMap.get(bankVersionID);
    }

    public BankBundleManager(GlobalPropertyConfig globalPropertyConfig, BankInterfaceRouteService routeService,
                             List<BankMetaDataCollector> bankMetaDataCollectorList, List<AtomicBizMetaCollector> atomicBizMetaCollectorList) {
        this.globalPropertyConfig = globalPropertyConfig;
        this.routeService = routeService;
        this.bankMetaDataCollectorList = bankMetaDataCollectorList;
        this.atomicBizMetaCollectorList = atomicBizMetaCollectorList;
    }

    @PostConstruct
    public void init() {
        logger.info("加载银行前置机并发锁数量...");
        // Example: a value of {"abc":5} sets the system property abc_concurrentCount to "5";
        // String.valueOf is applied to whatever value type the JSON parser produced.
        if(!StringUtils.isEmpty(conCountJson)) {
            JSONObject jasonObject = JSONObject.parseObject(conCountJson);
            Map<String,Integer> bankConCountMap = (Map) jasonObject;
            String dLockNum="";
            for (Map.Entry<String, Integer> entry : bankConCountMap.entrySet()) {
                logger.info(entry.getKey()+"前置机并发锁数量："+entry.getValue());
                dLockNum=entry.getKey()+"_concurrentCount";
                System.setProperty(dLockNum, String.valueOf(entry.getValue()));
            }
        }
        logger.info("开始初始化业务系统...");
        // The collections are rebuilt here rather than at declaration, so every registry field is
        // empty and non-null before any collector is read.
        bizMetas = Lists.newArrayList();
        sysMetas = Lists.newArrayList();
        bizInterfaceList = Lists.newArrayList();
        bankVersionMap = Maps.newHashMap();
        bankMap = Maps.newHashMap();
        bizImplClass2Impl = Maps.newConcurrentMap();
        bankVersionMapConfig = Maps.newHashMap();
        bankPwdCertMapConfig = Maps.newHashMap();
        Preconditions.checkNotNull(atomicBizMetaCollectorList, ResManager.loadKDString("支持的业务接口不能为空。", "BankBundleManager_0", "ebg-aqap-common", new Object[0]));
        // Must run before the bank collectors: dealBankMetaDataCollector sorts implementation
        // classes only under interfaces already in bizInterfaceList, so reversing the order would
        // leave each version with an empty implMap.
        atomicBizMetaCollectorList.forEach(this::dealAtomicBizMetaCollector);
        if (Objects.nonNull(bankMetaDataCollectorList)) {
            Iterator<BankMetaDataCollector> infoIterator = bankMetaDataCollectorList.listIterator();
            while (infoIterator.hasNext()) {
                BankMetaDataCollector bankMetaDataCollector = infoIterator.next();
                // Unpublished collectors are dropped from the list in the else branch and never
                // registered.
                boolean result = bankMetaDataCollector.isPublished();
                if (result) {
                    try {
                        Preconditions.checkNotNull(bankMetaDataCollector, ResManager.loadKDString("银行插件元信息对象不能为空。", "BankBundleManager_1", "ebg-aqap-common", new Object[0]));
                        BankVersionMetaInfo bankVersionMetaInfo = bankMetaDataCollector.getBankVersionMetaInfo();
                        Preconditions.checkNotNull(bankVersionMetaInfo, ResManager.loadKDString("银行插件实现 银行版本元数据不能为空。", "BankBundleManager_2", "ebg-aqap-common", new Object[0]));
                        String bankShortName = bankVersionMetaInfo.getBankShortName();
                        String bankVersionID = bankVersionMetaInfo.getBankVersionID();
                        String bankName = bankVersionMetaInfo.getBankName();
                        List<String> keyNames = bankVersionMetaInfo.getKeyNames();
                        // These checks throw inside the try, so any missing or malformed field
                        // makes the catch log the collector and remove it from the list; only the
                        // main version info is checked here, not the extension infos.
                        Preconditions.checkState(StrUtil.isNotBlank(bankShortName), ResManager.loadKDString("银行简码 bankShortName 不能为空。", "BankBundleManager_3", "ebg-aqap-common", new Object[0]));
                        Preconditions.checkState(StrUtil.isNotBlank(bankVersionID), String.format(ResManager.loadKDString("银行插件:%s银行版本简码 bankVersionID 不能为空。", "BankBundleManager_21", "ebg-aqap-common", new Object[0]), bankVersionID));
                        Preconditions.checkState(CheckUtil.checkNumberWord(bankVersionID), ResManager.loadKDString("银行版本简码 bankVersionID 必须为字母或者数字。", "BankBundleManager_6", "ebg-aqap-common", new Object[0]));
                        Preconditions.checkState(CheckUtil.checkNumberWord(bankShortName), String.format(ResManager.loadKDString("银行插件:%s银行简码 bankShortName 必须为字母或者数字。", "BankBundleManager_22", "ebg-aqap-common", new Object[0]), bankVersionID));
                        Preconditions.checkNotNull(keyNames, String.format(ResManager.loadKDString("银行插件:%s银行别名不能为空。", "BankBundleManager_23", "ebg-aqap-common", new Object[0]), bankVersionID));
                        Preconditions.checkState(StrUtil.isNotBlank(bankName), String.format(ResManager.loadKDString("银行插件:%s银行名不能为空。", "BankBundleManager_24", "ebg-aqap-common", new Object[0]), bankVersionID));
                        List<Class<? extends IBankService>> bizImplClasses = bankMetaDataCollector.getBizImplClasses();
                        Preconditions.checkNotNull(bizImplClasses, String.format(ResManager.loadKDString("银行插件:%s业务实现接口不能为空。", "BankBundleManager_25", "ebg-aqap-common", new Object[0]), bankVersionID));
                        Preconditions.checkState(!bizImplClasses.isEmpty(), String.format(ResManager.loadKDString("银行插件:%s业务实现接口不能为空。", "BankBundleManager_26", "ebg-aqap-common", new Object[0]), bankVersionID));
                        List<BankLoginConfig> bankLoginConfigs = bankMetaDataCollector.getBankLoginConfig();
                        // Missing login parameters or property config are only logged;
                        // registration still goes ahead with an empty login list or without a
                        // PropertyConfig.
                        if (Objects.isNull(bankLoginConfigs) || bankLoginConfigs.isEmpty()) {
                            logger.info("银行插件 : {} 没有定义连接银行需要的参数", bankVersionID);
                        }
                        PropertyConfig propertyConfig = bankMetaDataCollector.getPropertyConfig();
                        if (Objects.isNull(propertyConfig)) {
                            logger.info("银行插件 : {} 返回的插件配置为 null", bankVersionID);
                        }
                        dealBankMetaDataCollector(bankMetaDataCollector);
                    } catch (Throwable t) {
                        logger.error("银行插件" + bankMetaDataCollector.getClass().getName() + "加载失败", t);
                        infoIterator.remove();
                    }
                } else {
                    infoIterator.remove();
                }
            }
        }
        logger.info("业务接口个数 : {}", bizMetas.size());
        bizMetas.forEach(meta -> logger.info(meta.getBizInterface().getName()));
        logger.info("系统接口个数 : {}", sysMetas.size());
        sysMetas.forEach(meta -> logger.info(meta.toString()));
        logger.info("找到 {} 个银行插件实现", Objects.nonNull(bankMetaDataCollectorList) ? bankMetaDataCollectorList.size() : 0);
        // Logs each registered version ID; an extension info adds its own ID to this key set.
        bankVersionMap.keySet().forEach(((BaseLog) logger)::info);
        logger.info("初始化完成...");
    }

    /**
     * Records every interface of the collector in bizInterfaceList and sends the whole list to
     * bizMetas or sysMetas by the collector's type; a null list is skipped, while a null entry or
     * a null interface aborts init through Preconditions.
     */
    private void dealAtomicBizMetaCollector(AtomicBizMetaCollector atomicBizMetaCollector) {
        List<AtomicBizMeta> atomicBizMetas = atomicBizMetaCollector.getAtomicBizMeta();
        if (Objects.nonNull(atomicBizMetas)) {
            atomicBizMetas.forEach(meta -> {
                Preconditions.checkNotNull(meta, ResManager.loadKDString("接口元信息对象 AtomicBizMeta 不能为空。", "BankBundleManager_11", "ebg-aqap-common", new Object[0]));
                Preconditions.checkNotNull(meta.getBizInterface(), ResManager.loadKDString("接口元信息中“业务接口”不能为空。", "BankBundleManager_12", "ebg-aqap-common", new Object[0]));
                bizInterfaceList.add(meta.getBizInterface());
            });
            if (AtomicMetaType.BIZ == atomicBizMetaCollector.type()) {
                bizMetas.addAll(atomicBizMetas);
            } else {
                sysMetas.addAll(atomicBizMetas);
            }
        }
    }

    /**
     * Registers the main version info and then each extension info, all sharing the collector's
     * implementation classes and configuration; only the version-specific metadata differs.
     */
    private void dealBankMetaDataCollector(BankMetaDataCollector bankMetaDataCollector) {
        BankVersionMetaInfo bankVersionMetaInfo = bankMetaDataCollector.getBankVersionMetaInfo();
        dealBankMetaDataCollector(bankMetaDataCollector, bankVersionMetaInfo);
        List<BankVersionMetaInfo> bankVersionMetaInfos = bankMetaDataCollector.getBankVersionExtMetaInfos();
        if (bankVersionMetaInfos != null && bankVersionMetaInfos.size() > 0) {
            for (BankVersionMetaInfo info : bankVersionMetaInfos) {
                dealBankMetaDataCollector(bankMetaDataCollector, info);
            }
        }
    }

    /**
     * Registers one version ID. Any failure is caught and logged here, so the caller never sees
     * it, and the version is only entered into the maps once every implementation class it maps to
     * has an instance.
     */
    private void dealBankMetaDataCollector(BankMetaDataCollector bankMetaDataCollector, BankVersionMetaInfo bankVersionMetaInfo) {
        String bankShortName = bankVersionMetaInfo.getBankShortName();
        String bankVersionID = bankVersionMetaInfo.getBankVersionID();
        List<String> keyNames = bankVersionMetaInfo.getKeyNames();
        List<Class<? extends IBankService>> bizImplClasses = bankMetaDataCollector.getBizImplClasses();
        List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses = bankMetaDataCollector.getBatchSeqIDClasses();
        List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses = bankMetaDataCollector.getDetailSeqIDClasses();
        List<Class<? extends AbstractBizHandler>> overseaHandlerClasses = bankMetaDataCollector.getOverseaHandlerClasses();
        // The context carries the version ID while the collector's later getters and the
        // implementation constructors run; the finally block clears it so the ID does not stay on
        // the thread.
        EBContext context = new EBContext();
        try {
            context.setBankVersionID(bankVersionID);
            EBContext.setContext(context);
            List<BankLoginConfig> bankLoginConfigs = bankMetaDataCollector.getBankLoginConfig();
            if (bankLoginConfigs == null) {
                bankLoginConfigs = new ArrayList<>(16);
            }
            //密码证书配置
            List<BankConfig> bankConfigs = bankMetaDataCollector.getBankConfig();


            PropertyConfig propertyConfig = bankMetaDataCollector.getPropertyConfig();
            // A null PropertyConfig is accepted, as in init; the version is then registered without one.
            if (Objects.nonNull(propertyConfig)) {
                propertyConfig.setBankVersionID(bankVersionID);
            }
            //处理自定义配置，默认配置和自定义配置需要合并 缺的地方，补上
            List<BankLoginConfig> tempBankLoginConfigs = new ArrayList<>(16);
            // The key is present only when this ID was already registered, by an extension info or
            // another collector. Existing entries keep priority and new ones are added only when
            // their bank config ID differs ignoring case: existing [A, B] plus new [b, C] gives
            // [A, B, C].
            if (bankVersionMapConfig.containsKey(bankVersionID)) {
                tempBankLoginConfigs.addAll(bankVersionMapConfig.get(bankVersionID));
                for (BankLoginConfig config : bankLoginConfigs) {
                    boolean isRepeat = false;
                    for (BankLoginConfig tempConfig : tempBankLoginConfigs) {
                        if (tempConfig.getKey().getBankConfigId().equalsIgnoreCase(config.getKey().getBankConfigId())) {
                            isRepeat = true;
                            break;
                        }
                    }
                    if (!isRepeat) {
                        tempBankLoginConfigs.add(config);
                    }
                }
            } else {
                tempBankLoginConfigs.addAll(bankLoginConfigs);
            }
            BankVersion bankVersion = new BankVersion();
            // A repeated ID updates the existing BankVersion; the scalar fields below are
            // overwritten by the latest metadata, while implMap keeps the classes already
            // collected.
            if (bankVersionMap.containsKey(bankVersionID)) {
                bankVersion = bankVersionMap.get(bankVersionID);
            }
            bankVersion.setBankLoginConfigs(tempBankLoginConfigs);
            bankVersion.setBankConfigs(bankConfigs);
            bankVersion.setBankVersionID(bankVersionID);
            bankVersion.setBankName(bankVersionMetaInfo.getBankName());
            bankVersion.setBankVersionMetaInfo(bankVersionMetaInfo);
            bankVersion.setConcurrentCount(bankVersionMetaInfo.getConcurrentCount());
            bankVersion.setBizImplClasses(bizImplClasses);
            bankVersion.setBatchSeqIDClasses(batchSeqIDClasses);
            bankVersion.setDetailSeqIDClasses(detailSeqIDClasses);
            bankVersion.setPropertyConfig(propertyConfig);
            bankVersion.setBankVersionName(bankVersionMetaInfo.getBankVersionName());
            bankVersion.setAvailable(true);
            bankVersion.setShowInJdy(bankMetaDataCollector.showInJdy());
            bankVersion.setBankPropertyFunItems(bankMetaDataCollector.getBankPropertyFunItems());
            bankVersion.setDetailSupportMultiCurrency(bankMetaDataCollector.isDetailSupportMultiCurrency());
            bankVersion.setOverseaHandlerClasses(overseaHandlerClasses);
            bankVersion.setNeedDeleteSftpFile(bankMetaDataCollector.isNeedDeleteSftpFile());
            Integer sortNum = SortNum.sortNumMap.get(bankVersionMetaInfo.getBankShortName());
            // Bank short names missing from SortNum.sortNumMap get 9999.
            bankVersion.setSortNum(sortNum != null ? sortNum : 9999);
            // Yields an empty string for an empty rule map and a digest string otherwise; a null
            // map is not accepted here.
            bankVersion.setDetailUniqueVersion(buildDetailUniqueVersion(bankMetaDataCollector.getDetailUniqueRule()));
            Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap;
            if (bankVersion.getImplMap() != null) {
                implMap = bankVersion.getImplMap();
            } else {
                implMap = Maps.newHashMap();
            }
            // Each implementation class is listed under every known interface it is assignable to,
            // so a class implementing two service interfaces appears in both lists; the list order
            // follows bizImplClasses, which later decides which matching implementation is tried
            // first.
            bizInterfaceList.forEach(bizInterface -> bizImplClasses.forEach(implClass1 -> {
                if (bizInterface.isAssignableFrom(implClass1))
                {
                    if (implMap.containsKey(bizInterface)) {
                        List<Class<? extends IBankService>> implList = implMap.get(bizInterface);
                        implList.add(implClass1);
                    } else {
                        List<Class<? extends IBankService>> implList = Lists.newArrayList();
                        implList.add(implClass1);
                        implMap.put(bizInterface, implList);
                    }
                }
            }));
            // Pre-creates one instance per class not yet cached. After the first failure both
            // loops stop, instances already created stay in the cache, and the version is left
            // unregistered by the check below.
            boolean isInstanceError = false;
            for (List<Class<? extends IBankService>> implClassList : implMap.values()) {
                if (isInstanceError) {
                    break;
                } else {
                    for (Class<? extends IBankService> implClass : implClassList) {
                        if (isInstanceError) {
                            break;
                        } else {
                            if (!bizImplClass2Impl.containsKey(implClass)) {
                                try {
                                    IBankService impl = implClass.newInstance();
                                    bizImplClass2Impl.putIfAbsent(implClass, impl);
                                } catch (Throwable e) {
                                    isInstanceError = true;
                                    logger.error("业务实现类{}，实例化失败\r\n {}", implClass.getName(), e.toString());
                                }
                            }
                        }
                    }
                }
            }
            // Registration happens only here and only on full success, so a version is either
            // absent from every map or present in all of them.
            if (!isInstanceError) {
                if (Objects.nonNull(propertyConfig)) {
                    globalPropertyConfig.registryPropertyConfig(propertyConfig);
                }
                bankVersionMapConfig.put(bankVersionID, tempBankLoginConfigs);
                bankPwdCertMapConfig.put(bankVersionID, bankConfigs);
                bankVersion.setImplMap(implMap);
                bankVersionMap.put(bankVersionID, bankVersion);
                // A short name already present gains this version and its keywords; otherwise a
                // new Bank takes its name and description from this version's metadata.
                if (bankMap.containsKey(bankShortName)) {
                    Bank bank = bankMap.get(bankShortName);
                    bank.addBankNameKeyWord(keyNames);
                    bank.addBankVersion(bankVersion);
                } else {
                    Bank bank = new Bank();
                    bank.setBankName(bankVersionMetaInfo.getBankName());
                    bank.setBankShortName(bankShortName);
                    bank.setBankDescription(bankVersionMetaInfo.getDescription());
                    bank.setBankNameKeyWords(keyNames);
                    bank.addBankVersion(bankVersion);
                    bankMap.put(bankShortName, bank);
                }
            }
        } catch (Throwable e) {
            logger.error("dealBankMetaDataCollector", e);
        } finally {
            EBContext.destroy();
        }
    }

    /**
     * Turns a detail uniqueness rule map into a fixed string, so two versions with the same rules
     * get the same value; the map must be non-null.
     */
    public static String buildDetailUniqueVersion(Map<String, String> map) {
        if (map.isEmpty()) {
            return "";
        }
        return serialize(map);
    }

    /**
     * Writes the Gson JSON of the object as UTF-8 through GZIP and then Base64 into a memory
     * buffer, and passes the buffered bytes through Coder.encryptMD5 and Coder.bufferToHex.
     * Failures in either phase become a service exception.
     */
    public static String serialize(Object object) {
        ByteArrayOutputStream byteaOut = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = null;
        try {
            gzipOut = new GZIPOutputStream(new Base64OutputStream(byteaOut));
            gzipOut.write(new Gson().toJson(object).getBytes("UTF-8"));
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行主键版本号生成失败。", "BankBundleManager_13", "ebg-aqap-common", new Object[0]), ex);
        } finally {
            // Closing before the buffer is read matters: the GZIP trailer and the last Base64
            // block are written only on close, so reading earlier would digest incomplete data.
            if (gzipOut != null) {
                try {
                    gzipOut.close();
                } catch (IOException e) {

                }
            }
        }
        try {
            return Coder.bufferToHex(Coder.encryptMD5(byteaOut.toByteArray()));
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行主键版本号生成失败。", "BankBundleManager_14", "ebg-aqap-common", new Object[0]), ex);
        }
    }


    /**
     * Looks up the Spring bean, so it works only once the application context has created this
     * component.
     */
    public static BankBundleManager getInstance() {
        return SpringContextUtil.getBean(BankBundleManager.class);
    }

    /**
     * Scans every bank's versions comparing IDs ignoring case, unlike the case-sensitive
     * bankVersionMap lookups elsewhere; returns null when no version matches.
     */
    public String getBankShortName(String bankVersionId) {
        for (Map.Entry<String, Bank> entry : bankMap.entrySet()) {
            Bank bank = entry.getValue();
            for (BankVersion version : bank.getBankVersions()) {
                if (version.getBankVersionID().equalsIgnoreCase(bankVersionId)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Unknown IDs throw a pre-check exception; a version without implementations throws too,
     * unless the interface's simple name is in ALLOW_NULL_IMPL_LIST, where the method returns
     * null. Otherwise the private overload picks one instance, using route and match when there
     * are several.
     */
    public <T extends IBankService> T getImpl(String bankVersionID, Class<T> bizInterface, Object request) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                if (!ALLOW_NULL_IMPL_LIST.contains(bizInterface.getSimpleName())) {
                    throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s。", "BankBundleManager_27", "ebg-aqap-common", new Object[0]), bankVersionID, bizInterface.getSimpleName()));
                }
            } else {
                return (T) getImpl(bizInterface, implClassList, request);
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s。", "BankBundleManager_28", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
        return null;
    }

    /**
     * Same rules as the request-based overload, but returns the class list itself instead of
     * choosing and instantiating one.
     */
    public List<Class<? extends IBankService>> getImpl(String bankVersionID, Class<?> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                if (!ALLOW_NULL_IMPL_LIST.contains(bizInterface.getSimpleName())) {
                    throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s。", "BankBundleManager_27", "ebg-aqap-common", new Object[0]), bankVersionID, bizInterface.getSimpleName()));
                }
            } else {
                return implClassList;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s。", "BankBundleManager_28", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
        return null;
    }

    /**
     * Only searches when the ID is registered. Each collector's main and extension infos are
     * gathered into a reused list and compared ignoring case; the first collector in list order
     * that carries the ID is returned, otherwise null.
     */
    public <T extends BankMetaDataCollector> T getBankMetaDataCollectorImpl(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankMetaDataCollector impl = null;
            List<BankVersionMetaInfo> bankVersionExtMetaInfos = new ArrayList<>(16);
            for (BankMetaDataCollector metaDataCollector : bankMetaDataCollectorList) {
                // Cleared for each collector so infos from an earlier collector cannot produce a
                // match for a later one.
                bankVersionExtMetaInfos.clear();
                if (metaDataCollector.getBankVersionMetaInfo() != null) {
                    bankVersionExtMetaInfos.add(metaDataCollector.getBankVersionMetaInfo());
                }
                if (metaDataCollector.getBankVersionExtMetaInfos() != null) {
                    bankVersionExtMetaInfos.addAll(metaDataCollector.getBankVersionExtMetaInfos());
                }
                for (BankVersionMetaInfo bankVersionMetaInfo : bankVersionExtMetaInfos) {
                    if (bankVersionID.equalsIgnoreCase(bankVersionMetaInfo.getBankVersionID())) {
                        impl = metaDataCollector;
                        return (T) impl;
                    }
                }
            }
        }
        return null;
    }

    public boolean isForeignBank(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);
            PropertyConfig impl = bankVersion.getPropertyConfig();
            // A version registered without a PropertyConfig counts as not foreign.
            return impl != null && impl.isForeignBank();
        } else {
            return false;
        }
    }

    /**
     * Returns null instead of throwing for an unknown version or a missing implementation, and
     * passes a null request to the selection logic.
     */
    public <T extends IBankService> T getSyncAccountImpl(String bankVersionID, Class<T> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                return (T) getImpl(bizInterface, implClassList, null);
            }
        } else {
            return null;
        }
    }

    /**
     * Chooses by fully qualified class name ignoring case, bypassing routes and match; a null
     * name, unknown version, missing interface or unlisted name each raises a pre-check exception.
     */
    public <T extends IBankService> T getImplByClassName(String bankVersionID, Class<T> bizInterface, String implClassName) {
        if (implClassName == null) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID：%s的接口实现类为空，请通过日志检查。", "BankBundleManager_29", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s。", "BankBundleManager_27", "ebg-aqap-common", new Object[0]), bankVersionID, bizInterface.getSimpleName()));
            }
            Class<? extends IBankService> implClass = null;
            implClass = implClassList.stream().filter(impl -> impl.getName().equalsIgnoreCase(implClassName) ).findFirst().orElseThrow(() -> EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("bankVersionID:%1$s 银行不支持该业务接口%2$s。", "BankBundleManager_27", "ebg-aqap-common", new Object[0]), bankVersionID, bizInterface.getSimpleName())));
            return (T) getImpl(implClass);
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s。", "BankBundleManager_28", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
    }

    /**
     * Returns the cached instance of the first listed implementation without any matching; null
     * when none exists, while an unknown version still throws.
     */
    public <T extends IBankServiceDesc> T getImplOrNull(String bankVersionID, Class<T> bizInterface) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankService>> implClassList = bankVersion.getImplMap().get(bizInterface);
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                return (T) getImpl(implClassList.get(0));
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s。", "BankBundleManager_28", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
    }

    /**
     * Builds a new instance of the first batch sequence ID class on every call instead of using
     * the shared cache; a failed construction is logged and null is returned.
     */
    public <T extends IBankServiceDesc> T getBatchSeqIdImplOrNull(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankBatchSeqIDCreator>> implClassList = bankVersion.getBatchSeqIDClasses();
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                IBankBatchSeqIDCreator impl = null;
                try {
                    impl = implClassList.get(0).newInstance();
                } catch (Exception e) {
                    logger.error("业务实现类，实例化失败", e);
                }
                return (T) impl;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s。", "BankBundleManager_28", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
    }

    /**
     * Same as the batch variant, for the first detail sequence ID class.
     */
    public <T extends IBankServiceDesc> T getDetailSeqIdImplOrNull(String bankVersionID) {
        if (bankVersionMap.containsKey(bankVersionID)) {
            BankVersion bankVersion = bankVersionMap.get(bankVersionID);

            List<Class<? extends IBankDetailSeqIDCreator>> implClassList = bankVersion.getDetailSeqIDClasses();
            if (Objects.isNull(implClassList) || implClassList.isEmpty()) {
                return null;
            } else {
                IBankDetailSeqIDCreator impl = null;
                try {
                    impl = implClassList.get(0).newInstance();
                } catch (Exception e) {
                    logger.error("业务实现类，实例化失败", e);
                }
                return (T) impl;
            }
        } else {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的 bankVersionID：%s。", "BankBundleManager_28", "ebg-aqap-common", new Object[0]), bankVersionID));
        }
    }

    /**
     * Returns the merged login list stored at registration, or null for an unregistered ID.
     */
    public List<BankLoginConfig> getBankLoginConfig(String bankVersionID) {
        return bankVersionMapConfig.get(bankVersionID);
    }

    public List<BankConfig> getBankConfig(String bankVersionID) {
        return bankPwdCertMapConfig.get(bankVersionID);
    }


    /**
     * Returns the instance cached for the class, creating and storing one on a miss; because the
     * cache is keyed only by class, the same object serves every bank version using that class.
     */
    public IBankService getImpl(Class<? extends IBankService> implClass) {
        if (bizImplClass2Impl.containsKey(implClass)) {
            return bizImplClass2Impl.get(implClass);
        } else {
            IBankService impl = null;
            try {
                impl = implClass.newInstance();
            } catch (Exception e) {
                logger.error("业务实现类，实例化失败", e);
            }
            bizImplClass2Impl.putIfAbsent(implClass, impl);
            return impl;
        }
    }

    /**
     * Only the first rule field that is set is checked, in the order sub business type, use,
     * explanation, extension data; with none set the route matches. Request fields are read by
     * name through FieldUtils.
     */
    private boolean routeMatch(Object request, BankInterfaceRoute route) {
        boolean result = true;
        if (Objects.nonNull(route.getSubBizMatchValue())) {
            result &= RouteMatchType.getMatchType(route.getSubBizMatchType()).match(route.getSubBizMatchValue(), FieldUtils.getFieldValue(request, "subBizType"));
        } else if (Objects.nonNull(route.getUseMatchValue())) {
            result &= RouteMatchType.getMatchType(route.getUseMatchType()).match(route.getUseMatchValue(), FieldUtils.getFieldValue(request, "use"));
        } else if (Objects.nonNull(route.getExplanationMatchValue())) {
            result &= RouteMatchType.getMatchType(route.getExplanationMatchType()).match(route.getExplanationMatchValue(), FieldUtils.getFieldValue(request, "explanation"));
        } else if (Objects.nonNull(route.getExtData())) {
            // The extension data is a JSON array of RouteMeta entries, and every entry must match
            // its named request field for the route to apply.
            List<RouteMeta> routeMetas = JsonUtil.json2Array(route.getExtData(), RouteMeta.class);
            // stops evaluating further metas once one fails
            for (RouteMeta meta : routeMetas) {
                result = result && RouteMatchType.getMatchType(meta.getMatchType()).match(meta.getMatchFieldValue(), FieldUtils.getFieldValue(request, meta.getMatchFieldName()));
            }
        }
        return result;
    }

    /**
     * A single implementation is returned at once without consulting routes or match. With
     * several, the route's class is used when the route matches and names a listed class;
     * otherwise the first customised implementation whose match accepts the request, then the
     * first implementation of any kind that accepts it, else a pre-check exception.
     */
    private IBankService getImpl(Class<?> interfaceClass, List<Class<? extends IBankService>> implClassList, Object request) {
        if (implClassList.size() == 1) {
            return getImpl(implClassList.get(0));
        }
        // Customer and version come from the thread's EBContext, not from the arguments, so a
        // context must be set before a multi-implementation lookup.
        String customID = EBContext.getContext().getCustomID();
        String bankVersionID = EBContext.getContext().getBankVersionID();
        BankInterfaceRoute route = routeService.getRoute(customID, bankVersionID, interfaceClass.getName());
        IBankService impl = null;
        if (Objects.nonNull(route) && routeMatch(request, route)) {
            impl = implClassList.stream()
                    .filter(implClass -> implClass.getName().equalsIgnoreCase(route.getClassName()))
                    .findFirst()
                    .map(this::getImpl)
                    .orElse(null);
        }
        if (Objects.isNull(impl)) {
            // Runs before any match call, so a request of the wrong type fails with a clear
            // message instead of inside an implementation.
            checkMatchParameterType(interfaceClass, request);
            Optional<IBankService> customOptional = implClassList.stream()
                    .map(this::getImpl)
                    .filter(implClassObj -> implClassObj.isCustomed() && implClassObj.match(request)).findFirst();
            if (customOptional.isPresent()) {
                impl = customOptional.get();
            } else {
                impl = implClassList.stream()
                        .map(this::getImpl)
                        .filter(implClassObj -> implClassObj.match(request)).findFirst()
                        .orElseThrow(() -> EBExceiptionUtil.preCheckException(ResManager.loadKDString("没有匹配的业务实现类。", "BankBundleManager_18", "ebg-aqap-common", new Object[0])));
            }
        }

        return impl;
    }

    /**
     * Takes the first public method of the interface named match, ignoring case, and requires the
     * request to be an instance of that method's first parameter type; interfaces with no match
     * method are not checked.
     */
    private void checkMatchParameterType(Class<?> interfaceClass, Object request) {
        Method[] methods = interfaceClass.getMethods();
        String methodName = "match";
        Method matchMethod = null;
        for (Method method : methods) {
            if (methodName.equalsIgnoreCase(method.getName())) {
                matchMethod = method;
                break;
            }
        }
        if (matchMethod != null) {
            Class<?>[] parameters = matchMethod.getParameterTypes();
            Class<?> parameterType = parameters[0];
            Preconditions.checkArgument(parameterType.isInstance(request)
                    , String.format(ResManager.loadKDString("传入的参数类型不正确，预期%1$s，实际%2$s", "BankBundleManager_30", "ebg-aqap-common", new Object[0]), parameterType.getSimpleName(), request.getClass().getSimpleName()));
        }
    }

    /**
     * Returns the keywords from the version's metadata, or a new empty list for an unregistered
     * ID.
     */
    public List<String> getBankKeyWords(String bankVersionID) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        if (Objects.nonNull(bankVersion)) {
            return bankVersion.getBankVersionMetaInfo().getKeyNames();
        }
        return Lists.newArrayList();
    }

    /**
     * An unregistered ID yields an empty string rather than null.
     */
    public String getBankVersionName(String bankVersionID) {
        BankVersion bankVersion = bankVersionMap.get(bankVersionID);
        if (Objects.nonNull(bankVersion)) {
            return bankVersion.getBankVersionName();
        }
        return "";
    }

    /**
     * Returns the live values view of the internal map rather than a copy.
     */
    public Collection<Bank> getBanks() {
        return bankMap.values();
    }

    public Collection<BankVersion> getBankVersions() {
        return bankVersionMap.values();
    }

    public List<AtomicBizMeta> getBizMetas() {
        return bizMetas;
    }


    /**
     * Pre-check exceptions, such as an unknown version or unsupported interface, become null
     * silently; any other exception is logged with its message only and also becomes null.
     */
    public <T extends IBankService> T getImplWithoutException(String bankVersionID, Class<T> bizInterface, Object request) {
        try {
            return getImpl(bankVersionID, bizInterface, request);
        } catch (EBPreCheckException preCheckException) {
           return null;
        } catch (Exception e) {
            logger.error("获取实现类异常=="+e.getMessage());
            return null;
        }
    }
}
