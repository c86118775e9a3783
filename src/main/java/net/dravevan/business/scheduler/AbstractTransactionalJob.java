package net.dravevan.business.scheduler;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
public abstract class AbstractTransactionalJob extends AbstractJob {

    @Override
    protected final void executeJob(final JobExecutionContext context) throws JobExecutionException {

        log.trace("Starting new transaction for {}", this.toString());

        // The callback cannot throw a checked exception, so it is kept here and rethrown after the
        // template returns. Because it is caught inside the callback, the transaction is marked
        // rollback-only so that it rolls back instead of committing.
        ExceptionHolder holder = new ExceptionHolder();
        ((TransactionTemplate)get("txTemplate")).execute(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {

                try {

                    executeJobWithinTransaction(context);

                } catch (JobExecutionException e) {

                    status.setRollbackOnly();
                    holder.e = e;
                }
            }
        });

        if (holder.e != null) { throw holder.e; }
    }

    protected abstract void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException;

    private final class ExceptionHolder {

        JobExecutionException e;
    }
}
