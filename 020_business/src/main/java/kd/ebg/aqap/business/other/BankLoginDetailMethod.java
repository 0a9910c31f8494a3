/*
 * Returns the name of one front-end login of the current tenant together with its stored
 * configuration values, restricted to items that have no preset value. The login is looked up by
 * tenant ID and login ID. Its bank version then yields the set of config IDs with empty preset
 * values, and the stored key-value entries for the login are filtered to that set. Both services
 * are fetched from the Spring context on each call and kept in fields.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailRequest;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailResponse;
import kd.ebg.aqap.common.entity.biz.banklogindetail.BankLoginDetailResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfigKVN;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 获取指定前置机的详情及其登录配置信息（仅返回未预设值的配置项）
 */
public class BankLoginDetailMethod implements EBServiceMethod<BankLoginDetailRequest, BankLoginDetailResponse> {
    private BankLoginService bankLoginService;
    private BankLoginConfigService bankLoginConfigService;
    @Override
    public BankLoginDetailResponse executeClientRequest(BankLoginDetailRequest request, EBContext ebContext) {
        String bankLoginID = request.getBody().getBankLoginID();
        // Only a null login ID is rejected here; an ID that matches nothing fails at the lookup
        // below.
        Preconditions.checkArgument(Objects.nonNull(bankLoginID),
                ResManager.loadKDString("前置机编号不能为空，请选择对应的前置机。", "BankLoginDetailMethod_0",
                        "ebg-aqap-business", new Object[0]));
        String customID = ebContext.getCustomID();
        bankLoginService = SpringContextUtil.getBean(BankLoginService.class);
        BankLogin bankLogin = bankLoginService.getByCustomIdAndLoginId(customID, bankLoginID);
        // A login without a key is treated as absent, and the message names the requested ID.
        if(bankLogin == null || bankLogin.getKey() == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("此前置机不存在[%s]。",
                    "BankLoginDetailMethod_2", "ebg-aqap-business", new Object[0]), bankLoginID));
        }
        bankLoginConfigService = SpringContextUtil.getBean(BankLoginConfigService.class);
        List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankLogin.getBankVersionId());
        // Holds the IDs of items the user must supply; a set, so duplicate IDs collapse and the
        // lookups in the filter below are constant time.
        Set<String> returnField = new HashSet<>();
        bankLoginConfigs.stream().filter(b -> StringUtils.isEmpty(b.getBankConfigValue())).forEach(c -> returnField.add(c.getKey().getBankConfigId()));
        List<BankLoginConfigKVN> bankLoginConfigKVNList = bankLoginConfigService.getBankLoginConfigKVNList(bankLoginID, customID);
        // Example: version items A preset to x and B with an empty preset, stored entries A, B and
        // C; returnField is {B}, so only B's entry is returned.
        bankLoginConfigKVNList = bankLoginConfigKVNList.stream().filter(b -> returnField.contains(b.getBankConfigID())).collect(Collectors.toList());

        BankLoginDetailResponse response = new BankLoginDetailResponse();
        BankLoginDetailResponseBody responseBody = new BankLoginDetailResponseBody();
        response.setBody(responseBody);
        responseBody.setBankLoginID(bankLoginID);
        responseBody.setBankLoginName(bankLogin.getBankLoginName());
        responseBody.setConfigs(bankLoginConfigKVNList);
        return response;
    }

    /**
     * Works on a login, not an account, so no account number check is requested; bizName is
     * bankLoginDetail.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "bankLoginDetail";
    }
}
