/*
 * Lists the current tenant's enabled front-end logins as detail records, optionally narrowed by
 * bank. Logins are fetched by tenant ID and first filtered by state. Then either all are kept, or
 * those whose bank version ID contains the requested short name, or those belonging to the bank
 * whose name keywords occur in the requested keywords. Each kept login becomes a LoginDetail that
 * also carries the bank short name, a localized description and the account types configured for
 * its bank version.
 */
package kd.ebg.aqap.business.other;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.other.info.PropertyConfigInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.business.other.service.InfoService;
import kd.ebg.aqap.common.entity.biz.BankAccType;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginRequest;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginRequestBody;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginResponse;
import kd.ebg.aqap.common.entity.biz.listbanklogin.ListBankLoginResponseBody;
import kd.ebg.aqap.common.entity.biz.listbanklogin.LoginDetail;
import kd.ebg.aqap.common.framework.frame.Bank;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

public class ListBankLoginMethod implements EBServiceMethod<ListBankLoginRequest, ListBankLoginResponse> {
    @Override
    public ListBankLoginResponse executeClientRequest(ListBankLoginRequest request, EBContext context) {
        ListBankLoginRequestBody requestBody = request.getBody();
        String customId = context.getCustomID();
        String bankShortName = requestBody.getBankShortName();
        String keyWords = requestBody.getBankKeyWords();
        ListBankLoginResponse response = new ListBankLoginResponse();
        ListBankLoginResponseBody responseBody = new ListBankLoginResponseBody();
        response.setBody(responseBody);
        BankLoginService bankLoginService = BankLoginService.getInstance();
        List<BankLogin> logins = bankLoginService.getByCustomId(customId);
        // 过滤出启用的前置机,配置类型为前置机的
        if (CollectionUtil.isNotEmpty(logins)) {
            // Enable must be "1" and config type "0"; any other value, including null, drops the
            // login.
            logins = logins
                    .stream()
                    .filter(l -> "1".equals(l.getEnable()))
                    .filter(l -> "0".equals(l.getConfigType()))
                    .collect(Collectors.toList());
        }
        // The short name takes precedence: when both filters are given, the keywords are ignored.
        if (StrUtil.isBlank(bankShortName) && StrUtil.isBlank(keyWords)) {
            responseBody.setDetails(convert(logins));
        } else if (StrUtil.isNotBlank(bankShortName)) {
            List<BankLogin> filters = logins
                    .stream()
                    .filter(l -> l.getBankVersionId() != null && l.getBankVersionId().contains(bankShortName))
                    .collect(Collectors.toList());
            responseBody.setDetails(convert(filters));
        } else {
            Collection<Bank> banks = BankBundleManager.getInstance().getBanks();
            Bank selectedBank = null;
            // A bank matches when any of its keywords is a substring of the request keywords. The
            // break only leaves the inner loop, so scanning continues and the last matching bank
            // in getBanks order is selected. Example: request "ABC Shenzhen" and a bank keyword
            // "ABC" selects that bank.
            for (Bank bank : banks) {
                List<String> bankKeyWords = bank.getBankNameKeyWords();
                for (int i = 0; i < bankKeyWords.size(); i++) {
                    if (keyWords.contains(bankKeyWords.get(i))) {
                        selectedBank = bank;
                        break;
                    }
                }
            }

            if (selectedBank != null) {
                // Collects every version ID of the selected bank, so logins on any of its versions
                // are returned.
                Set<String> bankVersionIds = Sets.newHashSetWithExpectedSize(16);
                for (BankVersion version : selectedBank.getBankVersions()) {
                    bankVersionIds.add(version.getBankVersionID());
                }
                responseBody.setDetails(convert(logins.stream().filter(l -> bankVersionIds.contains(l.getBankVersionId())).collect(Collectors.toList())));
            }
        }
        return response;
    }
    /**
     * Null or empty input yields Collections.emptyList(), which is immutable; otherwise the result
     * has one detail per login, in input order.
     */
    private static List<LoginDetail> convert(List<BankLogin> bankLogins) {
        if (Objects.nonNull(bankLogins) && bankLogins.size() > 0) {
            List<LoginDetail> details = new ArrayList<>(bankLogins.size());
            for (BankLogin login : bankLogins) {
                details.add(convert(login));
            }
            return details;
        } else {
            return Collections.emptyList();
        }
    }
    private static LoginDetail convert(BankLogin bankLogin){
        LoginDetail detail = new LoginDetail();
        detail.setBankName(bankLogin.getBankName());
        detail.setBankVersionName(bankLogin.getBankVersionName());
        detail.setBankVersionID(bankLogin.getBankVersionId());
        detail.setLoginID(bankLogin.getKey().getBankLoginId());
        detail.setLoginAlias(bankLogin.getBankLoginAlias());
        detail.setBankShortName(BankBundleManager.getInstance().getBankShortName(bankLogin.getBankVersionId()));
        // A null login name becomes "", so the description does not show the text null.
        String bankLoginName  = bankLogin.getBankLoginName() == null ? "":bankLogin.getBankLoginName();
        // The template takes version name, login ID and login name as positional arguments 1 to 3.
        detail.setDescription(String.format(ResManager.loadKDString("%1$s-登录用户-%2$s%3$s。","ListBankLoginMethod_1","ebg-aqap-business",new Object[0]),bankLogin.getBankVersionName(),bankLogin.getKey().getBankLoginId(),bankLoginName));
        List<BankAccType> bankAccTypes = getBankAccTypes(bankLogin.getBankVersionId());
        detail.setBankAccTypes(bankAccTypes);
        return detail;
    }
    /**
     * Reads the bank_accType item (key matched ignoring case) from the version's account property
     * config; only the first such item is used. Returns an empty list when the config or the item
     * is absent.
     */
    private static List<BankAccType> getBankAccTypes(String bankVersionId){
        InfoService infoService = SpringContextUtil.getBean(InfoService.class);
        PropertyConfigInfo bankAcntConfig = infoService.getBankAcntConfig(bankVersionId);
        List<BankAccType> list = Lists.newArrayList();
        if(bankAcntConfig != null){
            List<PropertyConfigItemInfo> bank_accType = bankAcntConfig.getConfigItems()
                    .stream()
                    .filter(configItemInfo -> configItemInfo.getKey().equalsIgnoreCase("bank_accType"))
                    .collect(Collectors.toList());
            if(CollectionUtil.isNotEmpty(bank_accType)){
                PropertyConfigItemInfo propertyConfigItemInfo  = bank_accType.get(0);
                List<MultiLangEnumBridge> mlSourceNames = propertyConfigItemInfo.getMlSourceNames();
                List<String> sourceValues = propertyConfigItemInfo.getSourceValues();
                // Values and names are paired by index, so mlSourceNames needs at least as many
                // entries as sourceValues; value i becomes the type and the description of name i
                // becomes the typeName.
                for(int i = 0; i< sourceValues.size();i++){
                    BankAccType bankAccType = new BankAccType();
                    bankAccType.setType(sourceValues.get(i));
                    bankAccType.setTypeName(mlSourceNames.get(i).getDescription());
                    list.add(bankAccType);
                }
            }
        }
        return list;
    }
    /**
     * bizName is listLogin; the query is per tenant, so no account number check is requested.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "listLogin";
    }
}
