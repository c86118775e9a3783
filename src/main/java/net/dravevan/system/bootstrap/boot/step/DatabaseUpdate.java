/*
 * Brings the database schema up to date and then connects to the database, both times using the
 * config that DatabaseConfigValidation stored under db-config. Connecting happens only after the
 * update returns. A DatabaseException from either call marks the step failed and is rethrown as a
 * StepException with the same message, cause and error code.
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
 * <p>Class for updating the database schema and connecting to the database.</p>
 */
public class DatabaseUpdate extends AbstractStep {
    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdate.class);

    private final Database database;

    public DatabaseUpdate(final Database database) {
        this.database = database;
    }

    @Override
    public String getStepNameI18Key() {
        return "Updating database";
    }

    @Override
    public void run() throws StepException {
        AbstractDatabaseConfig databaseConfig = (AbstractDatabaseConfig) getContext().get("db-config");

        // This runs before the try, so a missing db-config entry fails here with a
        // NullPointerException rather than as a reported database error.
        log.info("Connecting to database ({}, {})", databaseConfig.getType(), databaseConfig.getUrl());
        try {
            log.info("Updating database schema");
            database.update(databaseConfig);

            log.info("Database schema updated successfully");
            database.connect(databaseConfig);
        } catch (DatabaseException e) {
            log.error("Failed to update database schema. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }
}
