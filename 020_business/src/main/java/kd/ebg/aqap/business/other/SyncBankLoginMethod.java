/*
 * Handles a client request that creates or edits a bank login for the caller's custom ID, chosen
 * by the body's operation code. executeClientRequest fetches three Spring beans into instance
 * fields and dispatches to addBankLogin or updBankLogin. Both of these pass the requested config
 * values through validAndSetVal, which merges them over the bank version's defined config list and
 * enforces required fields, then hand the list to BankLoginConfigOpService. updateCert and
 * updateCMBCert form a separate path that writes platform-level certificate rows through
 * UserCertRepository for the CMB_OPA and CMB_ECNY bank versions.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginConfig;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginRequestBody;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponse;
import kd.ebg.aqap.common.entity.biz.syncbanklogin.SyncBankLoginResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.services.BankLoginConfigOpService;
import kd.ebg.aqap.common.model.constant.CertSource;
import kd.ebg.aqap.common.model.constant.CertTypeEnum;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

/**
 * <b>同步前置机（新增或编辑）</b><br>
 *
 */
public class SyncBankLoginMethod implements EBServiceMethod<SyncBankLoginRequest, SyncBankLoginResponse> {
    /**
     * Set from the Spring context in executeClientRequest, and fetched again in updBankLogin and
     * updateCert before use.
     */
    private BankLoginService bankLoginService;

    /**
     * Set only in executeClientRequest, so addBankLogin and updBankLogin need that method to have
     * run first on this instance.
     */
    private BankLoginConfigOpService bankLoginConfigService;

    /**
     * Set only in executeClientRequest, yet read by updateCMBCert, so the certificate path needs
     * executeClientRequest to have run first on this instance.
     */
    private UserCertRepository userCertRepository;

    /**
     * Reports that this service method needs no account-number check.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    /**
     * 按操作码新增或更新前置机
     *
     */
    @Override
    public SyncBankLoginResponse executeClientRequest(SyncBankLoginRequest request, EBContext context) {
        SyncBankLoginResponse response = new SyncBankLoginResponse();
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigOpService.class);

        userCertRepository = SpringContextUtil.getBean(UserCertRepository.class);

        // The operation code is matched case-sensitively: only "new" and "edit" are accepted, so
        // "New" throws the unsupported-operation exception. A null code makes the string switch
        // throw a NullPointerException.
        String operation = request.getBody().getOperation();
        switch (operation) {
            case "new":
                response.setBody(addBankLogin(request.getBody(), context.getCustomID()));
                break;
            case "edit":
                response.setBody(updBankLogin(request.getBody(), context.getCustomID()));
                break;
            default:
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的操作码:%s。", "SyncBankLoginMethod_8", "ebg-aqap-business", new Object[0]), operation));
        }
        return response;
    }


    /**
     * Resolves the display name of the requested bank version, validates and merges the configs,
     * and returns the config service's response body unchanged.
     */
    public SyncBankLoginResponseBody addBankLogin(SyncBankLoginRequestBody body, String customID) {
        String bankVersionID = body.getBankVersionID();
        // Preconditions.checkArgument throws IllegalArgumentException with this message when the
        // bank version ID is null.
        Preconditions.checkArgument(Objects.nonNull(bankVersionID), ResManager.loadKDString("所属银行编号不能为空，请选择所属银行。", "SyncBankLoginMethod_1", "ebg-aqap-business", new Object[0]));

        //获取银行版本，查找是否存在
        Collection<BankVersion> bankVersions = BankBundleManager.getInstance().getBankVersions();
        String bankVersionName = "";
        // The match ignores case, so "cmb_opa" finds a version whose ID is "CMB_OPA". The labelled
        // break stops at the first match.
        A:
        if (bankVersionID != null) {
            for (BankVersion bankVersion : bankVersions) {
                if (bankVersionID.equalsIgnoreCase(bankVersion.getBankVersionID())) {
                    bankVersionName = bankVersion.getBankVersionName();
                    break A;
                }
            }
        }
        // An unknown ID leaves the name empty, and so does a matching version with an empty name;
        // both cases are rejected here.
        if (StringUtils.isEmpty(bankVersionName)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持当前银行[%s]。", "SyncBankLoginMethod_9", "ebg-aqap-business", new Object[0]), bankVersionID));
        }

        //校验配置参数
        List<BankLoginConfig> bankLoginConfigs = this.validAndSetVal(body.getConfigs(), bankVersionID);
        SyncBankLoginResponseBody result = bankLoginConfigService.addNew(bankLoginConfigs, bankVersionID, bankVersionName, customID);
        return result;
    }

    /**
     * The bank version and the returned login name come from the stored login, not from the
     * request body.
     */
    public SyncBankLoginResponseBody updBankLogin(SyncBankLoginRequestBody body, String customID) {
        String bankLoginID = body.getBankLoginID();
        Preconditions.checkArgument(Objects.nonNull(bankLoginID), ResManager.loadKDString("前置机编号不能为空，请选择要更新的前置机。", "SyncBankLoginMethod_3", "ebg-aqap-business", new Object[0]));
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        // The lookup is keyed by both custom ID and login ID, so only a login stored under this
        // customer is found.
        BankLogin bankLogin = bankLoginService.getByCustomIdAndLoginId(customID, bankLoginID);
        // A missing record and a record without a key are both treated as not found.
        if (bankLogin == null || bankLogin.getKey() == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("此前置机不存在[%s]。", "SyncBankLoginMethod_10", "ebg-aqap-business", new Object[0]), bankLoginID));
        }

        List<BankLoginConfig> bankLoginConfigs = this.validAndSetVal(body.getConfigs(), bankLogin.getBankVersionId());
        bankLoginConfigService.update(bankLoginConfigs, bankLoginID, customID);
        SyncBankLoginResponseBody result = new SyncBankLoginResponseBody();
        result.setBankLoginID(bankLoginID);
        result.setBankLoginName(bankLogin.getBankLoginName());
        return result;
    }

    /**
     * 校验银行配置参数，并设置值
     *
     * @param paramConfigs 请求的配置参数
     * @param bankVersionID 银行版本
     * @return BankLoginConfig列表
     */
    List<BankLoginConfig> validAndSetVal(List<SyncBankLoginConfig> paramConfigs, String bankVersionID) {
        //参数传过来的 key 值是：bankConfigID
        Map<String, String> configParamsMap = new HashMap<>(16);
        // Duplicate bankConfigIDs keep the last value. Request entries whose ID is not among the
        // version's configs are dropped, because only the version's own config list is walked
        // below.
        paramConfigs.forEach(c -> configParamsMap.put(c.getBankConfigID(), c.getBankConfigValue()));


        // The output follows this list: one entry per defined config, in its order.
        List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankVersionID);
        List<BankLoginConfig> result = new ArrayList<>(1);
        bankLoginConfigs.stream().forEach(c -> {
            String value = configParamsMap.get(c.getKey().getBankConfigId());
            // A non-nullable field fails only when both its default and the requested value are
            // empty. For example, a required field with default "" and no request entry throws,
            // while one with a non-empty default passes. In unit-test contexts the check is
            // skipped.
            if (!c.getNullable() && StringUtils.isEmpty(c.getBankConfigValue()) && StringUtils.isEmpty(value) && !EBContext.getContext().isUnitTest()) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s字段[%2$s]不允许为空。", "SyncBankLoginMethod_11", "ebg-aqap-business", new Object[0]), c.getBankConfigName(), c.getKey().getBankConfigId()));
            }

            BankLoginConfig bankLoginConfig = new BankLoginConfig();
            // The output entry starts with the defined config's properties, including its default
            // value.
            BeanUtils.copyProperties(c, bankLoginConfig);

            // A non-empty default wins over the request. Default "" with request "abc" gives
            // "abc", but default "x" keeps "x".
            if (StringUtils.isEmpty(bankLoginConfig.getBankConfigValue()) && !StringUtils.isEmpty(value)) {
                bankLoginConfig.setBankConfigValue(value);
            }

            // Stamps the target bank version onto each entry's key.
            bankLoginConfig.getKey().setBankVersionId(bankVersionID);
            result.add(bankLoginConfig);
        });
        return result;
    }

    /**
     * 更新平台级证书
     *
     */
    SyncBankLoginResponseBody updateCert(SyncBankLoginRequestBody body, String customID) {
        String bankLoginID = body.getBankLoginID();
        Preconditions.checkArgument(Objects.nonNull(bankLoginID), ResManager.loadKDString("前置机编号不能为空，请选择要更新的前置机。", "SyncBankLoginMethod_3", "ebg-aqap-business", new Object[0]));
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        BankLogin bankLogin = bankLoginService.getByCustomIdAndLoginId(customID, bankLoginID);
        if (bankLogin == null || bankLogin.getKey() == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("此前置机不存在[%s]。", "SyncBankLoginMethod_10", "ebg-aqap-business", new Object[0]), bankLoginID));
        }
        String bankVersionID = bankLogin.getBankVersionId();
        switch (bankVersionID) {
            case "CMB_OPA":
                updateCMBCert(bankLogin.getKey().getBankLoginId(), customID, body.getConfigs(), "CMB_OPA");
                break;
            case "CMB_ECNY":
                updateCMBCert(bankLogin.getKey().getBankLoginId(), customID, body.getConfigs(), "CMB_ECNY");
                break;
            default:
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持该银行更新平台级证书[%s]。", "SyncBankLoginMethod_12", "ebg-aqap-business", new Object[0]), bankVersionID));
        }
        SyncBankLoginResponseBody result = new SyncBankLoginResponseBody();
        result.setBankLoginID(bankLogin.getKey().getBankLoginId());
        result.setBankLoginName(bankLogin.getBankLoginName());
        return result;
    }

    void updateCMBCert(String bankLoginID, String customID, List<SyncBankLoginConfig> paramConfigs, String bankVersion) {
        //已存在的配置项则更新，否则新增为平台证书
        DynamicObject[] dynamicObjects = userCertRepository.getBankLoginCerDatas(bankLoginID, customID);
        // Source and certificate type are stored as strings, built from their codes by
        // concatenating with an empty string.
        String source = CertSource.SYSTEM.getSource() + "";
        String certType = CertTypeEnum.PLATEFORM.getType() + "";
        // Existing rows are indexed by bank_config_id, so each requested config updates its
        // matching row or adds a new one. If two stored rows share an ID, the later one in the
        // array is the one updated.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            Map<String, DynamicObject> map = new HashMap<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                map.put(dynamicObject.getString("bank_config_id"), dynamicObject);
            }
            for (SyncBankLoginConfig syncBankLoginConfig : paramConfigs) {
                DynamicObject dynamicObject = map.get(syncBankLoginConfig.getBankConfigID());
                String value = syncBankLoginConfig.getBankConfigValue();
                if (dynamicObject == null) {
                    userCertRepository.addBankLoginCert(syncBankLoginConfig.getBankConfigID(), "", bankVersion, bankLoginID, customID, value, "", source, certType);
                } else {
                    userCertRepository.updateBankLoginCert(dynamicObject, syncBankLoginConfig.getBankConfigID(), "", bankVersion, bankLoginID, customID, value, "", source, certType);
                }

            }
        } else {
            // With a null or empty result, every requested config is added as a new platform
            // certificate.
            for (SyncBankLoginConfig syncBankLoginConfig : paramConfigs) {
                String value = syncBankLoginConfig.getBankConfigValue();
                userCertRepository.addBankLoginCert(syncBankLoginConfig.getBankConfigID(), "", bankVersion, bankLoginID, customID, value, "", source, certType);
            }
        }
    }


    /**
     * Name under which this service method is identified.
     */
    public String bizName() {
        return "syncBankLogin";
    }
}
