/*
 * Creates and updates bank account records in aqap_bank_acnt, along with their per-account extra
 * attributes in aqap_object_properties, and answers questions about supported currencies and
 * foreign accounts. save checks by account number whether a record exists and either hands off to
 * update or builds a new record. Both paths resolve the bank version, bank currency and bank login
 * records and raise a service exception if any is missing. They then map the city, and the
 * province if needed, to an administrative-division masterid. Finally, they write the account row
 * and its attribute rows inside one transaction. Inserting creates attribute rows from the bank
 * version's property config, while updating only rewrites attribute rows that already exist.
 */
package kd.ebg.aqap.common.framework.services;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.currency.BankCurrencyKey;
import kd.ebg.egf.common.model.currency.IsoCurrency;
import kd.ebg.egf.common.repository.currency.BankCurrencyRepository;
import kd.ebg.egf.common.repository.currency.IsoCurrencyRepository;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankAcntOpService {
    static final String BANKACNT_ENTITY = "aqap_bank_acnt";
    static final String ENTITY_KEY_OBJECT_PROPERTIES = "aqap_object_properties";
    static final String ENTITY_KEY_BANK = "aqap_bank";
    static final String ENTITY_KEY_BANK_CURRENCY = "aqap_bank_currency";
    /**
     * Fallback currency codes, returned by getEbCurrencies only when the ISO currency repository
     * yields nothing.
     */
    public static final List<String> EB_CURRENCIES = Lists.newArrayList("CNY", "USD", "HKD", "JPY", "EUR", "GBP", "CHF", "MOP", "TWD", "CAD", "AUD", "KRW", "NZD", "SGD");

    private static BankAcntOpService instance = new BankAcntOpService();

    public static BankAcntOpService getInstance() {
        return instance;
    }

    /**
     * Upper-cases every ISO code with Locale.ENGLISH, so the result does not depend on the default
     * locale's case rules. On a null or empty repository result, it returns the shared static
     * EB_CURRENCIES list itself, not a copy.
     */
    public List<String> getEbCurrencies() {
        IsoCurrencyRepository isoCurrencyRepository = IsoCurrencyRepository.getInstance();
        List<IsoCurrency> isoCurrencies = isoCurrencyRepository.findAll();
        if (isoCurrencies == null || isoCurrencies.size() <= 0) {
            return EB_CURRENCIES;
        } else {
            // The capacity of 1 is only an initial size; the list grows to hold every repository
            // entry.
            List<String> result = new ArrayList<>(1);
            for (IsoCurrency currency : isoCurrencies) {
                result.add(currency.getIsoCode().toUpperCase(Locale.ENGLISH));
            }
            return result;
        }
    }

    /**
     * Existence is decided by account number alone. For an existing account the call goes to
     * update, so needInsertAttr has no effect there and attribute rows are only refreshed, never
     * created.
     */
    public void save(BankAcnt acnt, boolean needInsertAttr) {
        QFilter filter = QFilter.of("number=?", acnt.getAccNo());
        boolean isExist = QueryServiceHelper.exists(BANKACNT_ENTITY, filter.toArray());
        if (isExist) {
            update(acnt);
        } else {
            // The new record stays in memory until the transaction below. All reference lookups
            // run first, so a missing bank version, currency or login fails before anything is
            // written.
            DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(BANKACNT_ENTITY);
            QFilter qFilter = QFilter.of("number=?", acnt.getBankVersionId());
            DynamicObject bankInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行版本", "BankAcntService_0", "ebg-aqap-common"), bankInfo, acnt.getBankVersionId());

            // The currency is matched within the given bank version, so an ISO code configured
            // only for another bank version is reported as not found.
            qFilter = QFilter.of("bank_version.number=? and number=?", acnt.getBankVersionId(), acnt.getCurrency());
            DynamicObject currencyInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK_CURRENCY, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行币种", "BankAcntService_1", "ebg-aqap-common"), currencyInfo, acnt.getCurrency());

            qFilter = QFilter.of("number=?", acnt.getBankLoginId());
            DynamicObject bankLoginInfo = BusinessDataServiceHelper.loadSingle("aqap_bank_login", "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行前置机", "BankAcntService_2", "ebg-aqap-common"), bankLoginInfo, acnt.getBankLoginId());
            // The login's id string, not the login object, is what gets stored in bank_login.
            String pk = bankLoginInfo.getString("id");
            if (!StringUtils.isEmpty(acnt.getCity())) {
                // The city is trimmed at its city suffix before the name filter, for example "苏州市"
                // becomes "苏州". checkArrayNull guarantees at least one match before index 0 is
                // read.
                qFilter = QFilter.like("name", dealAcntCity(acnt.getCity()));
                DynamicObject[] addrInfoArray = BusinessDataServiceHelper.load("bd_admindivision", "fullname,masterid", qFilter.toArray());
                checkArrayNull(ResManager.loadKDString("查询苍穹平台行政区划", "BankAcntService_3", "ebg-aqap-common"), addrInfoArray, acnt.getCity());
                String addr = addrInfoArray[0].getString("masterid");
                // A single match is used directly. With several divisions of the same name, the
                // province picks one, and the first match is the fallback.
                if (addrInfoArray.length == 1) {
                    dynamicObject.set("addr", addr);
                } else {
                    String addrWithProvince = getAddrWithProvince(acnt.getProvince(), addrInfoArray);
                    dynamicObject.set("addr", addrWithProvince);
                }
            }
            dynamicObject.set("number", acnt.getAccNo());
            dynamicObject.set("name", acnt.getAccName());
            dynamicObject.set("group", bankInfo);
            dynamicObject.set("currency", currencyInfo);
            dynamicObject.set("bank_login", pk);
            dynamicObject.set("bank_address", acnt.getBankAddress());
            dynamicObject.set("bank_login_id", acnt.getBankLoginId());
            dynamicObject.set("bank_name", acnt.getBankName());
            dynamicObject.set("bank_short_name", acnt.getBankShortName());
            dynamicObject.set("bank_version_id", acnt.getBankVersionId());
            dynamicObject.set("country", acnt.getCountry());
            dynamicObject.set("city", acnt.getCity());
            dynamicObject.set("province", acnt.getProvince());
            dynamicObject.set("iso_currency", acnt.getCurrency());
            dynamicObject.set("custom_id", acnt.getCustomID());
            dynamicObject.set("status", "A");
            dynamicObject.set("enable", 1);
            dynamicObject.set("has_receipt", acnt.getHasReceipt() ? "1" : "0");
            // A null note flag is stored as "0", like false. A non-null flag becomes "1" or "0".
            if(acnt.getHasNote() == null) {
                dynamicObject.set("has_note", "0");
            } else {
                dynamicObject.set("has_note", acnt.getHasNote() ? "1" : "0");
            }
            dynamicObject.set("branch_no", acnt.getBranchNo());
            dynamicObject.set("branch_name", acnt.getBranchName());
            dynamicObject.set("cnapname", acnt.getCnapname());
            // An empty account type, or "1", is normalised to "normal". Any other value is kept as
            // given.
            String accType = acnt.getAccType();
            if (StringUtils.isEmpty(accType) || "1".equalsIgnoreCase(accType)) {
                accType ="normal";
            }
            //银行账户额外保存属性
            boolean receipt = acnt.getHasReceipt();
            Boolean hasNote = acnt.getHasNote();
            String areaCode = acnt.getAreaCode();
            String cnaps = acnt.getCnaps();
            String switchCode = acnt.getSwiftCode();
            String accNo = acnt.getAccNo();
            DynamicObject[] dynamicObjects = null;
            // Attribute rows are built only on request, and only for property config items of this
            // bank version flagged isAccNo. The array is sized to that filtered list, so every
            // slot gets filled.
            if (needInsertAttr) {
                List<PropertyConfigItem> propertyConfigs = BankBundleManager.getInstance().getBankVersionInfo(acnt.getBankVersionId()).getPropertyConfig().getAllPropertyConfigItems();
                List<PropertyConfigItem> configItemInfos = propertyConfigs.stream().filter(configItemInfo -> configItemInfo.isAccNo()).collect(Collectors.toList());
                int i = 0;
                if (CollectionUtil.isNotEmpty(configItemInfos)) {
                    dynamicObjects = new DynamicObject[configItemInfos.size()];
                    for (PropertyConfigItem c : configItemInfos) {
                        // A mandatory item without default values aborts the save even when its
                        // key is one of the keys overridden below. This happens before the
                        // transaction, so nothing has been written yet.
                        if (c.isMustInput() && CollectionUtil.isEmpty(c.getDefaultValues())) {
                            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s字段[%2$s]不允许为空。", "BankAcntService_10", "ebg-aqap-common"), c.getName(), c.getKey()));
                        }
                        String val = "";
                        // The first default value is the baseline. The key checks that follow
                        // replace it with account data when the key matches, compared
                        // case-insensitively.
                        if (c.getDefaultValues() != null && c.getDefaultValues().size() > 0) {
                            val = c.getDefaultValues().get(0);
                        }

                        if (c.getKey().equalsIgnoreCase("bank_accType")) {
                            val = accType;
                        } else if (c.getKey().equalsIgnoreCase("bank_isReceipt")) {
                            val = String.valueOf(receipt);
                        }else if (c.getKey().equalsIgnoreCase("bank_isNote")) {
                            val = String.valueOf(hasNote);
                        } else if (c.getKey().equalsIgnoreCase("bank_area_code")) {
                            val = areaCode;
                        } else if (c.getKey().equalsIgnoreCase("bank_cnap")) {
                            val = cnaps;
                        } else if (c.getKey().equalsIgnoreCase("bank_ecny_type") && acnt.getHasEcny()) {
                            val = acnt.getAccEcnyType();
                        } else if (c.getKey().equalsIgnoreCase("bank_ecny_level") && acnt.getHasEcny()) {
                            val = acnt.getAccEcnyLevel();
                        } else if (c.getKey().equalsIgnoreCase("bank_swift_code")) {
                            val = switchCode;
                        } else if (c.getKey().equalsIgnoreCase("accno_search_limit")) {
                            // The flag becomes "true" only when the bank's detail search date is
                            // strictly before today. Dashes are removed, so both yyyy-MM-dd and
                            // yyyyMMdd forms parse as BASIC_ISO_DATE. An unparsable value throws
                            // here, outside the transaction, without being wrapped.
                            val = "false";
                            String detailSerachDateStr = BankPropertyConfig.getBankDetailSearchDate(acnt.getBankVersionId());
                            if (StringUtils.isNotEmpty(detailSerachDateStr)) {
                                LocalDate detailSearchDate = LocalDate.parse(detailSerachDateStr.replace("-", ""), DateTimeFormatter.BASIC_ISO_DATE);
                                if (detailSearchDate.isBefore(LocalDate.now())) {
                                    val = "true";
                                }
                            }
                        }
                        // i follows the loop position, so the rows match configItemInfos one for
                        // one.
                        dynamicObjects[i] = createDataEntity(c.getKey(), val, accNo);
                        i++;
                    }
                }
            }

            // The account row is saved first, and a null result is treated as a failure. The
            // attribute rows then go into the same transaction. Any exception marks a rollback and
            // is rethrown as a service exception. The handle is closed in every case.
            TXHandle h = TX.required();
            try {
                Object[] objects = SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
                if (objects == null) {
                    throw new Exception(ResManager.loadKDString("账号保存数据库失败。", "BankAcntService_6", "ebg-aqap-common"));
                }
                if (dynamicObjects != null && dynamicObjects.length > 0) {
                    SaveServiceHelper.save(dynamicObjects);
                }
            } catch (Exception ex) {
                h.markRollback();
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "BankAcntService_7", "ebg-aqap-common"), ex);
            } finally {
                h.close();
            }
        }
    }

    /**
     * Builds one attribute row keyed by attribute key, account number and the fixed object name
     * BANK_BUSINESS. getObjectEntity looks rows up by this same triple.
     */
    private DynamicObject createDataEntity(String key, Object value, String accno) {
        DynamicObject dataEntity = BusinessDataServiceHelper.newDynamicObject(ENTITY_KEY_OBJECT_PROPERTIES);
        dataEntity.set("attr_key", key);
        dataEntity.set("attr_value", value);
        dataEntity.set("object_id", accno);
        dataEntity.set("object_name", "BANK_BUSINESS");
        return dataEntity;
    }

    //修改账号
    public void update(BankAcnt acnt) {
        // Only these fields are loaded. The set calls below write to fields in this list.
        String selectProperties = "name,group,currency,bank_login,addr,bank_address,bank_login_id,bank_name,bank_short_name,bank_version_id,country,city,province," +
                "iso_currency,enable,has_receipt,has_note,branch_no,branch_name,custom_id,cnapname";
        QFilter filter = QFilter.of("number=?", acnt.getAccNo());
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(BANKACNT_ENTITY, selectProperties, filter.toArray());
        if (dynamicObject != null) {
            QFilter qFilter = QFilter.of("number=?", acnt.getBankVersionId());
            DynamicObject bankInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行版本", "BankAcntService_0", "ebg-aqap-common"), bankInfo, acnt.getBankVersionId());

            qFilter = QFilter.of("bank_version.number=? and number=?", acnt.getBankVersionId(), acnt.getCurrency());
            DynamicObject currencyInfo = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_BANK_CURRENCY, "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行币种", "BankAcntService_1", "ebg-aqap-common"), currencyInfo, acnt.getCurrency());

            qFilter = QFilter.of("number=?", acnt.getBankLoginId());
            DynamicObject bankLoginInfo = BusinessDataServiceHelper.loadSingle("aqap_bank_login", "", qFilter.toArray());
            checkNull(ResManager.loadKDString("查询银行前置机", "BankAcntService_2", "ebg-aqap-common"), bankLoginInfo, acnt.getBankLoginId());
            String pk = bankLoginInfo.getString("id");
            // Same city-to-division resolution as in save, including the province tie-break for
            // duplicate names.
            if (!StringUtils.isEmpty(acnt.getCity())) {
                qFilter = QFilter.like("name", dealAcntCity(acnt.getCity()));
                DynamicObject[] addrInfoArray = BusinessDataServiceHelper.load("bd_admindivision", "fullname,masterid", qFilter.toArray());
                checkArrayNull(ResManager.loadKDString("查询苍穹平台行政区划", "BankAcntService_3", "ebg-aqap-common"), addrInfoArray, acnt.getCity());
                String addr = addrInfoArray[0].getString("masterid");
                if (addrInfoArray.length == 1) {
                    dynamicObject.set("addr", addr);
                } else {
                    String addrWithProvince = getAddrWithProvince(acnt.getProvince(), addrInfoArray);
                    dynamicObject.set("addr", addrWithProvince);
                }
            }
            dynamicObject.set("name", acnt.getAccName());
            dynamicObject.set("group", bankInfo);
            dynamicObject.set("currency", currencyInfo);
            dynamicObject.set("bank_login", pk);
            dynamicObject.set("bank_address", acnt.getBankAddress());
            dynamicObject.set("bank_login_id", acnt.getBankLoginId());
            dynamicObject.set("bank_name", acnt.getBankName());
            dynamicObject.set("bank_short_name", acnt.getBankShortName());
            dynamicObject.set("bank_version_id", acnt.getBankVersionId());
            dynamicObject.set("country", acnt.getCountry());
            dynamicObject.set("city", acnt.getCity());
            dynamicObject.set("province", acnt.getProvince());
            dynamicObject.set("iso_currency", acnt.getCurrency());
            dynamicObject.set("has_receipt", acnt.getHasReceipt() ? "1" : "0");
            if (acnt.getHasNote() == null) {
                dynamicObject.set("has_note", "0");
            } else {
                dynamicObject.set("has_note", acnt.getHasNote() ? "1" : "0");
            }
            dynamicObject.set("enable", 1);
            dynamicObject.set("branch_no", acnt.getBranchNo());
            dynamicObject.set("branch_name", acnt.getBranchName());
            dynamicObject.set("custom_id", acnt.getCustomID());
            dynamicObject.set("cnapname", acnt.getCnapname());
            String accType = acnt.getAccType();
            if (StringUtils.isEmpty(accType) || "1".equalsIgnoreCase(accType)) {
                accType ="normal";
            }
            //银行账户额外保存属性
            boolean receipt = acnt.getHasReceipt();
            String cnaps = acnt.getCnaps();
            String accNo = acnt.getAccNo();
            Boolean hasNote = acnt.getHasNote();
            // Only these six attribute keys are refreshed; area code and SWIFT code keep their
            // stored values. The values go in as they are, so receipt and note stay Boolean rather
            // than the strings save writes. The e-CNY values are set whether or not the account
            // has e-CNY.
            Map<String, Object> params = new HashMap<>(16);
            params.put("bank_accType", accType);
            params.put("bank_isReceipt", receipt);
            params.put("bank_cnap", cnaps);
            params.put("bank_ecny_type", acnt.getAccEcnyType());
            params.put("bank_ecny_level", acnt.getAccEcnyLevel());
            params.put("bank_isNote", hasNote);
            // Keys with no existing attribute row for this account are skipped, so update never
            // adds attribute rows.
            List<DynamicObject> dynamicObjectList = getDynamicObjList(params, accNo);
            TXHandle h = TX.required();
            try {
                // Both updates share one transaction. The second may receive an empty array when
                // no attribute rows exist.
                SaveServiceHelper.update(new DynamicObject[] {dynamicObject});
                SaveServiceHelper.update(dynamicObjectList.toArray(new DynamicObject[dynamicObjectList.size()]));
            } catch (Exception ex) {
                h.markRollback();
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数据库保存异常。", "BankAcntService_7", "ebg-aqap-common"), ex);
            } finally {
                h.close();
            }
            //前置机为空时补充赋值
            filter = QFilter.of("number=? and custom_id=?", acnt.getAccNo(), acnt.getCustomID());
            DynamicObject dynamicObject1 = BusinessDataServiceHelper.loadSingle(BANKACNT_ENTITY, selectProperties, filter.toArray());
            if (dynamicObject1.getDynamicObject("bank_login") == null) {
                dynamicObject1.set("bank_login", pk);
                SaveServiceHelper.update(new DynamicObject[] {dynamicObject1});
            }
        }
    }

    /**
     * Fails with a service exception whose message combines the lookup description and the value
     * that was not found.
     */
    private void checkNull(String tip, DynamicObject obj, String info) {
        if (obj == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s,[%2$s]不存在。", "BankAcntService_11", "ebg-aqap-common"), tip, info));
        }
    }

    /**
     * Treats an empty result array the same as null, so callers can safely read index 0
     * afterwards.
     */
    private void checkArrayNull(String tip, DynamicObject[] obj, String info) {
        if (obj == null || obj.length == 0) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s,[%2$s]不存在。", "BankAcntService_11", "ebg-aqap-common"), tip, info));
        }
    }

    // 苍穹处理行政区划时要将市去掉
    private String dealAcntCity(String city) {
        // Only a suffix after the first character counts, so the index must be greater than 0.
        // Everything from the first match on is dropped: "苏州市吴中区" becomes "苏州". A string without
        // the suffix, or starting with it, is returned unchanged.
        int index = city.indexOf(ResManager.loadKDString("市", "BankAcntService_9", "ebg-aqap-common"));
        if (index > 0) {
            return city.substring(0, index);
        }
        return city;
    }

    // 解决重名问题,需要区分省
    private String dealAcntProvince(String city) {
        // Same trimming for the province suffix, so "浙江省" becomes "浙江" and then matches division
        // full names written with or without the suffix.
        int index = city.indexOf(ResManager.loadKDString("省", "BankAcntService_12", "ebg-aqap-common"));
        if (index > 0) {
            return city.substring(0, index);
        }
        return city;
    }

    /**
     * Order follows HashMap iteration, which is unspecified. The update does not depend on that
     * order.
     */
    private List<DynamicObject> getDynamicObjList(Map<String, Object> params, String accNo) {
        List<DynamicObject> dynamicObjectList = new ArrayList<>(1);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            DynamicObject dynamicObject = getObjectEntity(entry.getKey(), entry.getValue(), accNo);
            if (dynamicObject != null) {
                dynamicObjectList.add(dynamicObject);
            }
        }
        return dynamicObjectList;
    }

    private DynamicObject getObjectEntity(String key, Object value, String accNo) {
        QFilter filter = QFilter.of("attr_key=? and object_id=? and object_name=?", key, accNo, "BANK_BUSINESS");
        // Loads only attr_value, the single field changed here. Returns null when the attribute
        // row does not exist for this account.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_KEY_OBJECT_PROPERTIES, "attr_value", filter.toArray());
        if (dynamicObject != null) {
            dynamicObject.set("attr_value", value);
        }
        return dynamicObject;
    }

    /**
     * 判断银行的某个币种是否支持
     */
    public boolean currencySupportedByBankVersionID(String isoCurrency, String bankVersionId, String customerNo) {
        BankCurrencyRepository bankCurrencyRepository = BankCurrencyRepository.getInstance();
        BankCurrencyKey key = new BankCurrencyKey();
        // 先使用admin判断是否支持
        key.setBankVersionId(bankVersionId);
        key.setCustomID("admin");
        key.setIsoCode(isoCurrency);
        if(!bankCurrencyRepository.existsById(key)){
            // The same key object is reused; only the custom id changes between the two lookups.
            key.setCustomID(customerNo);
            return bankCurrencyRepository.existsById(key);
        }
        return true;
    }

    /**
     * With no province, or when no division's full name contains the trimmed province, the first
     * division's masterid is returned. Otherwise the first full-name match wins.
     */
    private String getAddrWithProvince(String province, DynamicObject[] addrInfoArray) {
        if (StringUtils.isEmpty(province)) {
            return addrInfoArray[0].getString("masterid");
        }
        for (int i = 0; i < addrInfoArray.length; i++) {
            String fullName = addrInfoArray[i].getString("fullname");
            if (StringUtils.isNotEmpty(fullName) && fullName.contains(dealAcntProvince(province))) {
                return addrInfoArray[i].getString("masterid");
            }
        }
        return addrInfoArray[0].getString("masterid");
    }


    /**
     * The account's country name is mapped to the bd_country simplespell value. The result is true
     * only when that value is non-empty and not "CHN", ignoring case. An unknown account, an
     * unmatched country or an empty value gives false.
     */
    public boolean isForeignAccNo(String accNo) {
        BankAcntService bankAcntService =
                SpringContextUtil.getBean(BankAcntService.class);
        BankAcnt bankAcnt = bankAcntService.selectByAccNo(accNo);
        if (bankAcnt == null) {
            return false;
        } else {
            String country = "";
            QFilter filter = QFilter.of("name=?", bankAcnt.getCountry());
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("bd_country", "simplespell", filter.toArray());
            if (dynamicObject != null) {
                country = dynamicObject.getString("simplespell");
            }
            if (StringUtils.isNotEmpty(country)) {
                if (!"CHN".equalsIgnoreCase(country)) {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }
}
