/*
 * Holds the two one-character flags, both "0", that Common puts between the length and the XML.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services;

/**
 * 报文协议头的标志位：加密标志（0 不加密）和保留位。
 */
public interface Constants {

    String MSG_IsEncrypt = "0";

    String MSG_Reserved = "0";
}
