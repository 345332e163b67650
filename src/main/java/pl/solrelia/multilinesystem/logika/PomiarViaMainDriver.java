/*
 * Gives each instance the MainDriver that StateContainer holds, read once at construction.
 */
package pl.solrelia.multilinesystem.logika;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class PomiarViaMainDriver {
    protected MainDriver mainDriver = StateContainer.getInstance().driver;



}
