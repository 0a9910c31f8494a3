// Stand-in for the host platform's mark of a plug-in of a bill form; the bill events are those of
// the form plug-in base.
package kd.bos.bill;

public interface IBillPlugin {
}
