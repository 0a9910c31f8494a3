/*
 * Describes this bank's Singapore SFTP direct-connect version to the framework. baseConfigInit
 * sets the charset, and metaDataInit sets the bank name, version ID, short name and description.
 * The remaining overrides supply four PGP login settings, the bank service classes, the handlers
 * for files received from the bank, and the property config. All list-returning methods build a
 * new list on each call.
 */
package kd.ebg.aqap.banks.scbsg.h2h;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scbsg.h2h.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.scbsg.h2h.services.detail.DetailImpl;
import kd.ebg.aqap.banks.scbsg.h2h.services.handler.SCBSG_H2H_CAMT052_Handler;
import kd.ebg.aqap.banks.scbsg.h2h.services.handler.SCBSG_H2H_CAMT053_Handler;
import kd.ebg.aqap.banks.scbsg.h2h.services.handler.SCBSG_H2H_PAY_ACK_Handler;
import kd.ebg.aqap.banks.scbsg.h2h.services.payment.ach.PayImpl;
import kd.ebg.aqap.banks.scbsg.h2h.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.SFTPMetaDataTemplate;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class SCBSGMetaDataImpl extends SFTPMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        // Sets the charset held by the SFTP template to UTF-8.
        this.setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("渣打银行","SCBSGMetaDataImpl_0", "ebg-aqap-banks-scbsg-h2h"));
        // The version ID, short name and names set here identify this channel. The localized names
        // come from resource keys, with the Chinese text as the default.
        setBankVersionID("SCBSG_SFTP");
        setBankShortName("SCBSG");
        setBankVersionName(ResManager.loadKDString("渣打银行（新加坡）SFTP直联版","SCBSGMetaDataImpl_1", "ebg-aqap-banks-scbsg-h2h"));
        setDescription(ResManager.loadKDString("渣打银行（新加坡）SFTP直联版","SCBSGMetaDataImpl_1", "ebg-aqap-banks-scbsg-h2h"));
        // Sets an explicitly empty key-name list.
        this.setKeyNames(Lists.newArrayList());
    }


    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // The is_need_pgp switch has two display labels, "no" and "yes". In order, they map to the
        // values "false" and "true", and the default is "true". The three trailing boolean flags
        // are all passed as false.
        BankLoginConfig needPgp = BankLoginConfigUtil.getMlBankLoginConfig("is_need_pgp",new MultiLangEnumBridge(ResManager.loadKDString("文件是否需要进行PGP加解密","SCBSGMetaDataImpl_2",
                "ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_2", "ebg-aqap-banks-scbsg-h2h"),new MultiLangEnumBridge(ResManager.loadKDString("文件是否需要进行PGP加解密","SCBSGMetaDataImpl_2", "ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_2", "ebg-aqap-banks-scbsg-h2h"),
                Lists.newArrayList(new MultiLangEnumBridge(ResManager.loadKDString("否","SCBSGMetaDataImpl_3","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_3","ebg-aqap-banks-scbsg-h2h"),new MultiLangEnumBridge(ResManager.loadKDString("是","SCBSGMetaDataImpl_4","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_4","ebg-aqap-banks-scbsg-h2h")),
                Lists.newArrayList("false", "true"), "true", false, false, false);
        // The bank public key and the customer private key are upload fields with empty defaults.
        // Their descriptions say they are needed only when PGP is used.
        BankLoginConfig pgpPubKey = BankLoginConfigUtil.getMlBankLoginConfig("bank_pgp_public_key",new MultiLangEnumBridge(ResManager.loadKDString("银行PGP公钥","SCBSGMetaDataImpl_5","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_5","ebg-aqap-banks-scbsg-h2h"), "", false, true,"upload");
        pgpPubKey.setDesc(new MultiLangEnumBridge(ResManager.loadKDString("渣打银行PGP公钥，需要使用pgp时上传，由银行提供。","SCBSGMetaDataImpl_6","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_6","ebg-aqap-banks-scbsg-h2h"));
        BankLoginConfig pgpPriKey = BankLoginConfigUtil.getMlBankLoginConfig("custom_pgp_private_key",new MultiLangEnumBridge(ResManager.loadKDString("客户PGP私钥","SCBSGMetaDataImpl_7","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_7","ebg-aqap-banks-scbsg-h2h"), "", false, true,"upload");
        pgpPriKey.setDesc(new MultiLangEnumBridge(ResManager.loadKDString("客户PGP私钥，需要使用PGP时上传","SCBSGMetaDataImpl_8","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_8","ebg-aqap-banks-scbsg-h2h"));
        // The private-key passphrase uses a password-type field, also with an empty default.
        BankLoginConfig pgpPriKeyPd = BankLoginConfigUtil.getMlBankLoginConfig("custom_pgp_private_key_ciper",new MultiLangEnumBridge(ResManager.loadKDString("客户PGP私钥密码","SCBSGMetaDataImpl_9","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_9","ebg-aqap-banks-scbsg-h2h"), "", false, true,"password");
        pgpPriKeyPd.setDesc(new MultiLangEnumBridge(ResManager.loadKDString("客户PGP私钥密码，需要使用PGP时配置。","SCBSGMetaDataImpl_10","ebg-aqap-banks-scbsg-h2h"),"SCBSGMetaDataImpl_10","ebg-aqap-banks-scbsg-h2h"));
        // The returned order is the switch first, then the bank public key, the customer private
        // key and its password.
        return Lists.newArrayList(needPgp, pgpPubKey,pgpPriKey, pgpPriKeyPd);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Two different classes are both named PayImpl. The imported one is the ACH payment
        // service, and the TT one is written with its full package name so both can be listed.
        return Lists.newArrayList(
                BalanceImpl.class
                , DetailImpl.class
                , PayImpl.class //ACH
                , kd.ebg.aqap.banks.scbsg.h2h.services.payment.tt.PayImpl.class //TT
                , QueryPayImpl.class //查询付款
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call. Its three items are static fields, so
        // every instance shares them.
        return new BankBusinessConfig();
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Returning true declares that transaction detail queries support multiple currencies.
        return true;
    }

    @Override
    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        // Registers the handlers named for camt.052 reports, camt.053 statements and payment
        // acknowledgements, which process files received from the bank.
        return Lists.newArrayList(new Class[]{SCBSG_H2H_CAMT052_Handler.class
                , SCBSG_H2H_CAMT053_Handler.class
                , SCBSG_H2H_PAY_ACK_Handler.class
        });
    }

    @Override
    public boolean isNeedDeleteSftpFile() {
        //接收银行端文件完毕之后，是否需要删除银行端文件
        return true;
    }
}
