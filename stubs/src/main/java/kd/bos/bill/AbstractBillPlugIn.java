// Stand-in for the host platform's bill form plug-in base: a form plug-in of a form that shows one
// stored row of its entity.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin implements IBillPlugin {
}
