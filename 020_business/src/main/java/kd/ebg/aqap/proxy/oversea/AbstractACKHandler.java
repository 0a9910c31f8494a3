package kd.ebg.aqap.proxy.oversea;

import java.io.File;
import java.util.List;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Handler of an overseas bank's payment acknowledgements: each file it takes gives the payments
 * whose state it changed.
 */
public abstract class AbstractACKHandler extends AbstractOverseaHandler {

    /**
     * The returned payments are saved exactly as given. An acknowledgement adds no details or
     * balances.
     */
    protected abstract List<PaymentInfo> processFile(File file);
}
