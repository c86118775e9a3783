/*
 * Wizard step that tests a database connection using the configuration held in the wizard data
 * storage. On success the step is marked succeeded. A DatabaseException is logged, marks the step
 * failed, and is rethrown as a StepException carrying the same message and error code, which stops
 * the chain.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConnectionCheck extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionCheck.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        // TODO translation
        return "Connecting to the database";
    }

    @Override
    void doRun() throws StepException {

        try {
            log.info("Testing database connection");
            final AbstractDatabaseConfig config = getDataStorage().getDatabaseConfig();
            // This call comes before setStepSucceed, so the step is marked succeeded only when the
            // test returns normally.
            database.testDatabaseConnection(config);
            this.setStepSucceed();
            log.info("Database connection test passed");
        } catch (DatabaseException e) {
            log.warn("Database connection test failed. Reason = {}", e.getMessage());
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }

    public DatabaseConnectionCheck(final Database database) {
        this.database = database;
    }
}
