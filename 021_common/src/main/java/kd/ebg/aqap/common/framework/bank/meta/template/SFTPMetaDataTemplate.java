package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Base for bank versions that exchange files with the bank over SFTP: the front machine settings
 * are those of the SFTP server, and the protocol is fixed to SFTP. The login also holds the SFTP
 * user, password and the folders files are put into and fetched from.
 */
public abstract class SFTPMetaDataTemplate extends FBEMetaDataTemplate {

    /**
     * Every version built on this base talks SFTP only, so the protocol is fixed and cannot be
     * edited; 22 is the usual SSH/SFTP port and is set as the starting value.
     */
    protected SFTPMetaDataTemplate() {
        this.protocol = "SFTP";
        this.isProtocolReadonly = true;
        this.port = "22";
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // These four settings add to the front machine ones. Only the password entry passes the
        // extra trailing flag. The two folders start as "/upload" and "/download".
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_user", new MultiLangEnumBridge("登录SFTP服务器使用的用户名", "SFTPMetaDataTemplate_0", "ebg-aqap-common"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_cipher", new MultiLangEnumBridge("登录SFTP服务器使用的密码", "SFTPMetaDataTemplate_1", "ebg-aqap-common"), "", false, false, true),
                BankLoginConfigUtil.getMlBankLoginConfig("upload_sftp_path", new MultiLangEnumBridge("SFTP文件上传路径", "SFTPMetaDataTemplate_2", "ebg-aqap-common"), "/upload", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("download_sftp_path", new MultiLangEnumBridge("SFTP文件下载路径", "SFTPMetaDataTemplate_3", "ebg-aqap-common"), "/download", false, false));
    }
}
