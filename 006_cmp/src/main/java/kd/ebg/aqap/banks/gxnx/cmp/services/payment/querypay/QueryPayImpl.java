package kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.utils.Packer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;

/**
 * Status of a same-bank or cross-bank transfer (CBE003/CBE004), queried under CBE005 by its order
 * number. The answer has the same form as the group payment query, so parsing is shared.
 */
public class QueryPayImpl extends kd.ebg.aqap.banks.gxnx.cmp.services.payment.sub.QueryPayImpl {

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Message form: the trade code, then "|#", then the signed XML from Packer.
        return "CBE005|#" + Packer.packQueryPay(bankPayRequest);
    }

    @Override
    public String getBizCode() {
        // Must match the code written in front of the message in pack.
        return "CBE005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QueryPayImpl_8", "ebg-aqap-banks-gxnx-cmp");
    }
}
