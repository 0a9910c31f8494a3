package kd.ebg.aqap.banks.gzcb.dc;

/**
 * Common base of the classes that build and read this bank's messages (GZCBEBankDataHelper,
 * LoginAndOutPacker).
 */
public class GZCB_DC_Constants {
}
