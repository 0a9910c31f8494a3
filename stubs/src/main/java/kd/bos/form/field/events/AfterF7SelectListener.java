// Stand-in for the host platform's listener told after rows were picked for a base data field.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
