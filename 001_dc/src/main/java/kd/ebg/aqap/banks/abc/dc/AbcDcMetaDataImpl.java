/*
 * Supplies the connector metadata for the ABC_DC bank channel by overriding hooks of
 * FBEMetaDataTemplate. It sets the transport defaults and the bank identity strings. It then
 * builds the configuration fields that users fill in for the front machine, the front proxy, extra
 * login options, bank-specific login values and SFTP attachment transfer. It registers the service
 * implementation classes and the sequence ID creators, and it defines the rules for numbering
 * transaction details and for deciding when two details are the same. The public string constants
 * are configuration keys, and several of them are used as field keys in the lists built below.
 */
package kd.ebg.aqap.banks.abc.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_BankBatchSeqIdCreator;
import kd.ebg.aqap.banks.abc.dc.service.balance.AggregateHisBalanceImpl;
import kd.ebg.aqap.banks.abc.dc.service.balance.AggregateTodayBalanceImpl;
import kd.ebg.aqap.banks.abc.dc.service.balance.DepositBalanceImpl;
import kd.ebg.aqap.banks.abc.dc.service.balance.FixedBalanceImpl;
import kd.ebg.aqap.banks.abc.dc.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.abc.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.QueryCurAndFixedImpl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2fixed.CurAndFixedImpl;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur.CreateNottiImpl;
import kd.ebg.aqap.banks.abc.dc.service.detail.CQRA18DetailImpl;
import kd.ebg.aqap.banks.abc.dc.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.abc.dc.service.financing.bug.BuyFinacingImpl;
import kd.ebg.aqap.banks.abc.dc.service.financing.bug.QueryBuyImpl;
import kd.ebg.aqap.banks.abc.dc.service.financing.query.QueryFinancingDetailImpl;
import kd.ebg.aqap.banks.abc.dc.service.financing.redeem.QueryRedeemImpl;
import kd.ebg.aqap.banks.abc.dc.service.financing.redeem.RedeemFinancingImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.agent.AgentPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.agent.AgentQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner.InnerQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.outer.PaymentImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.outer.QueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.transfer.TransferPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.transfer.TransferQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.group.GroupPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.group.GroupQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.income.IncomeQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.oversea.AttachmentUploadImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.oversea.GFRB10PayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.oversea.GFRB13PayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.oversea.GQLT16QueryPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ShBatchPayImpl;
import kd.ebg.aqap.banks.abc.dc.service.payment.shpaybatch.ShBatchQueryPayImpl;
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

public class AbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * CorpNo and OpNo are the keys of the first two fields built in getBankLoginBanksConfig, each
     * with an empty default value.
     */
    public static final String CorpNo="CorpNo";
    public static final String OpNo="OpNo";
    public static final String ftpUsed = "ftpUsed";
    public static final String ftpPort = "ftpPort";
    public static final String ftpUserName = "ftpUserName";
    public static final String dataDir = "dataDir";
    /**
     * Key of the front-config field that getBankFrontConfig appends, an integer whose default is
     * "500"; its label gives the unit as milliseconds.
     */
    public static final String waiting4Data = "waiting4Data";
    /**
     * Key of the yes/no login option in getBankLoginExtraConfig; its stored values are the strings
     * "true" and "false", never booleans.
     */
    public static final String oppAccNo17LengthInDetail = "oppAccNo17LengthInDetail";
    /**
     * getBankLoginBanksConfig writes the literal "testServerDate" instead of this constant, so the
     * two strings must stay identical or the field key and this constant will name different
     * entries.
     */
    public static final String testServerDate = "testServerDate";
    public static final String abcPushMode = "abcPushMode";
    public static final String pushWay = "pushWay";

    @Override
    public void baseConfigInit() {
        // Transport defaults for every request of this channel: TCP exchange, a timeout value of 3
        // in the template's unit, and GBK as the character set for message text.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The name and the description (set below) both load resource key AbcDcMetaDataImpl_0, so
        // they always resolve to the same localized text.
        setBankName(ResManager.loadKDString("中国农业银行","AbcDcMetaDataImpl_0","ebg-aqap-banks-abc-dc",new Object[0]));
        // "ABC_DC" is the version ID of this connector, while "ABC" is the shorter bank code set
        // next.
        setBankVersionID("ABC_DC");
        setBankShortName("ABC");
        setBankVersionName(ResManager.loadKDString("中国农业银行公网版","AbcDcMetaDataImpl_1","ebg-aqap-banks-abc-dc",new Object[0]));
        setDescription(ResManager.loadKDString("中国农业银行","AbcDcMetaDataImpl_0","ebg-aqap-banks-abc-dc",new Object[0]));
    
        // Registers an empty, mutable list of key names, so this channel declares none.
        setKeyNames(Lists.newArrayList());
    }

    //如果需要采用ftp或非应用类的交互方式,那么可以复写
    @Override
    public java.util.List<kd.ebg.egf.common.model.bank.login.BankLoginConfig> getBankFrontConfig()
    {
        // Starts from the template's front-machine fields and appends one more, so the list
        // returned by super must accept additions.
        java.util.List<kd.ebg.egf.common.model.bank.login.BankLoginConfig> list = super.getBankFrontConfig();
        // The appended field tells how long to wait between attempts while a file stream is read,
        // for cases where the bank or its front machine creates the file at an unpredictable time;
        // it is optional and must be an integer, with "500" used as the default.
        list.add(
                BankLoginConfigUtil.getMlBankLoginConfig(AbcDcMetaDataImpl.waiting4Data
                        ,new MultiLangEnumBridge("获取文件流读取过程中等待时间间隔（单位：毫秒）。","AbcDcMetaDataImpl_52","ebg-aqap-banks-abc-dc")
                        ,new MultiLangEnumBridge("银企等待银行或银行前置机生成文件响应的时间间隔，用于文件生成时间不固定时保障银企可以正确时间获取文件信息。","AbcDcMetaDataImpl_53","ebg-aqap-banks-abc-dc")
                        ,"500")
                        .set2Nullable().set2Integer()
        );
        return list;
    }
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {

        // Replaces the proxy settings with two fields: the proxy port, an integer that defaults to
        // "2302" and is capped at 65535, the highest TCP port; and the proxy protocol, fixed at
        // "HTTP" and marked read-only and hidden so users can neither see nor change it.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port"
                        ,new MultiLangEnumBridge("金蝶代理服务端口号。","AbcDcMetaDataImpl_2","ebg-aqap-banks-abc-dc")
                        ,new MultiLangEnumBridge("代理程序的服务端口，批量付款和交易明细业务所需,由金蝶方提供部署程序，需要与银行前置机软件部署在一台服务器上","AbcDcMetaDataImpl_3","ebg-aqap-banks-abc-dc")
                        ,"2302",false,true)
                .set2Integer()
                .set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol"
                        ,new MultiLangEnumBridge("金蝶代理服务器通讯协议","AbcDcMetaDataImpl_4","ebg-aqap-banks-abc-dc")
                        ,"HTTP"
                        )
                        .set2ReadOnly().setHidden(true)


        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // A single extra login option, shown as a yes/no choice. The two labels map by position
        // onto the values "true" and "false", and the default is "false". Per its description,
        // "true" shows the counterparty account as 17 digits when that account belongs to this
        // bank, and "false" leaves the account number unprocessed.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(oppAccNo17LengthInDetail,new MultiLangEnumBridge("明细对方账号是否显示为17位","AbcDcMetaDataImpl_5","ebg-aqap-banks-abc-dc")
                        ,new MultiLangEnumBridge("交易明细中对方帐号属于农行时，选择否则不对付款账号加工处理；选择是则付款账号显示为17位。","AbcDcMetaDataImpl_6","ebg-aqap-banks-abc-dc")
                        ,Lists.newArrayList(new MultiLangEnumBridge("是","AbcDcMetaDataImpl_12","ebg-aqap-banks-abc-dc")
                                ,new MultiLangEnumBridge("否","AbcDcMetaDataImpl_13","ebg-aqap-banks-abc-dc")
                        )
                        , Lists.newArrayList("true","false")
                        ,"false",false,false,false
                )
        );
    }

    /**
     * Bank-specific login values: corporate organization number, operator number, and an optional
     * test-server date checked by set2Date8. Per its label, the date is only for a test system
     * whose date differs from the current system date, uses the pattern yyyy-MM-dd, and is left
     * empty in production.
     */
    public List<BankLoginConfig> getBankLoginBanksConfig() {

        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CorpNo,new MultiLangEnumBridge("企业机构编号","AbcDcMetaDataImpl_8","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("企业机构编号","AbcDcMetaDataImpl_8","ebg-aqap-banks-abc-dc"),"",false,false)
                , BankLoginConfigUtil.getMlBankLoginConfig(OpNo,new MultiLangEnumBridge("操作员编号","AbcDcMetaDataImpl_9","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("操作员编号","AbcDcMetaDataImpl_9","ebg-aqap-banks-abc-dc"),"",false,false)

                , BankLoginConfigUtil.getMlBankLoginConfig("testServerDate",new MultiLangEnumBridge("银行测试系统日期","AbcDcMetaDataImpl_10","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("测试服务器日期非当前系统日期时设置，票据测试需要，格式为yyyy-MM-dd，正式环境留空。","AbcDcMetaDataImpl_11","ebg-aqap-banks-abc-dc"),"",false,true).set2Date8()
        );
    }

    /**
     * 如果有一格外需要文件交互的功能,则需要配置此处
     */
    public List<BankLoginConfig> getAttachmentSFTPConfig() {
        // SFTP fields for file upload and download. The IP, port and charset defaults come from
        // the template's host, port and charset fields. The port is an integer capped at 65535,
        // and both paths default to "/". The password field passes an extra flag compared with the
        // user field.
        List<BankLoginConfig> sftpConfigs = Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_ip",new MultiLangEnumBridge("SFTP服务器IP地址","AbcDcMetaDataImpl_20","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("SFTP服务器IP地址，一般部署到银行前置机服务器，用于上传下载文件","AbcDcMetaDataImpl_21","ebg-aqap-banks-abc-dc"),host,false,true)
                , BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_port", new MultiLangEnumBridge("SFTP端口号","AbcDcMetaDataImpl_22","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("开放银企访问的SFTP端口号，请确保银企可访问","AbcDcMetaDataImpl_23","ebg-aqap-banks-abc-dc"),port,false,true).set2Integer().set2MaxValueNum(65535)
                , BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_charset",new MultiLangEnumBridge("字符集","AbcDcMetaDataImpl_24","ebg-aqap-banks-abc-dc"),charset,true,true)
                , BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_path", new MultiLangEnumBridge("SFTP文件上传路径","AbcDcMetaDataImpl_25","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("文件上传的路径","AbcDcMetaDataImpl_26","ebg-aqap-banks-abc-dc"),"/",false,true)
                , BankLoginConfigUtil.getMlBankLoginConfig("download_sftp_path", new MultiLangEnumBridge("SFTP文件下载路径","AbcDcMetaDataImpl_27","ebg-aqap-banks-abc-dc"),new MultiLangEnumBridge("文件下载的路径","AbcDcMetaDataImpl_28","ebg-aqap-banks-abc-dc"),"/",false,true)
                , BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_user", new MultiLangEnumBridge("登录SFTP服务器使用的用户名","AbcDcMetaDataImpl_29","ebg-aqap-banks-abc-dc"),"",false,true)
                , BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_cipher", new MultiLangEnumBridge("登录SFTP服务器使用的密码","AbcDcMetaDataImpl_30","ebg-aqap-banks-abc-dc"),"",false,true, true)
        );
        // The certificate-path field is built apart from the rest because it takes an "upload"
        // argument and needs its description set afterwards.
        BankLoginConfig mlBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_cert_path", new MultiLangEnumBridge("SFTP本机证书文件","AbcDcMetaDataImpl_31","ebg-aqap-banks-abc-dc"),"",false,true, "upload");
        // The description tells users that a password or a certificate file is enough, so only one
        // of the two needs a value.
        mlBankLoginConfig.setDesc(new MultiLangEnumBridge("密码和证书文件选择一种即可","AbcDcMetaDataImpl_32","ebg-aqap-banks-abc-dc"));
        // The certificate field is appended last, after the password field.
        sftpConfigs.add(
                mlBankLoginConfig

        );
        return sftpConfigs;
    }
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {

        // Every service this channel exposes, as classes for the framework to instantiate. Several
        // simple names exist in more than one package (the CurAndFixedImpl variants for each
        // deposit conversion, and the PaymentImpl/QueryPayImpl pair in batch.other), so those are
        // written fully qualified to pick the right one. Payment classes are listed next to their
        // matching query classes.
        return Lists.newArrayList(
                TodayBalanceImpl.class
                ,HisBalanceImpl.class
                , FixedBalanceImpl.class
                , TodayDetailImpl.class
                , AllocationPayImpl.class
                , AllocationQueryPayImpl.class
                , InnerPayImpl.class
                , InnerQueryPayImpl.class
                , SalaryPayImpl.class
                , SalaryQueryPayImpl.class
                , TransferPayImpl.class
                , TransferQueryPayImpl.class
                , CompanyPayImpl.class
                , CompanyQueryPayImpl.class
                , GroupPayImpl.class
                , GroupQueryPayImpl.class
                , IncomePayImpl.class
                , IncomeQueryPayImpl.class
                , IndividualPayImpl.class
                , IndividualQueryPayImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.payment.batch.salary.SalaryPayImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.payment.individual.salary.SalaryQueryPayImpl.class
                , ShBatchPayImpl.class
                , ShBatchQueryPayImpl.class
                , PretreatmentImpl.class
                , HisBalanceImpl.class
                , CurAndFixedImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2notice.CurAndFixedImpl.class
                , CreateNottiImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur.CurAndFixedImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.curandfixed.fixed2cur.CurAndFixedImpl.class
                , CurAndFixedAdapter.class
                , QueryCurAndFixedImpl.class
                , AggregateHisBalanceImpl.class
                , AggregateTodayBalanceImpl.class
                , AgentPayImpl.class
                , AgentQueryPayImpl.class
                , QueryFinancingDetailImpl.class
                , BuyFinacingImpl.class
                , QueryBuyImpl.class
                , QueryRedeemImpl.class
                , RedeemFinancingImpl.class
                , PaymentImpl.class
                , QueryPayImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.payment.batch.other.PaymentImpl.class
                , kd.ebg.aqap.banks.abc.dc.service.payment.batch.other.QueryPayImpl.class
                , CQRA18DetailImpl.class
                , DepositBalanceImpl.class
                , GFRB10PayImpl.class
                , GFRB13PayImpl.class
                , GQLT16QueryPayImpl.class
                , AttachmentUploadImpl.class
        );
    }
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns an empty list of size 16, so no batch sequence ID creator is registered for this
        // channel.
        return Lists.newArrayListWithCapacity(16);
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // ABC_DC_BankBatchSeqIdCreator is registered here as the detail sequence ID creator; the
        // generic bound means it must implement IBankDetailSeqIDCreator for this to compile.
        return Lists.newArrayList(
                ABC_DC_BankBatchSeqIdCreator.class
        );
    }

    public BankPropertyConfig getPropertyConfig() {
        // BankBusinessConfig is not imported, so it resolves to this package; a new instance is
        // returned on each call.
        return new BankBusinessConfig();
    }

    public boolean isDetailSupportMultiCurrency() {
        // Declares that transaction detail queries may return several currencies for one account.
        return true;
    }


    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Builds a single rule named "default" that maps detail fields to source names used for
        // detail numbering.
        Map<String, Map<String, String>> result = new HashMap<>(16);

        Map<String, String> ruleMap = new HashMap<>(16);

        // accNo, oppAccNo, transDate, Amount and serialNo each map to a name identical to their
        // own.
        ruleMap.put("accNo", "accNo");

        ruleMap.put("oppAccNo", "oppAccNo");

        ruleMap.put("transDate", "transDate");

        ruleMap.put("Amount", "Amount");

        // cdFlag is the only field whose source name differs from its own, mapping to "e".
        ruleMap.put("cdFlag", "e");

        ruleMap.put("serialNo", "serialNo");

        // Only the "default" key is filled, so no other rule name is defined for this channel.
        result.put("default", ruleMap);

        return result;
    }


    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the key fields stay in the order accNo,
        // transDate, TimeStab, TrJrn. Each is compared as a string. For example, two details with
        // the same account and date but different TrJrn values count as distinct records.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("TimeStab", DetailUniqueTypeEnum.STRING.getType());
        result.put("TrJrn", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
