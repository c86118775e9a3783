package software.pritanor.scheduler;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs each job inside the "txTemplate" transaction taken from the scheduler context.
 */
public abstract class AbstractTransactionalJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(AbstractTransactionalJob.class);

    @Override
    protected final void executeJob(JobExecutionContext context) throws JobExecutionException {
        log.trace("Starting new transaction for {}", this.toString());

        // The callback cannot throw checked exceptions, so a JobExecutionException is held and
        // rethrown after the transaction ends. Because it is caught inside, the transaction is
        // marked rollback-only so that it rolls back, as an unchecked exception does.
        ExceptionHolder eH = new ExceptionHolder();

        ((TransactionTemplate) this.get("txTemplate")).execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                try {
                    AbstractTransactionalJob.this.executeJobWithinTransaction(context);
                } catch (JobExecutionException e) {
                    status.setRollbackOnly();
                    eH.e = e;
                }
            }
        });

        if (eH.e != null) {
            throw eH.e;
        }
    }

    protected abstract void executeJobWithinTransaction(JobExecutionContext context) throws JobExecutionException;

    private final class ExceptionHolder {
        JobExecutionException e;
    }
}
