package kd.ebg.aqap.banks.abc.dc.service.curandfixed;

import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;

/**
 * Sends a current/fixed conversion through the message of its kind: current to fixed (CFRT13),
 * fixed to current, notice to current, otherwise current to notice. Only the first row decides.
 */
public class CurAndFixedAdapter extends AbstractCAFImpl implements ICurAndFixed {

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
        return target(request.getCafInfos().get(0)).doBiz(request);
    }

    private AbstractCAFImpl target(CurAndFixedInfo info) {
        if (info.isCTF()) {
            return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2fixed.CurAndFixedImpl();
        } else if (info.isFTC()) {
            return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.fixed2cur.CurAndFixedImpl();
        } else if (info.isATC()) {
            return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.notice2cur.CurAndFixedImpl();
        }
        return new kd.ebg.aqap.banks.abc.dc.service.curandfixed.cur2notice.CurAndFixedImpl();
    }

    @Override
    public String pack(BankCurAndFixedRequest request) {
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
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "CFRT13,CFRT14,CFRT11,CFRT08";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
