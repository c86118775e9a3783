/*
 * A boot step that tests the database connection with the config stored under "db-config". It
 * needs DatabaseConfigValidationBootStep to have run first. A DatabaseException marks the step
 * failed and is thrown again as StepException with its error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseConnectionCheckBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConnectionCheckBootStep.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Connecting to the database";
    }

    @Override
    public void run() throws StepException {
        // The cast throws ClassCastException if something other than an AbstractDatabaseConfig was
        // stored under this key.
        AbstractDatabaseConfig databaseConfig = (AbstractDatabaseConfig) getContext().get("db-config");

        try {
            log.info("Testing database connection");
            database.testDatabaseConnection(databaseConfig);
            // The step is marked succeeded only after testDatabaseConnection returns without
            // throwing.
            setStepSucceed();
            log.info("Database connection test passed");

        } catch (DatabaseException e) {
            // The config is logged through its toString.
            log.error("Database '{}' connection test failed. Reason = '{}'", databaseConfig, e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }
    }
}
