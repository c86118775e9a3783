/*
 * Immutable per-kind counts of removed records, built through the Lombok builder because the
 * constructor is package-private.
 */
package net.dravevan.business.database.repository.impl;

@lombok.Getter
@lombok.ToString
@lombok.Builder
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
public class DeviceDeletionSummary {

    private final int devices;
    private final int historyJobs;
    private final int backups;
    private final int connections;

}
