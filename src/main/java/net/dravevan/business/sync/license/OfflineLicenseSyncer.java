/*
 * A license sync that does no work, never throws and always returns zero.
 */
package net.dravevan.business.sync.license;

import net.dravevan.business.sync.SyncException;

public class OfflineLicenseSyncer implements LicenseSyncer {

    @Override
    public Long sync() throws SyncException {
        return 0L;
    }

}
