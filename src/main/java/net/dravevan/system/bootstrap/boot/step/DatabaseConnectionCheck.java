/*
 * Checks that the database described by the db-config context entry can be reached, using
 * Database.testDatabaseConnection. A passing test marks the step succeeded. A DatabaseException is
 * logged with the config and reason, marks the step failed and is rethrown as a StepException with
 * the same error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Class for checking connection to Dravevan database.</p>
 */
public class DatabaseConnectionCheck extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionCheck.class);

    private final Database database;

    public DatabaseConnectionCheck(final Database database) {
        this.database = database;
    }

    @Override
    public String getStepNameI18Key() {
        return "Connecting to the database";
    }

    @Override
    public void run() throws StepException {
        // Relies on DatabaseConfigValidation having stored the config under db-config earlier; the
        // cast fails if that entry holds another type.
        AbstractDatabaseConfig databaseConfig = (AbstractDatabaseConfig) getContext().get("db-config");

        try {
            log.info("Testing database connection");
            database.testDatabaseConnection(databaseConfig);

            setStepSucceed();
            log.info("Database connection test passed");
        } catch (DatabaseException e) {
            log.error("Database '{}' connection test failed. Reason = '{}'", databaseConfig, e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
