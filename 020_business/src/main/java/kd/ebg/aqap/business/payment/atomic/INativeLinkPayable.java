package kd.ebg.aqap.business.payment.atomic;

/**
 * Marks a bank payment service that carries out a linked payment in the bank itself, so the
 * gateway sends it as one payment instead of running the linked steps one after another.
 */
public interface INativeLinkPayable {
}
