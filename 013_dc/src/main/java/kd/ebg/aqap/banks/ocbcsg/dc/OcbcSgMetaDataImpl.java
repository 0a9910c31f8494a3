/*
 * Describes this bank version to the platform through the SFTP metadata template's hooks. It sets
 * the SFTP charset and names, and declares extra login fields: a payment file name prefix and a
 * PGP on/off choice. It adds PGP key and password fields and lists the service implementations. It
 * also names the sequence-ID creator, the property config and the handlers for MT940, MT942 and
 * payment acknowledgements. Every method here only builds and returns values; none keeps state
 * between calls apart from what the setters pass to the template.
 */
package kd.ebg.aqap.banks.ocbcsg.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbcsg.dc.services.BankSeqIdCreator;
import kd.ebg.aqap.banks.ocbcsg.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.ocbcsg.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.ocbcsg.dc.services.handler.OCBCSG_DC_MT940_Handler;
import kd.ebg.aqap.banks.ocbcsg.dc.services.handler.OCBCSG_DC_MT942_Handler;
import kd.ebg.aqap.banks.ocbcsg.dc.services.handler.OCBCSG_DC_PAY_ACK_Handler;
import kd.ebg.aqap.banks.ocbcsg.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.banks.ocbcsg.dc.services.payment.giro.PayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class OcbcSgMetaDataImpl extends SFTPMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key under which the payment file prefix login field is declared in getBankLoginExtraConfig.
     */
    public static String pay_file_name = "pay_file_name";

    @Override
    public void baseConfigInit() {
        // 华侨新加坡SFTP默认编码
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("华侨银行", "OcbcSgMetaDataImpl_0", "ebg-aqap-banks-ocbcsg-dc"));
        // The version ID is a fixed code, while the display texts come from localized resources;
        // the version name and description reuse the same resource key, so they always show the
        // same text.
        setBankVersionID("OCBCSG_DC");
        setBankShortName("OCBCSG");
        setBankVersionName(ResManager.loadKDString("华侨银行（新加坡）直联版", "OcbcSgMetaDataImpl_1", "ebg-aqap-banks-ocbcsg-dc"));
        setDescription(ResManager.loadKDString("华侨银行（新加坡）直联版", "OcbcSgMetaDataImpl_1", "ebg-aqap-banks-ocbcsg-dc"));

        // An empty list is set, so this version declares no key names.
        setKeyNames(Lists.newArrayList());

    }


    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // Declares two fields: a free-text file name prefix defaulting to empty, and a PGP choice
        // whose labels No and Yes map in order to the values "false" and "true", with "true" as
        // the default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(pay_file_name
                        , new MultiLangEnumBridge("付款文件的前缀", "OcbcSgMetaDataImpl_23", "ebg-aqap-banks-ocbcsg-dc")
                        , new MultiLangEnumBridge("付款文件名的前缀，由银行提供。", "OcbcSgMetaDataImpl_24", "ebg-aqap-banks-ocbcsg-dc")
                        , "", false, false), // 付款文件名的特殊前缀
                BankLoginConfigUtil.getMlBankLoginConfig("is_need_pgp"
                        , new MultiLangEnumBridge("文件是否需要进行PGP加解密", "OcbcSgMetaDataImpl_14", "ebg-aqap-banks-ocbcsg-dc")
                        , new MultiLangEnumBridge("文件是否需要进行PGP加解密", "OcbcSgMetaDataImpl_14", "ebg-aqap-banks-ocbcsg-dc")
                        , Lists.newArrayList(new MultiLangEnumBridge("否", "OcbcSgMetaDataImpl_15", "ebg-aqap-banks-ocbcsg-dc")
                                , new MultiLangEnumBridge("是", "OcbcSgMetaDataImpl_16", "ebg-aqap-banks-ocbcsg-dc"))
                        , Lists.newArrayList(Boolean.toString(false), Boolean.toString(true)), Boolean.toString(true), false, false, false)//是否需要PGP加解密


        );
    }

    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // The bank public key and the customer private key are upload fields, and the private key
        // password is a password field; each field gets its description afterwards through
        // setDesc.
        BankLoginConfig pgpPubKey = BankLoginConfigUtil.getMlBankLoginConfig(
                "bank_pgp_public_key"
                , new MultiLangEnumBridge("银行PGP公钥", "OcbcSgMetaDataImpl_17", "ebg-aqap-banks-ocbcsg-dc")
                , "", false, true, "upload");
        pgpPubKey.setDesc(new MultiLangEnumBridge("华侨银行PGP公钥，需要使用pgp时上传，由银行提供。", "OcbcSgMetaDataImpl_18", "ebg-aqap-banks-ocbcsg-dc"));

        BankLoginConfig pgpPriKey = BankLoginConfigUtil.getMlBankLoginConfig(
                "custom_pgp_private_key"
                , new MultiLangEnumBridge("客户PGP私钥", "OcbcSgMetaDataImpl_19", "ebg-aqap-banks-ocbcsg-dc")
                , "", false, true, "upload");
        pgpPriKey.setDesc(new MultiLangEnumBridge("客户PGP私钥，需要使用PGP时上传", "OcbcSgMetaDataImpl_20", "ebg-aqap-banks-ocbcsg-dc"));

        BankLoginConfig pgpPriKeyPd = BankLoginConfigUtil.getMlBankLoginConfig(
                "custom_pgp_private_key_ciper"
                , new MultiLangEnumBridge("客户PGP私钥密码", "OcbcSgMetaDataImpl_21", "ebg-aqap-banks-ocbcsg-dc")
                , "", false, true, "password");
        pgpPriKeyPd.setDesc(new MultiLangEnumBridge("客户PGP私钥密码，需要使用PGP时配置。", "OcbcSgMetaDataImpl_22", "ebg-aqap-banks-ocbcsg-dc"));
        return Lists.newArrayList(pgpPubKey, pgpPriKey, pgpPriKeyPd);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Four payment implementations share the simple name PayImpl, so only the giro one is
        // imported and the TT, IFT and MEPS ones are written fully qualified.
        return Lists.newArrayList(
                BalanceImpl.class
                , DetailImpl.class
                , PayImpl.class
                , kd.ebg.aqap.banks.ocbcsg.dc.services.payment.tt.PayImpl.class
                , kd.ebg.aqap.banks.ocbcsg.dc.services.payment.ift.PayImpl.class
                , kd.ebg.aqap.banks.ocbcsg.dc.services.payment.meps.PayImpl.class
                , QueryPayImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // The same class is registered for both batch and detail sequence IDs, so both kinds of ID
        // come from one generator.
        return Lists.newArrayList(BankSeqIdCreator.class);
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(BankSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call, but its timeout item is static, so every
        // instance reads the same setting.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }

    /**
     * 海外MT940版本，向平台注册处理类
     */
    @Override
    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        // Three handlers are registered: two for statement formats and one for payment
        // acknowledgements.
        return Lists.newArrayList(OCBCSG_DC_MT940_Handler.class, OCBCSG_DC_MT942_Handler.class,
                OCBCSG_DC_PAY_ACK_Handler.class);
    }

    @Override
    public boolean isNeedDeleteSftpFile() {
        return true;
    }
}
