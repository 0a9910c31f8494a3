/*
 * Reports the current tenant's license totals and how many licenses each module uses. The tenant
 * ID in the request header must be non-empty and equal, ignoring case, to the tenant of the
 * running request context; otherwise an EBPreCheckException is thrown. License details from
 * LicenseCache are grouped by module code. Every module of EbgLicenseModuleEnum except EBG_NOTE is
 * then reported in ascending sort order, with the size of its group as the used count.
 */
package kd.ebg.aqap.business.other;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.listlicense.LicenseDetailInfo;
import kd.ebg.aqap.common.entity.biz.listlicense.ListLicenseDetailRequest;
import kd.ebg.aqap.common.entity.biz.listlicense.ListLicenseDetailResponse;
import kd.ebg.aqap.common.entity.biz.listlicense.ListLicenseDetailResponseBody;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.license.EbgLicenseModuleEnum;
import kd.ebg.egf.common.license.LicenseCache;
import kd.ebg.egf.common.license.TenantInfo;
import kd.ebg.egf.common.model.license.LicenseDetail;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ListLicenseDetailMethod implements EBServiceMethod<ListLicenseDetailRequest, ListLicenseDetailResponse> {

    @Override
    public ListLicenseDetailResponse executeClientRequest(ListLicenseDetailRequest listLicenseDetailRequest, EBContext context) {

        ListLicenseDetailResponse listLicenseDetailResponse = new ListLicenseDetailResponse();
        ListLicenseDetailResponseBody listLicenseDetailResponseBody = new ListLicenseDetailResponseBody();

        String customId = listLicenseDetailRequest.getHeader().getCustomId();
        if (StringUtils.isEmpty(customId)) {
            throw new EBPreCheckException(ResManager.loadKDString("租户号不能为空", "ListLicenseDetailMethod_1", "ebg-aqap-business", new Object[0]));
        }
        RequestContext current = RequestContext.get();
        // Requests are answered only for the tenant the environment runs under; a difference in
        // letter case alone is accepted.
        if (!current.getTenantId().equalsIgnoreCase(customId)) {
            throw new EBPreCheckException(String.format(ResManager.loadKDString("请求租户号%1$s与当前环境租户号%2$s不一致", "ListLicenseDetailMethod_2",
                    "ebg-aqap-business", new Object[0]), customId, current.getTenantId()));
        }

        TenantInfo tenantInfo = LicenseCache.getTenant();
        List<LicenseDetail> infos = tenantInfo.getInfos();
        // Example: details with module codes X, X and Y map X to two entries and Y to one.
        Map<String, List<LicenseDetail>> map = infos.stream().collect(Collectors.groupingBy(LicenseDetail::getModuleCode));

        // Totals come from the tenant info itself, not from counting the grouped details.
        listLicenseDetailResponseBody.setLicenseTotalCount(tenantInfo.getTotalLicenseCount());
        listLicenseDetailResponseBody.setLicenseRemainCount(tenantInfo.getUnusedLicenseCount());
        List<LicenseDetailInfo> licenseDetailInfos = new ArrayList<>(3);


        // A mutable copy of the enum values, so EBG_NOTE can be removed; removal goes through the
        // iterator to avoid a ConcurrentModificationException.
        List<EbgLicenseModuleEnum> ebgLicenseModuleEnums = Lists.newArrayList(EbgLicenseModuleEnum.values());
        Iterator<EbgLicenseModuleEnum> iterator = ebgLicenseModuleEnums.iterator();
        while (iterator.hasNext()) {
            EbgLicenseModuleEnum next = iterator.next();
            if ("EBG_NOTE".equalsIgnoreCase(next.getModuleCode())) {
                iterator.remove();
            }
        }

        //按模块排序号排序
        List<EbgLicenseModuleEnum> sortList = ebgLicenseModuleEnums.stream().sorted(Comparator.comparing(EbgLicenseModuleEnum::getSort))
                .collect(Collectors.toList());

        // Modules come from the enum, not from the license data: a module with no details reports
        // 0, and a module code present only in the details is not reported.
        sortList.forEach(ebgLicenseModuleEnum -> {
            LicenseDetailInfo licenseDetailInfo = new LicenseDetailInfo();
            String moduleCode = ebgLicenseModuleEnum.getModuleCode();
            String moduleName = ebgLicenseModuleEnum.getModuleName();
            licenseDetailInfo.setModuleCode(moduleCode);
            licenseDetailInfo.setModuleName(moduleName);
            List<LicenseDetail> licenseDetails = map.get(moduleCode);
            licenseDetailInfo.setUsedCount(CollectionUtil.isEmpty(licenseDetails) ? 0 : licenseDetails.size());
            licenseDetailInfos.add(licenseDetailInfo);
        });
        listLicenseDetailResponseBody.setDetails(licenseDetailInfos);
        listLicenseDetailResponse.setBody(listLicenseDetailResponseBody);
        return listLicenseDetailResponse;
    }

    /**
     * bizName is listLicenseDetail; license data is per tenant, so no account number check is
     * requested.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    public String bizName() {
        return "listLicenseDetail";
    }
}
