/*
 * A renderer for one table row that can also report whether it is ignored.
 */
package net.dravevan.business.diff.email;

public interface Row extends EmailRenderer {

    boolean isIgnored();
}
