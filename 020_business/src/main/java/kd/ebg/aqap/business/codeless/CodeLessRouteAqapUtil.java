/*
 * Looks up codeless routes for a bank version and business type with the category fixed to
 * "CREDIT", and tests whether a route is codeless.
 */
package kd.ebg.aqap.business.codeless;

import kd.ebg.egf.common.model.codeless.CodeLessRoute;
import kd.ebg.egf.common.model.codeless.CodeLessRouteUtil;

public class CodeLessRouteAqapUtil {

    public static CodeLessRoute getCodelessRouteCredit(String bankVersionID, String bizType) {
        return CodeLessRouteUtil.getCodelessRoute(bankVersionID, bizType, "CREDIT");
    }

    public static boolean isCodeless(CodeLessRoute codeLessRoute) {
        return CodeLessRouteUtil.isCodelessRoute(codeLessRoute);
    }
}
