/*
 * Leaves list data provider creation unchanged, passing the event only to the AbstractListPlugin
 * default before the list is built.
 */
package kd.ebg.aqap.formplugin.plugin.banklogin;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class ConnectionsInfoListPlugin extends AbstractListPlugin {
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
    }
}
