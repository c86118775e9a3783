/*
 * Extends the discovery batch summary with a count of items sent for discovery, passing the
 * remaining five counts to the parent.
 */
package net.dravevan.dto;

public class BackupBatchRequestSummary extends DiscoveryBatchRequestSummary {

    private final int sentForDiscovery;

    /**
     * Argument order differs from the parent's: sentForDiscovery comes fifth and is kept here,
     * while unManaged moves into the parent's fifth slot.
     */
    public BackupBatchRequestSummary(final int sentForBackup, final int discoveryDuplicity, final int backupDuplicity, final int orphaned, final int sentForDiscovery, final int unManaged) {
        super(sentForBackup, discoveryDuplicity, backupDuplicity, orphaned, unManaged);
        this.sentForDiscovery = sentForDiscovery;
    }

    public int getSentForDiscovery() {
        return this.sentForDiscovery;
    }
}
