/*
 * Returns, for one bank version, the login configuration items that have no preset value and so
 * must be filled in by the user. The version's items come from BankBundleManager. Each item with
 * an empty preset value is copied into a view object, and the result is returned together with the
 * version ID and its name.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigRequest;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigResponse;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigResponseBody;
import kd.ebg.aqap.common.entity.biz.bankloginconfig.BankLoginConfigVo;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

/**
 * 获取指定版本账号登录配置信息（仅返回未预设值的配置项）
 */
public class BankLoginConfigMethod implements EBServiceMethod<BankLoginConfigRequest, BankLoginConfigResponse> {
    @Override
    public BankLoginConfigResponse executeClientRequest(BankLoginConfigRequest request, EBContext ebContext) {
        String bankVersionID = request.getBody().getBankVersionID();
        // Only null is rejected, with an IllegalArgumentException carrying a localized message; an
        // empty ID passes this check.
        Preconditions.checkArgument(Objects.nonNull(bankVersionID),
                ResManager.loadKDString("银行版本号不能为空，请选择对应的银行版本。", "BankLoginConfigMethod_0",
                        "ebg-aqap-business", new Object[0]));

        BankLoginConfigResponse response = new BankLoginConfigResponse();
        BankLoginConfigResponseBody responseBody = new BankLoginConfigResponseBody();
        response.setBody(responseBody);

        List<BankLoginConfig> bankLoginConfigs = BankBundleManager.getInstance().getBankLoginConfig(bankVersionID);
        // Stays empty when the version has no items or every item is preset, so configs is never
        // null.
        List<BankLoginConfigVo> bankLoginConfigVos = new ArrayList<>(1);
        if(CollectionUtil.isNotEmpty(bankLoginConfigs)) {
            // StringUtils.isEmpty keeps items whose preset value is null or empty; items with any
            // preset value are left out.
            bankLoginConfigs.stream().
            filter(b -> StringUtils.isEmpty(b.getBankConfigValue())).
            forEach(b -> {
                BankLoginConfigVo bankLoginConfigVo = new BankLoginConfigVo();
                // Copies same-named properties; mustInput and bankConfigID are set by hand because
                // mustInput is the inverse of nullable and the ID lives inside the item's key.
                BeanUtils.copyProperties(b, bankLoginConfigVo);
                bankLoginConfigVo.setMustInput(!b.getNullable());
                bankLoginConfigVo.setBankConfigID(b.getKey().getBankConfigId());
                bankLoginConfigVos.add(bankLoginConfigVo);
            });
        }

        responseBody.setConfigs(bankLoginConfigVos);
        responseBody.setBankVersionID(bankVersionID);      
        responseBody.setBankVersionName(BankBundleManager.getInstance().getBankVersionName(bankVersionID));
        return response;
    }

    /**
     * Login configuration is looked up per bank version, so no account number check is requested;
     * bizName identifies this method as bankLoginConfig.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "bankLoginConfig";
    }
}
