// Stand-in for the gateway framework's sequence numbers under its utilities package: the same
// numbers as kd.ebg.egf.common.framework.frame.Sequence.
package kd.ebg.egf.common.utils;

public final class Sequence {

    private Sequence() {
    }

    public static String genSequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.genSequence();
    }

    public static String gen8Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen8Sequence();
    }

    public static String gen14Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen14Sequence();
    }

    public static String gen16Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen16Sequence();
    }

    public static String gen18Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen18Sequence();
    }
}
