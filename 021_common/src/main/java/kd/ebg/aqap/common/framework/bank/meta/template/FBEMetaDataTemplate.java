/*
 * Builds the metadata that one bank version exposes for configuration: version info, extended info
 * read from a per-version JSON file, and an ordered list of front-machine login configuration
 * entries. The central path is getBankLoginConfig. It collects entries from a chain of overridable
 * hook methods and tags each entry with a group type. It then sorts only the basic group by the
 * ranks in sortMap and appends the other groups in a fixed order. Most hooks return empty lists,
 * and two groups depend on boolean switches, so a subclass shapes the result by overriding them.
 * Inherited fields such as host, port, protocol, timeout and charset supply the default values.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class FBEMetaDataTemplate extends BaseMetaDataTemplate
{
    /**
     * 前置登陆信息排列顺序配置，未配置的键按 null 对应的顺序排列
     */
    public static final Map<String,Integer> sortMap = new HashMap<>( 8 );

    static
    {
        sortMap.put( "ip" , 1 );
        sortMap.put( "exchangePort" , 2 );
        sortMap.put( "signPort" , 3 );
        sortMap.put( "exchangeUri" , 4 );
        // URI_LOWER_CASE is a compile-time constant, so it can be used here even though it is
        // declared further down; its value "uri" gets rank 5.
        sortMap.put( FBEMetaDataTemplate.URI_LOWER_CASE , 5 );
        sortMap.put( "exchangeProtocol" , 6 );
        sortMap.put( "signProtocol" , 7 );
        sortMap.put( "timeout" , 8 );
        sortMap.put( "charset" , 9 );
        sortMap.put( "leaseNum" , 10 );
        sortMap.put( "receipt_leaseNum" , 11 );
        sortMap.put( "note_leaseNum" , 12 );
        // The null key with rank 999 is the fallback. The comparator in getBankLoginConfig swaps
        // any config id missing from this map for null, so unlisted ids sort after every listed
        // one.
        sortMap.put( null , 999 );
    }


    public static final String URI_LOWER_CASE = "uri";


    /**
     * 获取银行版本 信息
     *
     * @return
     */
    public BankVersionMetaInfo getBankVersionMetaInfo()
    {
        // metaDataInit runs before the inherited fields below are copied into the builder.
        metaDataInit();
        // The concurrency count comes from a JVM system property named after the short bank name.
        // For example, short name "XYZ" reads "XYZ_concurrentCount", and a value of "4" gives 4.
        // An absent, empty or non-numeric value leaves the default of 0, because the parse
        // exception is swallowed.
        String concurrentCountKey = bankShortName + "_concurrentCount";
        int concurrentCount = 0;
        try
        {
            if ( !StringUtils.isEmpty( System.getProperty( concurrentCountKey ) ) )
            {
                concurrentCount = Integer.parseInt( System.getProperty( concurrentCountKey ) );

            }
        }
        catch ( Exception e )
        {
            // 配置值非法时保持默认值 0
        }
        return BankVersionMetaInfo.builder()
                .bankShortName( this.bankShortName )
                .bankName( this.bankName )
                .bankVersionID( this.bankVersionID )
                .bankVersionName( this.bankVersionName )
                .description( this.description )
                .keyNames( this.keyNames )
                .concurrentCount( concurrentCount )
                .build();
    }

    /**
     * 获取银行版本 信息 - 高级参数部分
     *
     * @return
     */
    public List<BankVersionMetaInfo> getBankVersionExtMetaInfos()
    {
        metaDataInit();
        // For example, bankVersionID "XYZ_DC" gives "XYZ_DC_BankInfoExt.json", which the inherited
        // initBankVersionMetaExtInfo turns into the returned list.
        String fileName = this.bankVersionID + "_BankInfoExt.json";
        return initBankVersionMetaExtInfo( fileName );
    }


    public List<BankLoginConfig> getBankLoginConfig()
    {
        // baseConfigInit runs before the hooks, because getBankFrontConfig reads inherited fields
        // such as host and port.
        baseConfigInit();
        List<BankLoginConfig> bankLoginConfig = new ArrayList<>( 1 );
        List<BankLoginConfig> configs = this.getBankFrontConfig();
        // Entries from the front-machine, concurrency and basic-supplement hooks are all tagged
        // BASE_CONFIG; together they form the basic section that gets sorted.
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.BASE_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        configs = this.getConcurrencyConfig();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.BASE_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        configs = this.getBasicConfigSupplement();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.BASE_CONFIG.getName() );
        }
        // This completes the basic section, and the sort that follows orders it by sortMap rank.
        // List.sort is stable, so entries with equal rank, such as several unlisted ids at 999,
        // keep their relative order. Example: ids timeout, custom, ip come out as ip (1), timeout
        // (8), custom (999).
        bankLoginConfig.addAll( configs );

        //对基本配置进行排序
        bankLoginConfig.sort( Comparator.comparingInt(
                loginConfig -> sortMap.get( sortMap.containsKey( loginConfig.getKey().getBankConfigId() ) ? loginConfig.getKey().getBankConfigId() : null )
        ) );
        // Groups appended from here on are not sorted; they follow the basic section in exactly
        // this append order.
        configs = this.getBankLoginBanksConfig();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.BANKS_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        configs = this.getPgpConfigSupplement();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.PGP_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        configs = this.getFrontProxyConfig();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.PROXY_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        configs = this.getBankLoginExtraConfig();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.EXTRA_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        configs = this.getAttachmentSFTPConfig();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.ATTACHMENT_SFTP_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );

        // Exclusive front-machine entries are added only when isSupportExclusiveBankLogin returns
        // true, which it does not by default.
        if ( isSupportExclusiveBankLogin() )
        {
            configs = this.getBankLoginExclusiveConfig();
            for ( BankLoginConfig config : configs )
            {
                config.setType( MetaDataConfigType.EXCLUSIVE_CONFIG.getName() );
            }
            bankLoginConfig.addAll( configs );
        }

        // Receipt achieve-way entries are added only when the inherited showAchieveWay switch is
        // true.
        if ( this.showAchieveWay() )
        {
            configs = this.getBankLoginReceiptAchieveWayConfig();
            for ( BankLoginConfig config : configs )
            {
                config.setType( MetaDataConfigType.RECEIPT_ACHIEVEWAY_CONFIG.getName() );
            }
            bankLoginConfig.addAll( configs );
        }


        // Receipt base entries are always appended last, tagged RECEIPT_CONFIG.
        configs = this.getBankLoginReceiptBaseConfig();
        for ( BankLoginConfig config : configs )
        {
            config.setType( MetaDataConfigType.RECEIPT_CONFIG.getName() );
        }
        bankLoginConfig.addAll( configs );
        return bankLoginConfig;
    }

    /**
     * Default hook for the ATTACHMENT_SFTP_CONFIG group; it contributes no entries unless
     * overridden.
     */
    public List<BankLoginConfig> getAttachmentSFTPConfig()
    {
        return Lists.newArrayList();
    }

    /**
     * 获取银行版本相关接口的实现类
     *
     * @return
     */
    public List<Class<? extends IBankService>> getBizImplClasses()
    {
        // Returns null rather than an empty list, so callers must handle null when a subclass does
        // not override this.
        return null;
    }


    /**
     * 银行登录前置机的配置
     *
     * @return
     */
    public List<BankLoginConfig> getBankFrontConfig()
    {
        // Both keys and values matter here. The port is integer-only with a maximum of 65535, the
        // timeout is stringified and integer-only in minutes, and protocol and charset are
        // upper-cased. The keys ip, exchangePort, exchangeProtocol, timeout and charset have ranks
        // 1, 2, 6, 8 and 9, so any exchangeUri or uri entry added by a supplement hook lands
        // between the port and the protocol.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig( "ip" , getMlIpName() , getMlIpDesc() , this.host , false, false ),
                BankLoginConfigUtil.getMlBankLoginConfig( "exchangePort" , getMlPortName(), getMlPortDesc(), this.port , false, false ).set2Integer().set2MaxValueNum( 65535 ),
                BankLoginConfigUtil.getMlBankLoginConfig( "exchangeProtocol" , getMlExProtocolName() , this.protocol.toUpperCase() , this.isProtocolReadonly, false ),
                BankLoginConfigUtil.getMlBankLoginConfig( "timeout" , new MultiLangEnumBridge( "超时设置(单位：分钟)", "FBEMetaDataTemplate_0", "ebg-aqap-common"), String.valueOf( this.timeout ) , false, false ).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig( "charset" , new MultiLangEnumBridge( "字符集", "FBEMetaDataTemplate_1", "ebg-aqap-common"), this.charset.toUpperCase() , true, false )
        );
    }

    public List<BankLoginConfig> getFrontProxyConfig()
    {
        // Default hook for the PROXY_CONFIG group; it is empty unless overridden.
        return Lists.newArrayList();
    }

    /**
     * 基本配置补充
     *
     * @return
     */
    public List<BankLoginConfig> getBasicConfigSupplement()
    {
        // Entries returned here join the basic section and are sorted with it. A key that is not
        // in sortMap places the entry after all ranked entries.
        return Lists.newArrayList();
    }

    /**
     * PGP补充配置
     *
     * @return
     */
    public List<BankLoginConfig> getPgpConfigSupplement()
    {
        // Default hook for the PGP_CONFIG group; it is empty unless overridden.
        return Lists.newArrayList();
    }

    /**
     * 回单获取方式配置
     *
     * @return
     */
    public List<BankLoginConfig> getBankLoginReceiptAchieveWayConfig()
    {
        // The first entry picks the receipt source, with options bank_login and sftp and a default
        // of bank_login. Per their texts, the SFTP address, port, sub-path, user, password and
        // certificate entries relate to the sftp option, and the front_proxy entries relate to the
        // agent program. Both port entries accept integers up to 65535. The front-proxy IP and
        // port reuse the same text for name and description.
        return Lists.newArrayList(//回单
                BankLoginConfigUtil.getMlBankLoginConfig( "receipt_achieve_way", new MultiLangEnumBridge( "回单获取方式", "FBEMetaDataTemplate_4", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "1.通过前置机代理程序获取，前置机代理程序须部署在银行推送文件所在的服务器上； " +
                                "2.如果银行提供公网sftp服务，可以通过远程sftp获取", "FBEMetaDataTemplate_5", "ebg-aqap-common"), Lists.newArrayList(
                                new MultiLangEnumBridge( "bank_login", "", null ), new MultiLangEnumBridge( "sftp", "", null ) ), "bank_login" ,false, false, false ),
                BankLoginConfigUtil.getMlBankLoginConfig( "bank_ftp_ip", new MultiLangEnumBridge( "银行SFTP服务器IP地址", "FBEMetaDataTemplate_6", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "银行SFTP服务器IP地址。如测试连接失败，在回单程序服务器上安装winscp，再测试连接，具体参考文档。", "FBEMetaDataTemplate_7", "ebg-aqap-common"), "" ,false, true, false ),
                BankLoginConfigUtil.getMlBankLoginConfig( "bank_ftp_port", new MultiLangEnumBridge( "银行SFTP端口号", "FBEMetaDataTemplate_8", "ebg-aqap-common"), "" ,false, true ).set2Integer().set2MaxValueNum( 65535 ),
                BankLoginConfigUtil.getMlBankLoginConfig( "ftp_path", new MultiLangEnumBridge( "银行SFTP文件保存子路径", "FBEMetaDataTemplate_9", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "一般银行使用SFTP传输文件时默认为空即可，如果填入则使用分隔符，例如：/download。", "FBEMetaDataTemplate_10", "ebg-aqap-common"), "" ,false, true ),
                BankLoginConfigUtil.getMlBankLoginConfig( "ftp_user_name", new MultiLangEnumBridge( "登录SFTP服务器使用的用户名。", "FBEMetaDataTemplate_11", "ebg-aqap-common"), "" ,false, true ),
                BankLoginConfigUtil.getMlBankLoginConfig( "ftp_password", new MultiLangEnumBridge( "登录SFTP服务器使用的密码。", "FBEMetaDataTemplate_12", "ebg-aqap-common"), "" ,false, true ),
                BankLoginConfigUtil.getMlBankLoginConfig( "ftp_cert_path", new MultiLangEnumBridge( "SFTP本机证书文件路径。", "FBEMetaDataTemplate_13", "ebg-aqap-common"), "" ,false, true ),

                BankLoginConfigUtil.getMlBankLoginConfig( "front_proxy_ip", new MultiLangEnumBridge( "前置机代理程序IP","FBEMetaDataTemplate_14", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "前置机代理程序IP","FBEMetaDataTemplate_14", "ebg-aqap-common") , "" ,false, true ),
                BankLoginConfigUtil.getMlBankLoginConfig( "front_proxy_port", new MultiLangEnumBridge( "前置机代理程序端口号","FBEMetaDataTemplate_15", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "前置机代理程序端口号","FBEMetaDataTemplate_15", "ebg-aqap-common") , "" ,false, true ).set2Integer().set2MaxValueNum( 65535 ),
                BankLoginConfigUtil.getMlBankLoginConfig( "front_proxy_path", new MultiLangEnumBridge( "文件保存路径", "FBEMetaDataTemplate_16", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "银行把回单文件推送到的目录。", "FBEMetaDataTemplate_17", "ebg-aqap-common") , "" ,false, true )
        );
    }

    public List<BankLoginConfig> getBankLoginExtraConfig()
    {
        // Default hook for the EXTRA_CONFIG group; it is empty unless overridden.
        return Lists.newArrayList();
    }

    public List<BankLoginConfig> getBankLoginReceiptBaseConfig(){
        // Default hook for the RECEIPT_CONFIG group, which is always appended last.
        return Lists.newArrayList();
    }

    /**
     * 专属前置机配置
     * @return
     */
    public List<BankLoginConfig> getBankLoginExclusiveConfig(){
        // "exclusive" shows the choices 否/是, stored as "false"/"true", with a default of "false".
        // "business_type" offers five choices with an empty default. "master_number" is switched
        // to multi-select input through set2InputType.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig( "exclusive", new MultiLangEnumBridge( "设为专属前置机","FBEMetaDataTemplate_25", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "同一银行账号存在多前置机前提下可配置，否则无需配置。启用为专属前置机则不能直接关联银行账号，银行账号需要通过主前置机配置即可。" ,"FBEMetaDataTemplate_26", "ebg-aqap-common"),
                        Lists.newArrayList( new MultiLangEnumBridge("否","FBEMetaDataTemplate_27", "ebg-aqap-common"), new MultiLangEnumBridge("是","FBEMetaDataTemplate_28", "ebg-aqap-common") ) ,
                        Lists.newArrayList( "false", "true"  ), "false" ,false, false, false ),
                BankLoginConfigUtil.getMlBankLoginConfig( "business_type", new MultiLangEnumBridge( "专属前置机业务类型", "FBEMetaDataTemplate_29", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "设置专属前置机业务类型，则当前专属前置机只能处理专属前置机业务类型的业务，比如仅支付专属业务只能通过该前置机处理支付类交易以及查询支付交易结果。", "FBEMetaDataTemplate_20", "ebg-aqap-common"),
                        Lists.newArrayList(
                                new MultiLangEnumBridge("仅支付", "FBEMetaDataTemplate_30", "ebg-aqap-common"),
                                new MultiLangEnumBridge( "仅查询余额", "FBEMetaDataTemplate_31", "ebg-aqap-common"),
                                new MultiLangEnumBridge("仅查询交易明细", "FBEMetaDataTemplate_32", "ebg-aqap-common"),
                                new MultiLangEnumBridge("仅电票", "FBEMetaDataTemplate_33", "ebg-aqap-common"),
                                new MultiLangEnumBridge("仅信用证", "FBEMetaDataTemplate_34", "ebg-aqap-common")
                        )  ,
                        "",
                        false, true, false ),
                BankLoginConfigUtil.getMlBankLoginConfig( "master_number", new MultiLangEnumBridge( "所属主前置机编号", "FBEMetaDataTemplate_21", "ebg-aqap-common"),
                        new MultiLangEnumBridge( "必须存在主前置机前提下方可启用为专属前置机，主前置机为当前银行版本下非专属前置机。", "FBEMetaDataTemplate_22", "ebg-aqap-common"),
                        "" ,false, true, false ).set2InputType(ConfigInputType.MUL_SELECT.getInputType() )
        );
    }

    /**
     * 当前银行是否支持专属前置机配置
     * true时，表示支持，
     * @return
     */
    public boolean isSupportExclusiveBankLogin() {
        // Gate for the exclusive group in getBankLoginConfig; a subclass returns true to include
        // it.
        return false;
    }

    /**
     * 银行列表信息
     *
     * @return
     */
    public List<BankLoginConfig> getBankLoginBanksConfig()
    {
        // Default hook for the BANKS_CONFIG group, which is appended directly after the sorted
        // basic section.
        return Lists.newArrayList();
    }

    /**
     * Bank版本批次流水号生成类
     *
     * @return
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses()
    {
        // Returns an empty list by default, meaning no batch sequence-ID creator classes.
        return Lists.newArrayList();
    }

    /**
     * Bank版本明细流水号生成类
     *
     * @return
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses()
    {
        // Returns an empty list by default, meaning no detail sequence-ID creator classes.
        return Lists.newArrayList();
    }

    /**
     * 属性配置
     *
     * @return
     */
    public BankPropertyConfig getPropertyConfig() {
        // Returns null by default, so callers must handle a missing property config.
        return null;
    }

    /**
     * 是否展现在JDY上
     *
     * @return
     */
    public boolean showInJdy() {
        // Returns false unless a subclass overrides it.
        return false;
    }

}
