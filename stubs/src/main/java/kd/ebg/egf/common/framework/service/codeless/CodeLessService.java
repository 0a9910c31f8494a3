// Stand-in for the gateway framework's service of code-less definitions, over the host ORM's entity
// "aqap_codeless" (see kd.ebg.egf.common.codeless.CodeLessConfig for its fields).
package kd.ebg.egf.common.framework.service.codeless;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.codeless.CodeLessConfig;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class CodeLessService {
    private static final String ENTITY = "aqap_codeless";
    private static final CodeLessService INSTANCE = new CodeLessService();

    public static CodeLessService getInstance() {
        return INSTANCE;
    }

    /**
     * The definition of the bank version's struct for the app: the one of that interface code when
     * there is one, else the struct's only definition.
     */
    public CodeLess getCodeLessByBankVersionIDAndInterfaceCodeAndApp(String bankVersionID, String interfaceCode,
                                                                     String structId, String app) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY, "", new QFilter[]{
                new QFilter("bank_version_id", "=", bankVersionID), new QFilter("struct_id", "=", structId),
                new QFilter("app", "=", app)});
        DynamicObject found = null;
        for (DynamicObject row : rows) {
            if (interfaceCode != null && interfaceCode.equals(row.getString("interface_code"))) {
                found = row;
                break;
            }
        }
        if (found == null && rows.length == 1) {
            found = rows[0];
        }
        if (found == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行版本%1$s未配置低代码接口%2$s（%3$s）。", "CodeLessService_0", "ebg-egf-common", new Object[0]),
                    bankVersionID, structId, interfaceCode));
        }
        return CodeLessConfig.fromRow(found);
    }
}
