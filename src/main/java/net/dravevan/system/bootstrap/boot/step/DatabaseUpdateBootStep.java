/*
 * A boot step that applies schema updates with the "db-config" context value and then connects
 * with the same config. Update comes before connect, so the connection opens on the updated
 * schema. A DatabaseException from either call marks the step failed and is thrown as
 * StepException with its error code.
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
public class DatabaseUpdateBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdateBootStep.class);

    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Updating database";
    }

    @Override
    public void run() throws StepException {
        // The config must already be in the context, since getType and getUrl are called on it
        // before the try.
        AbstractDatabaseConfig databaseConfig = (AbstractDatabaseConfig) getContext().get("db-config");

        log.info("Connecting to database ({}, {})", databaseConfig.getType(), databaseConfig.getUrl());

        try {
            log.info("Updating database schema");
            database.update(databaseConfig);
            log.info("Database schema updated successfully");

            // If connect throws, the schema update has already been applied.
            database.connect(databaseConfig);

        } catch (DatabaseException e) {
            log.error("Failed to update database schema. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }
}
