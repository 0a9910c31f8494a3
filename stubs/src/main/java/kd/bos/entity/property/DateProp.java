// Stand-in for the host platform's date field property.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
}
