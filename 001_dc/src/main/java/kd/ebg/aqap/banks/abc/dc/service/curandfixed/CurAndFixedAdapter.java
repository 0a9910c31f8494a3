package kd.ebg.aqap.banks.abc.dc.service.curandfixed;

import kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur.CreateNottiImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The bank's current/fixed conversions, each through the message of its kind: current to fixed
 * (CFRT13), fixed to current (CFRT14), current to notice (CFRT08), the notice of a notice deposit
 * (noticeToCurrent, CFRT09) and the draw on it (withdrawFromNAcc, CFRT11), for which a notice is
 * created first when the request names none. Only the first row decides.
 */
public class CurAndFixedAdapter extends AbstractCAFImpl implements ICurAndFixed {

    @Override
    public boolean match(CurAndFixedInfo info) {
        // This accepts every row; the kind of conversion is chosen in target.
        return true;
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        // Only the first row is read, and getBatchSize 1 keeps a request to that one row.
        CurAndFixedInfo info = request.getCafInfos().get(0);
        if (isWithdraw(info) && StringUtils.isEmpty(info.getNotifyId())) {
            EBBankCurAndFixedResponse created = new CreateNottiImpl().doBiz(request);
            // The draw goes on only when the row has a notify number after CreateNottiImpl ran.
            // Otherwise that answer, possibly null, is returned as it is.
            if (created == null || StringUtils.isEmpty(info.getNotifyId())) {
                return created;
            }
        }
        return target(info).doBiz(request);
    }

    private static boolean isWithdraw(CurAndFixedInfo info) {
        return "withdrawFromNAcc".equalsIgnoreCase(info.getSubBizType());
    }

    /**
     * Order matters: the CTF, FTC and ATC flags are tested before the sub-type, and a row matching
     * none goes to current-to-notice.
     */
    private AbstractCAFImpl target(CurAndFixedInfo info) {
        if (info.isCTF()) {
            return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2fixed.CurAndFixedImpl();
        } else if (info.isFTC()) {
            return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.fixed2cur.CurAndFixedImpl();
        } else if (info.isATC()) {
            return new CreateNottiImpl();
        } else if (isWithdraw(info)) {
            return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur.CurAndFixedImpl();
        }
        return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2notice.CurAndFixedImpl();
    }

    @Override
    public String pack(BankCurAndFixedRequest request) {
        // pack and parse choose their target from the same first row, so both use one message
        // kind.
        return target(request.getCafInfos().get(0)).pack(request);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String responseStr) {
        return target(request.getCafInfos().get(0)).parse(request, responseStr);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CFRT13,CFRT14,CFRT08,CFRT09,CFRT11";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
