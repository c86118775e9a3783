package net.dravevan.business.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.specific.event.NewJobStartedEvent;
import net.dravevan.business.core.specific.operation.JobAdditionResult;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.job.sync.ImporterType;

import org.junit.jupiter.api.Test;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportStartedEvent;

/**
 * Runtime metrics as MetricsConfiguration joins them: the event processor counts into the
 * container, and the container's scheduled run computes what is derived.
 */
class MetricsTest {

    @Test
    void eventsAreCountedAndJobMetricsComputed() {
        CoreProperties coreProperties = new CoreProperties();
        coreProperties.setBackupThreadPoolMaxSize(8);
        RuntimeMetricsContainer container = new RuntimeMetricsContainer(coreProperties);
        MetricsEventProcessor processor = new MetricsEventProcessorImpl(container);

        processor.on(new DravevanUserLoginSuccessfulEvent(new Account("operator", "hash", null, null)));
        processor.on(new DravevanUserLoginSuccessfulEvent(new Account("auditor", "hash", null, null)));
        processor.on(new DravevanUserLogoutEvent("auditor", false));
        processor.on(new LicenseRefreshedEvent(12, 50));
        processor.on(new ImportStartedEvent(ImporterType.values()[0], 1L, "importer"));
        for (int i = 0; i < 4; i++) {
            processor.on(new NewJobStartedEvent("op-1", "zone-a", JobType.BACKUP, JobAdditionResult.EMPTY));
        }
        processor.on(new BackupJobFinishedEvent("op-1", "zone-a", null, false, 2_000, null, null));
        processor.on(new BackupJobFinishedEvent("op-1", "zone-a", null, false, 5_000, null, null));
        processor.on(new BackupJobFinishedEvent("op-1", "zone-a", null, true, 60_000, null, null));
        container.run();

        RuntimeDashboardMetrics metrics = container.getRuntimeDashboardMetrics();
        assertEquals(1, container.getLoggedUserCount());
        assertEquals(12, metrics.getLicenseKeyInfo().getLicenseUsed());
        assertEquals(50, metrics.getLicenseKeyInfo().getLicenseAvailable());
        assertEquals(1, metrics.getImportRanCount());
        assertEquals(3, metrics.getBackupRanCount());
        assertEquals(1, metrics.getBackupDeviceJobRunningCount());
        assertEquals(1, metrics.getActiveZoneCount());
        assertEquals(2, metrics.getBackupJobDurationMetrics().getMinSec());
        assertEquals(3, metrics.getBackupJobDurationMetrics().getAvgSec());
        assertEquals(5, metrics.getBackupJobDurationMetrics().getMaxSec());
        assertEquals(0, metrics.getDiscoveryJobDurationMetrics().getMaxSec());

        ZoneMetrics zone = container.getZoneMetrics("zone-a");
        assertEquals(10f, zone.getBackupLoad());
        assertEquals(0f, container.getZoneMetrics("zone-b").getBackupLoad());
    }
}
