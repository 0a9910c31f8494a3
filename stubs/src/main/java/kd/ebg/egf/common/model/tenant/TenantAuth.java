// Stand-in for the gateway framework's tenant authorisation (its certificate) bean.
package kd.ebg.egf.common.model.tenant;

import java.time.LocalDateTime;

public class TenantAuth {
    private String publicKey;
    private String commonName;
    private String certificateName;
    private String organization;
    private LocalDateTime expireTime;

    public String getPublicKey() { return publicKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getCommonName() { return commonName; }
    public void setCommonName(String commonName) { this.commonName = commonName; }
    public void setCertificateName(String certificateName) { this.certificateName = certificateName; }
    public String getOrganization() { return organization; }
    public void setOrganization(String organization) { this.organization = organization; }
    public LocalDateTime getExpireTime() { return expireTime; }
    public void setExpireTime(LocalDateTime expireTime) { this.expireTime = expireTime; }
}
