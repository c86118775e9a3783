/*
 * Quartz job that deletes push jobs under the push retention setting, inside the transaction
 * opened by its base class. It takes a repository provider and an event publisher from the merged
 * job data map, then looks up the oldest push retention record by create time. Only when that
 * record exists and is enabled does it build a push job data cleaner from the provider and
 * publisher and run it; a missing or disabled record just logs a warning.
 */
package net.dravevan.business.scheduler.job;

import java.util.Optional;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushRetentionRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.database.retention.PushJobDataCleaner;
import net.dravevan.business.scheduler.AbstractTransactionalJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.job.push.PushRetention;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class PushJobRetentionJob extends AbstractTransactionalJob {

    private static final Logger log = LoggerFactory.getLogger(PushJobRetentionJob.class);

    @Override
    protected void executeJobWithinTransaction(JobExecutionContext ctx) throws JobExecutionException {
        log.debug("Push job clean-up job started");
        RepositoryProvider repoProvider = (RepositoryProvider) ctx.getMergedJobDataMap().get("repoProvider");
        ApplicationEventPublisher eventPublisher = (ApplicationEventPublisher) ctx.getMergedJobDataMap().get("eventPublisher");

        // If several rows exist, the earliest-created one decides the policy; an empty table gives
        // an empty Optional, not an exception.
        Optional<PushRetention> retentionOptional = repoProvider.lookup(PushRetentionRepository.class)
                .findFirstByOrderByCreateTimeAsc();

        if (retentionOptional.isPresent()) {
            PushRetention retention = retentionOptional.get();
            if (retention.isEnabled()) {
                // The cleaner gets the same provider the retention was read from, plus the
                // publisher.
                DataCleaner<PushRetention> dataCleaner = PushJobDataCleaner.builder()
                        .repositoryProvider(repoProvider)
                        .eventPublisher(eventPublisher)
                        .build();

                log.info("Deleting backups. Retention policy = '{}', retention value = '{}'",
                         retention.getPolicy(), retention.getRetentionValue());

                dataCleaner.cleanUpData(retention);
            } else {
                log.warn("Push job clean-up is disabled. Retention policy = '{}', retention value = '{}'",
                         retention.getPolicy(), retention.getRetentionValue());
            }

        } else {
            // Without a record there is no policy to apply, so the run ends without deleting
            // anything.
            log.warn("Push retention record not found in database, skipping clean-up");
        }
    }

    @Override
    public String toString() {
        return UserJobType.DELETE_PUSH_JOB.toString();
    }
}
