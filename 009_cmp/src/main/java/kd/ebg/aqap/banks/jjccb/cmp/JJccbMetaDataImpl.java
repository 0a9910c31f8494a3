/*
 * Describes the JJCCB bank version to the framework: transport, timeout and charset settings,
 * display names and version id, one front-proxy login setting, the service classes to register,
 * the property set, and the rules for identifying detail records and mapping their fields. Each
 * method overrides a hook from FBEMetaDataTemplate or BankMetaDataCollector and returns either a
 * fixed value or a freshly built collection on each call. No state is kept between calls beyond
 * what the setters store in the template.
 */
package kd.ebg.aqap.banks.jjccb.cmp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jjccb.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.jjccb.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.jjccb.cmp.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary.PaymentImpl;
import kd.ebg.aqap.banks.jjccb.cmp.services.payment.salary.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class JJccbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

	@Override
	public void baseConfigInit() {
		// Uses TCP with a timeout of 3 and GBK text encoding; the unit of the timeout is whatever
		// the template's setter defines.
		this.setExchangeProtocol("TCP");
		setTimeOut(3);
		setCharSet("GBK");
	}

	@Override
	public void metaDataInit() {
		// The same localized resource key, JJccbMetaDataImpl_0, supplies both the bank name and
		// the description.
		setBankName(ResManager.loadKDString("九江银行","JJccbMetaDataImpl_0", "ebg-aqap-banks-jjccb-cmp",new Object[0]));
		// The same version id that BankBusinessConfig.getBankVersionID returns.
		setBankVersionID("JJCCB_CMP");
		setBankShortName("JJCCB");
		setBankVersionName(ResManager.loadKDString("九江银行推广版","JJccbMetaDataImpl_1", "ebg-aqap-banks-jjccb-cmp",new Object[0]));
		setDescription(ResManager.loadKDString("九江银行","JJccbMetaDataImpl_0", "ebg-aqap-banks-jjccb-cmp",new Object[0]));
		setKeyNames(Lists.newArrayList());
		
	}

	@Override
	public List<BankLoginConfig> getFrontProxyConfig() {
		// A single entry, frontProxy_Port, with a default of 2357, limited to integers no larger
		// than 65535, the highest TCP port number.
		return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
						new MultiLangEnumBridge("金蝶代理服务端口号","JJccbMetaDataImpl_2","ebg-aqap-banks-jjccb-cmp"), new MultiLangEnumBridge("批量付款和交易明细业务所需。","JJccbMetaDataImpl_3","ebg-aqap-banks-jjccb-cmp"), "2357", false, true)
								.set2Integer()
								.set2MaxValueNum(65535));
	}

	/**
	 *业务操作类托管　
	 */
	@Override
	public List<Class<? extends IBankService>> getBizImplClasses() {
		// Two classes named PaymentImpl and two named QueryPayImpl are registered. The imported
		// ones come from the payment.salary package and the fully qualified ones from the payment
		// package, because their simple names would otherwise clash.
		return Lists.newArrayList(BalanceImpl.class, DetailImpl.class, PaymentImpl.class, QueryPayImpl.class,kd.ebg.aqap.banks.jjccb.cmp.services.payment.PaymentImpl.class,
				kd.ebg.aqap.banks.jjccb.cmp.services.payment.QueryPayImpl.class,PretreatmentImpl.class);
	}

	@Override
	public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
		// Returns an empty list, as getDetailSeqIDClasses also does, so no sequence-id creators
		// are registered for this bank.
		return Lists.newArrayList();
	}

	@Override
	public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
		return Lists.newArrayList();
	}

	@Override
	public BankPropertyConfig getPropertyConfig() {
		return new BankBusinessConfig();
	}

	@Override
	public Map<String, String> getDetailUniqueRule() {
		// The LinkedHashMap keeps the five keys in insertion order (accNo, tr_acdt,
		// host_serial_no, crdr_flag, amt), and each one is compared as a string.
		Map<String, String> result = new LinkedHashMap<String, String>(16);
		result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
		result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
		result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType());
		result.put("crdr_flag", DetailUniqueTypeEnum.STRING.getType());
		result.put("amt", DetailUniqueTypeEnum.STRING.getType());
		return result;
	}

	@Override
	public Map<String, Map<String, String>> getDetailNoRule() {
		Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
		// Maps the names on the left to the bank's detail field names on the right under a single
		// "default" rule. For example, Amount resolves to amt and serialNo to host_serial_no,
		// while accNo, oppAccNo and transDate keep their own names.
		Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
		ruleMap.put("accNo", "accNo");
		ruleMap.put("oppAccNo", "oppAccNo");
		ruleMap.put("transDate", "transDate");
		ruleMap.put("Amount", "amt");
		ruleMap.put("cdFlag", "crdr_flag");
		ruleMap.put("serialNo", "host_serial_no");
		result.put("default", ruleMap);
		return result;
	}

	/**
	 * @return true-明细多币种，false-明细单币种
	 */
	@Override
	public boolean isDetailSupportMultiCurrency() {
		return true;
	}

}
