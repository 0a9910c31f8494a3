/*
 * Looks up and saves tenants by custom number, lists the account numbers bound to a custom id, and
 * returns a tenant group id, each through one call to an injected repository.
 */
package kd.ebg.aqap.common.framework.services;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.tenant.TenantGroup;
import kd.ebg.egf.common.model.tenant.Tenants;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.tenant.TenantRespository;
import kd.ebg.egf.common.repository.tenant.TenantsGroupRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RegisterService
{
    @Autowired
    private TenantRespository tenantRespository;

    @Autowired
    private BankAcntRepository bankAcntRepository;

    @Autowired
    private TenantsGroupRepository tenantGroupRepository;

    public Tenants getByCustomID(String customId)
    {
        return tenantRespository.findByCustomNo(customId);
    }

    public void save(Tenants tenant)
    {
        tenantRespository.save(tenant);
    }

    /**
     * Returns the account numbers in the order the repository lists the accounts; when no accounts
     * are found, the result is an empty list.
     */
    public List<String> getAccountsByCustomID(String customID)
    {
        List<String> accounts = new ArrayList<>(1);
        List<BankAcnt> bankAcntList = bankAcntRepository.findByCustomID(customID);
        for (BankAcnt bankAcnt : bankAcntList) {
            accounts.add(bankAcnt.getAccNo());
        }
        return accounts;
    }

    /**
     * Returns the id of the first group found, or 0 when the repository returns null or no groups.
     */
    public Long getTenantGroup()
    {
        Long id = 0L;
        List<TenantGroup> groups = tenantGroupRepository.findAll();
        if (groups != null && groups.size() > 0) {
            id = groups.get(0).getId();
        }
        return id;
    }
}
