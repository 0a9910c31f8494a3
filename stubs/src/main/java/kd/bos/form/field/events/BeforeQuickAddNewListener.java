// Stand-in for the host platform's listener told before a base data field opens its add form.
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {

    void beforeQuickAddNew(BeforeQuickAddNewEvent evt);
}
