package kd.ebg.aqap.common.framework.bank.meta.template;

/**
 * Base for bank versions that exchange files with the bank over SFTP: the front machine settings
 * are those of the SFTP server, and the protocol is fixed to SFTP.
 */
public abstract class SFTPMetaDataTemplate extends FBEMetaDataTemplate {

    protected SFTPMetaDataTemplate() {
        this.protocol = "SFTP";
        this.isProtocolReadonly = true;
        this.port = "22";
    }
}
