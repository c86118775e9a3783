/*
 * Contract for a license sync that returns a Long or throws SyncException.
 */
package net.dravevan.business.sync.license;

import net.dravevan.business.sync.SyncException;

public interface LicenseSyncer {

    Long sync() throws SyncException;
}
