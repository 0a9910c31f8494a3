// Stand-in for the host platform's on/off field metadata.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {
}
