/*
 * Table row contract: renders itself, exposes its cells, and an ignored flag.
 */
package net.dravevan.business.diff.vaadin;

import java.util.Collection;

public interface Row extends VaadinRenderer {

    boolean isIgnored();

    Collection<Column> getColumns();
}
