/*
 * A wizard step that tests the database connection with the database config held in the wizard's
 * data storage. On success it marks the step succeeded. On a DatabaseException it logs a warning,
 * marks the step failed with that exception and rethrows it as a StepException carrying the same
 * message and error code.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConnectionCheckWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionCheckWizardStep.class);
    private final Database database;

    public DatabaseConnectionCheckWizardStep(final Database database) {
        super();
        this.database = database;
    }

    @Override
    public String getStepNameI18Key() {
        return "Connecting to the database";
    }

    @Override
    void doRun() throws StepException {
        try {
            log.info("Testing database connection");

            AbstractDatabaseConfig config = getDataStorage().getDatabaseConfig();

            database.testDatabaseConnection(config);
            // Reached only when the test threw nothing, so success is recorded before the passing
            // log line.
            setStepSucceed();

            log.info("Database connection test passed");
        } catch (DatabaseException e) {
            log.warn("Database connection test failed. Reason = {}", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
