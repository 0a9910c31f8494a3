/*
 * Synchronizes a batch of bank accounts sent by a client into the account store, either saving or
 * updating them (operation code 1) or deleting them (code 2). executeClientRequest first refreshes
 * the shared currency list from the ISO currency table. It then validates and normalizes every
 * account in the request, filling in the customer ID, the version ID and the wallet flag, before
 * any write happens. The writes run in a new transaction, and the first account that fails throws
 * and rolls back the whole batch. The two mappingCurrency overloads convert account currencies to
 * ISO codes on the way in and back to business codes on the way out.
 */
package kd.ebg.aqap.business.other;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.aqap.business.payment.utils.CheckUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.syncaccount.Account;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountBody;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountRequest;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountResponse;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.BankAcntOpService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.utils.BankConfigUtils;
import kd.ebg.aqap.common.utils.ReUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.framework.service.bank.BankLoginService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.model.currency.IsoCurrency;
import kd.ebg.egf.common.repository.currency.IsoCurrencyRepository;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Service method for the "syncAccount" business, typed on the sync-account request and response;
 * the two mapping overloads are applied around executeClientRequest.
 */
public class SyncAccountMethod implements EBServiceMethod<SyncAccountRequest, SyncAccountResponse> {

    /**
     * Overwritten from the Spring context at the start of every executeClientRequest call, so the
     * injected value is not relied on.
     */
    @Autowired
    private IsoCurrencyRepository isoCurrencyRepository;

    /**
     * Set from the Spring context on each executeClientRequest call and used only by the
     * currency-support check inside its validation loop.
     */
    private BankAcntService bankAcntService;

    // 银企支持的币种列表，执行时若ISO币种表有数据则以其覆盖
    private static final List<String> EB_CURRENCIES = Lists.newArrayList("CNY", "USD", "HKD", "JPY", "EUR", "GBP", "CHF", "MOP", "TWD", "CAD", "AUD", "KRW",
            "NZD", "SGD");

    /**
     * Replaces each request account's currency with its ISO mapping, passing one map into every
     * lookup of the call; unlike the response overload, it does not guard against a null body or
     * account list.
     */
    @Override
    public SyncAccountRequest mappingCurrency(SyncAccountRequest request) {
        List<Account> list = request.getBody().getAccounts();
        Map<String, String> currencyMap = new HashMap<>(16);
        list.stream().forEach(item -> {
            String currency = item.getCurrency();
            // The mapped value is written back to the same Account object, so the returned request
            // is the one that was passed in.
            currency = MappingCurrencyRepository.getInstance().getISOMappingCurrency(currency, currencyMap);
            item.setCurrency(currency);
        });
        return request;
    }

    /**
     * Reverse mapping for the response: ISO codes are turned back into business codes, and a null
     * body or empty account list is returned untouched.
     */
    @Override
    public SyncAccountResponse mappingCurrency(SyncAccountResponse response) {
        if (response.getBody() != null) {
            List<Account> list = response.getBody().getAccounts();
            Map<String, String> currencyMap = new HashMap<>(16);
            if (CollectionUtil.isNotEmpty(list)) {
                list.stream().forEach(item -> {
                    String currency = MappingCurrencyRepository.getInstance().getBizMappingCurrency(item.getCurrency(), currencyMap);
                    item.setCurrency(currency);
                });
            }
        }
        return response;
    }

    @Override
    public SyncAccountResponse executeClientRequest(SyncAccountRequest request, EBContext context) {

        // Beans are looked up on each call, so the fields always hold the context's current
        // instances before validation uses them.
        isoCurrencyRepository = SpringContextUtil.getBean(IsoCurrencyRepository.class);
        bankAcntService = SpringContextUtil.getBean(BankAcntService.class);

        List<IsoCurrency> isoCurrencies = isoCurrencyRepository.findAll();
        // The list is replaced only when the ISO table returns at least one row; an empty or null
        // result keeps the 14 built-in codes.
        if (isoCurrencies != null && isoCurrencies.size() > 0) {
            // The list is static and shared by every instance and thread; the lock keeps the
            // clear-then-refill from being seen half-done by the read at the contains check.
            synchronized (EB_CURRENCIES) {
                EB_CURRENCIES.clear();
                for (IsoCurrency currency : isoCurrencies) {
                    // Codes are upper-cased with the English locale, so a stored "usd" becomes
                    // "USD" and matches the exact-case contains check below.
                    EB_CURRENCIES.add(currency.getIsoCode().toUpperCase(Locale.ENGLISH));
                }
            }
        }

        SyncAccountBody body = request.getBody();
        int operationCode = body.getOperationCode();
        // Only 1 (save or update) and 2 (delete) are accepted; any other code fails before any
        // account is looked at.
        if (operationCode != 1 && operationCode != 2) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("不支持的操作码:%s。", "SyncAccountMethod_26", "ebg-aqap-business",
                            new Object[] {}), operationCode));
        }
        int totalCount = body.getTotalCount();
        List<Account> accounts = body.getAccounts();
        // The declared total must equal the list size: totalCount 3 with two accounts is rejected,
        // while an empty list with totalCount 0 passes and the loops below do nothing.
        if (Objects.isNull(accounts) || accounts.size() != totalCount) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("没有传帐号，或者帐号列表数量与总数量不匹配。", "SyncAccountMethod_1",
                    "ebg-aqap-business",
                    new Object[] {}));
        }


        //accounts 校验
        Set<String> accNos = new HashSet<>(16);
        // Each Preconditions check throws IllegalArgumentException, so one bad account stops the
        // request before the transaction is opened and nothing is written.
        for (Account account : accounts) {
            // A blank customer ID falls back to the calling context's, and every later lookup uses
            // that value.
            if (StrUtil.isBlank(account.getCustomID())) {
                account.setCustomID(context.getCustomID());
            }
            //联行号校验
            if (!StringUtils.isEmpty(account.getCnaps())) {
                // Only 1 to 12 ASCII digits pass: a 12-digit number is accepted, while 13 digits
                // or any letter are rejected.
                Preconditions.checkArgument(ReUtil.isMatch("^\\d{1,12}$", account.getCnaps()),
                        ResManager.loadKDString("联行号格式不正确,只能为不大于12位的纯数字",
                                "SyncAccountMethod_2",
                                "ebg-aqap-business",
                                new Object[] {}));
            }
            // This check, like the two after it, rejects only null; an empty string passes.
            Preconditions.checkArgument(Objects.nonNull(account.getAccNo()),
                    ResManager.loadKDString("账号不能为空。", "SyncAccountMethod_33", "ebg-aqap-business",
                            new Object[] {}));
            Preconditions.checkArgument(Objects.nonNull(account.getAccName()),
                    String.format(ResManager.loadKDString("账号:%s的户名不能为空。", "SyncAccountMethod_34",
                            "ebg-aqap-business",
                            new Object[] {}), account.getAccNo()));
            Preconditions.checkArgument(Objects.nonNull(account.getBankLoginId()),
                    String.format(ResManager.loadKDString("账号:%s的前置机登录id不能为空。", "SyncAccountMethod_35",
                            "ebg-aqap-business",
                            new Object[] {}), account.getAccNo()));
            boolean currencySupported;
            // The read takes the same lock as the refresh so it never sees the list while it is
            // cleared.
            synchronized (EB_CURRENCIES) {
                currencySupported = EB_CURRENCIES.contains(account.getCurrency());
            }
            Preconditions.checkArgument(currencySupported,
                    String.format(ResManager.loadKDString("币种%s不在银企支持的币种列表中。",
                            "SyncAccountMethod_36", "ebg-aqap-business",
                            new Object[] {}),
                            account.getCurrency()));

            // The login must exist for this customer; getLoginDesc and doSaveOrUpdate look up the
            // same login again later.
            Preconditions.checkArgument(checkLogin(account.getBankLoginId(), account.getCustomID()),
                    String.format(ResManager.loadKDString("当前前置机%s不存在，请先到银企云管理平台配置。",
                            "SyncAccountMethod_37", "ebg-aqap-business",
                            new Object[] {}),
                            account.getBankLoginId()));

            // A second currency check, made against the mapping configured for the login's version
            // rather than the global list.
            Preconditions.checkArgument(bankAcntService.currencySupported(account.getCurrency(), account.getBankLoginId(), account.getCustomID()),
                    String.format(ResManager.loadKDString("前置机%s", "SyncAccountMethod_27", "ebg-aqap-business",
                            new Object[] {}), account.getBankLoginId())
                            +
                            String.format(ResManager.loadKDString("对应的版本未配置该币种%s的映射关系，请先到银企云管理平台配置。",
                                    "SyncAccountMethod_28", "ebg-aqap-business",
                                    new Object[] {}),
                                    account.getCurrency())
            );

            //如果没有传版本号，则把前置机前缀作为版本号
            if (StringUtils.isEmpty(account.getBankVersionId())) {
                // Uses the text before the first hyphen, e.g. login id "XYZ_DC-01" gives "XYZ_DC";
                // an id with no hyphen is used whole.
                String bankVersionID = account.getBankLoginId().split("-")[0];
                account.setBankVersionId(bankVersionID);
            }

            //没有传入是否是钱包账户，默认不属于钱包账号
            if (account.getHasEcny() == null) {
                // Defaulting here keeps the unboxing in the wallet checks below, and in
                // doSaveOrUpdate, from hitting a null.
                account.setHasEcny(false);
            }

            //仅新增/更新时校验钱包相关参数，删除时跳过
            if (operationCode == 1) {
                //声明为钱包账号，但版本不是ECNY
                if (account.getHasEcny() && !account.getBankVersionId().endsWith("ECNY")) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号同步失败：%s还未支持钱包功能，无法启用钱包账号", "SyncAccountMethod_44", "ebg-aqap-business", new Object[]{}), account.getBankVersionId()));
                }
                //版本是ECNY，但未声明为钱包账号
                if (!account.getHasEcny() && account.getBankVersionId().endsWith("ECNY")) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("是否是钱包账户参数异常：%s", "SyncAccountMethod_43", "ebg-aqap-business", new Object[]{}), account.getHasEcny()));
                }

                //如果属于银行钱包账号，但钱包等级信息是空的
                if (account.getHasEcny() && account.getBankVersionId().endsWith("ECNY") && StringUtils.isEmpty(account.getAccEcnyLevel())) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号同步失败：%s钱包等级不能为空，无法启用钱包账号", "SyncAccountMethod_41", "ebg-aqap-business", new Object[]{}), account.getAccEcnyLevel()));
                }
                //如果属于银行钱包账号，但钱包类型信息是空的
                if (account.getHasEcny() && account.getBankVersionId().endsWith("ECNY") && StringUtils.isEmpty(account.getAccEcnyType())) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("账号同步失败：%s钱包类型不能为空，无法启用钱包账号", "SyncAccountMethod_46", "ebg-aqap-business", new Object[]{}), account.getAccEcnyType()));
                }
            }

            // Stored as an empty string when the login cannot be found.
            account.setBankLoginDesc(getLoginDesc(account.getCustomID(), account.getBankLoginId()));
            //未填写SWIFT码时校验账号格式
            if (StringUtils.isEmpty(account.getSwiftCode())) {
                //支付宝账号按支付宝规则校验，BOCHK_DC不校验，其余须为纯数字
                if ("ALIPAY_CMP".equals(account.getBankVersionId()) || account.getBankLoginId().contains("ALIPAY_CMP")) {
                    // Either the version ID or the login ID marks an account as an Alipay one, so
                    // a custom version ID with an Alipay login still gets the Alipay format check.
                    Preconditions.checkArgument(CheckUtil.checkAlipayAcnt(account.getAccNo()),
                            String.format(ResManager.loadKDString("支付宝账号[%s]格式不合法,请检查", "SyncAccountMethod_13",
                                    "ebg-aqap-business",
                                    new Object[] {}),
                                    account.getAccNo()));
                } else if (!"BOCHK_DC".equals(account.getBankVersionId())) {
                    // Every other version except BOCHK_DC must pass the digits-only check when no
                    // SWIFT code is given.
                    Preconditions.checkArgument(CheckUtil.checkNumber(account.getAccNo()),
                            String.format(ResManager.loadKDString("账号[%s]包含非法字符,请检查", "SyncAccountMethod_14",
                                    "ebg-aqap-business",
                                    new Object[] {}),
                                    account.getAccNo()));
                }
                // 账户名称去空格
                account.setAccName(account.getAccName().trim());
            }
            // The set removes duplicate account numbers, so its size can be smaller than
            // totalCount when the same number appears twice.
            accNos.add(account.getAccNo());
        }
        // requiresNew opens its own transaction, so the saves or deletes commit or roll back apart
        // from any transaction the caller holds.
        TXHandle h = TX.requiresNew();
        // Tracks whether the body already threw, so a failure while closing does not replace the
        // original exception.
        boolean failed = false;
        try {
            // Validation has already confirmed that the code is 1 or 2, so else here means delete.
            if (operationCode == 1) {
                doSaveOrUpdate(accounts);
            } else {
                doDelete(accounts);
            }
            SyncAccountResponse response = new SyncAccountResponse();
            SyncAccountBody responseBody = new SyncAccountBody();
            responseBody.setAccounts(getAccount(accNos));
            responseBody.setOperationCode(operationCode);
            responseBody.setTotalCount(accNos.size());
            response.setBody(body);
            return response;

        } catch (Exception e) {
            failed = true;
            // Marking rollback before close makes the close undo every account written earlier in
            // the same batch.
            h.markRollback();
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("同步账号出现异常。", "SyncAccountMethod_15", "ebg-aqap-business",
                            new Object[] {}), e);
        } finally {
            try {
                // Closing ends the transaction: it commits unless markRollback was called.
                h.close();
            } catch (Throwable closeError) {
                // A close error is reported only when the body succeeded; otherwise the exception
                // from the catch block is the one that propagates.
                if (!failed) {
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("同步账号出现异常。", "SyncAccountMethod_15", "ebg-aqap-business",
                                    new Object[] {}), closeError);
                }
            }
        }
    }

    /**
     * Reloads the stored record for each account number under the context's customer ID and copies
     * matching bean properties into a new Account; missing numbers are skipped, and the order
     * follows set iteration, not the request.
     */
    private List<Account> getAccount(Set<String> accNos) {
        List<Account> accounts = new ArrayList<>(accNos.size());
        BankAcntService acntService = BankAcntService.getInstance();
        for (String accNo : accNos) {
            BankAcnt bankAcnt = acntService.selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
            if (Objects.nonNull(bankAcnt)) {
                Account account = new Account();
                BeanUtils.copyProperties(bankAcnt, account);
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * Saves each validated account in request order; the first failure throws, and
     * executeClientRequest rolls back the accounts already saved.
     */
    private void doSaveOrUpdate(List<Account> accounts) {
        BankAcntOpService acntService = BankAcntOpService.getInstance();
        BankLoginService loginService = BankLoginService.getInstance();
        for (Account account : accounts) {
            BankLogin login = loginService.getByCustomIdAndLoginId(account.getCustomID(), account.getBankLoginId());
            if (login != null) {
                // The login must be a shared one (configType "0") and enabled (enable "1");
                // otherwise the account is refused.
                Preconditions.checkArgument("0".equals(login.getConfigType()),
                        ResManager.loadKDString("当前账号所属前置机已被[查询与支付-前置机配置]设置为专属前置机，请选择其他银企接口。",
                                "SyncAccountMethod_16", "ebg-aqap-business",
                                new Object[] {}));
                Preconditions.checkArgument("1".equals(login.getEnable()),
                        ResManager.loadKDString("当前前置机已被删除，请选择其他银企接口。", "SyncAccountMethod_17",
                                "ebg-aqap-business",
                                new Object[] {}));
                BankAcnt bankAcnt = new BankAcnt();
                // Copies same-named properties first; the setters below then override the fields
                // that need defaults or come from the login.
                BeanUtils.copyProperties(account, bankAcnt);
                // A null note flag becomes false, so the unboxing of getHasNote further down does
                // not fail.
                if (account.getHasNote() == null) {
                    bankAcnt.setHasNote(false);
                }

                if (account.getHasEcny() == null) {
                    bankAcnt.setHasEcny(false);
                } else if (account.getHasEcny()) {
                    // Wallet level and type are set explicitly only for wallet accounts.
                    bankAcnt.setAccEcnyLevel(account.getAccEcnyLevel());
                    bankAcnt.setAccEcnyType(account.getAccEcnyType());
                }

                bankAcnt.setBranchNo(account.getBranchNo());
                bankAcnt.setBankName(account.getBankName());
                // The CNAPS name is filled from the request's bank name.
                bankAcnt.setCnapname(account.getBankName());

                //由银行实现按城市取得地区码
                String city = account.getCity();
                // The version used for the bundle and feature checks comes from the login ID
                // prefix, not from the account's bankVersionId.
                String bankVersionID = account.getBankLoginId().split("-")[0];
                ISyncAccount syncAccount = BankBundleManager.getInstance().getSyncAccountImpl(bankVersionID, ISyncAccount.class);
                // The area code is set only when the bank bundle provides an ISyncAccount
                // implementation for that version; it is read from the "AREACODE" key of the
                // returned map.
                if (Objects.nonNull(syncAccount)) {
                    Map<String, String> saMap = syncAccount.getAreaCodeAndCnap(city);
                    bankAcnt.setAreaCode(saMap.get("AREACODE"));
                    bankAcnt.setCnaps(account.getCnaps());
                }

                // Version and bank name are taken from the login and override any values copied
                // from the request.
                bankAcnt.setBankVersionId(login.getBankVersionId());
                bankAcnt.setBankName(login.getBankName());
                bankAcnt.setBankShortName(BankBundleManager.getInstance().getBankShortName(login.getBankVersionId()));

                // Stored as "province,city"; a null part is written as the text "null" by string
                // concatenation.
                bankAcnt.setBankAddress(account.getProvince() + "," + account.getCity());
                String country = account.getCountry();
                // The request's country may be a code, a simple spelling or a name; a match in
                // bd_country is replaced by the stored name, and otherwise the raw value is kept.
                QFilter filter = QFilter.of("number=? or simplespell=? or name=?", country, country, country);
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("bd_country", "name", filter.toArray());
                if (dynamicObject != null) {
                    country = dynamicObject.getString("name");
                }
                bankAcnt.setCountry(country);

                // The receipt and note flags can be turned on only when the bank version supports
                // those features.
                if (bankAcnt.getHasReceipt()) {
                    if (!BankConfigUtils.isHasReceipt(bankVersionID))
                        throw EBExceiptionUtil.preCheckException(String.format(
                                ResManager.loadKDString("账号同步失败：%s还未支持对接电子回单下载功能，无法启用回单账号。",
                                        "SyncAccountMethod_25", "ebg-aqap-business",
                                        new Object[] {}),
                                login.getBankName()));
                }


                if (bankAcnt.getHasNote()) {
                    if (!BankConfigUtils.isHasNote(bankVersionID)) {
                        throw EBExceiptionUtil.preCheckException(
                                String.format(ResManager.loadKDString("账号同步失败：%s还未支持对接电票功能，无法启用电票账号。", "SyncAccountMethod_47", "ebg-aqap-business"
                                        , new Object[]{}), login.getBankName()));
                    }
                }

                account.setSyncStatus("SUCCESS");
                account.setSyncStatusMsg(ResManager.loadKDString("账号同步成功", "SyncAccountMethod_20", "ebg-aqap-business",
                        new Object[] {}));
                try {
                    // Any save failure is wrapped with its message, so the whole batch rolls back.
                    acntService.save(bankAcnt, true);
                    account.setSyncStatus("SUCCESS");
                    account.setSyncStatusMsg(ResManager.loadKDString("账号同步成功", "SyncAccountMethod_20", "ebg-aqap-business",
                            new Object[] {}));
                } catch (Throwable e) {
                    String msg = String.format(ResManager.loadKDString("账号同步失败：%s。", "SyncAccountMethod_30",
                            "ebg-aqap-business",
                            new Object[] {}), e.getMessage());
                    throw EBExceiptionUtil.preCheckException(msg, e);
                }

            } else {
                // A login that was found during validation but is missing now still fails the
                // batch.
                throw new IllegalArgumentException(
                        String.format(ResManager.loadKDString("无法查询到账号%s的登录信息。", "SyncAccountMethod_29",
                                "ebg-aqap-business",
                                new Object[] {}), account.getAccNo()));
            }
        }
    }

    /**
     * Deletes each account only when it has no payments still in SUBMITTING or UNKNOWN state; one
     * such account aborts the batch and rolls back the earlier deletes.
     */
    private void doDelete(List<Account> accounts) {
        BankAcntService acntService = BankAcntService.getInstance();

        for (Account account : accounts) {

            long size = PaymentInfoService.getInstance().countByAccNoAndCustomID(PaymentState.SUBMITTING.getId(),
                    PaymentState.UNKNOWN.getId(), account.getAccNo(), account.getCustomID());

            // A count of zero is required; even one payment in either state blocks the delete.
            if (size == 0) {
                try {
                    acntService.deleteByAccNo(account.getAccNo());
                    account.setSyncStatus("SUCCESS");
                    account.setSyncStatusMsg(ResManager.loadKDString("账号删除成功", "SyncAccountMethod_22", "ebg-aqap-business",
                            new Object[] {}));

                } catch (Throwable e) {
                    String msg = String.format(ResManager.loadKDString("账号删除失败：%s。", "SyncAccountMethod_31",
                            "ebg-aqap-business",
                            new Object[] {}), e.getMessage());
                    throw EBExceiptionUtil.preCheckException(msg, e);
                }
                // The login description is cleared once the account is deleted.
                account.setBankLoginDesc("");
            } else {
                String msg = ResManager.loadKDString(
                        "账号删除失败：当前账号存在“交易未确认”的付款记录，请手工修改后再次尝试删除账号操作。", "SyncAccountMethod_24", "ebg-aqap-business",
                        new Object[] {});
                throw EBExceiptionUtil.preCheckException(msg);
            }
        }

    }

    /**
     * True when a login with this ID exists for the customer.
     */
    private boolean checkLogin(String bankLoginId, String customerNo) {
        BankLoginService loginService = BankLoginService.getInstance();
        BankLogin login = loginService.getByCustomIdAndLoginId(customerNo, bankLoginId);
        return login != null;
    }


    /**
     * Builds the text from the localized pattern: version name, a hyphen and a label, then login
     * ID and login name; a null login name becomes empty, and an unknown login gives "".
     */
    private String getLoginDesc(String customId, String loginId) {
        String loginDesc = "";
        BankLoginService bankLoginService = BankLoginService.getInstance();
        BankLogin login = bankLoginService.getByCustomIdAndLoginId(customId, loginId);
        if (login != null) {
            String bankLoginName = login.getBankLoginName() == null ? "" : login.getBankLoginName();
            loginDesc = String
                    .format(ResManager.loadKDString("%1$s-登录用户-%2$s%3$s。", "SyncAccountMethod_32",
                            "ebg-aqap-business",
                            new Object[] {}), login.getBankVersionName(), login.getKey()
                            .getBankLoginId(), bankLoginName);
        }
        return loginDesc;
    }

    /**
     * Returns false for this business method.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "syncAccount";
    }
}
