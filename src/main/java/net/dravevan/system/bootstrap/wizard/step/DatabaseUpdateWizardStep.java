/*
 * A wizard step that creates or updates the database tables and then connects, both with the
 * config from the wizard's data storage. A DatabaseException from either call marks the step
 * failed and is rethrown as a StepException with the same message and error code. Otherwise the
 * step is marked succeeded after the try block.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseUpdateWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdateWizardStep.class);
    private final Database database;

    public DatabaseUpdateWizardStep(final Database database) {
        super();
        this.database = database;
    }

    @Override
    public String getStepNameI18Key() {
        return "Creating / updating database tables";
    }

    @Override
    public void doRun() throws StepException {
        try {
            AbstractDatabaseConfig config = getDataStorage().getDatabaseConfig();

            log.info("Connecting and creating / updating database tables ({})", config.getType());

            database.update(config);
            // Connects only after update returned without throwing, so a failed update means no
            // connection attempt.
            database.connect(config);

        } catch (DatabaseException e) {
            log.warn("Failed to connect and create / update database. Reason = {}", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
        setStepSucceed();
    }
}
