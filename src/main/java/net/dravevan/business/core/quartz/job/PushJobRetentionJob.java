/*
 * Applies the push-job retention policy on each run. The oldest retention record by create time is
 * read, and the data clean-up runs only when that record is enabled. Clean-up is done by a
 * PushJobDataCleaner built from the repository provider and event publisher taken from the merged
 * job data map. A disabled record or a missing record produces only a warning. The record itself
 * is never modified here.
 */
package net.dravevan.business.core.quartz.job;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.database.retention.DataCleaner;
import net.dravevan.data.database.retention.PushJobDataCleaner;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.schema.job.push.PushRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.scheduler.AbstractTransactionalJob;

@Slf4j
public class PushJobRetentionJob extends AbstractTransactionalJob {

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException {
        log.debug("Push job clean-up job started");


        // Both entries are required. A missing repoProvider fails at the lookup just below, while
        // a missing eventPublisher is passed into the cleaner builder as null.
        final RepositoryProvider repoProvider = (RepositoryProvider) context.getMergedJobDataMap().get("repoProvider");
        final ApplicationEventPublisher eventPublisher = (ApplicationEventPublisher) context.getMergedJobDataMap().get("eventPublisher");

        // Only the first row in ascending create-time order is used, so with several rows the
        // oldest one decides the policy and the rest are ignored.
        final Optional<PushRetention> retentionOptional = repoProvider.lookup(PushRetentionRepository.class).findFirstByOrderByCreateTimeAsc();

        if (retentionOptional.isPresent()) {
            PushRetention retention = retentionOptional.get();

            if (retention.isEnabled()) {
                // A new cleaner is built on every run from that run's provider and publisher
                // rather than kept between runs.
                DataCleaner<PushRetention> dataCleaner = PushJobDataCleaner.builder()
                        .repositoryProvider(repoProvider)
                        .eventPublisher(eventPublisher)
                        .build();

                log.info("Deleting backups. Retention policy = '{}', retention value = '{}'", retention.getPolicy(), retention.getRetentionValue());
                // The whole retention record is handed over, so how the policy and the value are
                // interpreted is decided by the cleaner.
                dataCleaner.cleanUpData(retention);
            } else {
                log.warn("Push job clean-up is disabled. Retention policy = '{}', retention value = '{}'", retention.getPolicy(), retention.getRetentionValue());
            }
            // Returning here keeps an existing record, enabled or not, from also logging the
            // not-found warning.
            return;
        }

        log.warn("Push retention record not found in database, skipping clean-up");
    }


    @Override
    public String toString() {
        // Identifies the job by the user job type DELETE_PUSH_JOB.
        return UserJobType.DELETE_PUSH_JOB.toString();
    }
}
