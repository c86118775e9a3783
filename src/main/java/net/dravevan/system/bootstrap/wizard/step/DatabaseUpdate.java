/*
 * Wizard step that applies the schema update using the configuration from data storage and then
 * connects to the updated database. A DatabaseException from either call is logged, marks the step
 * failed, and is rethrown as a StepException with the same message and error code.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates or updates all Dravevan schema objects in the database.
 */
public class DatabaseUpdate extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdate.class);
    private final Database database;

    @Override
    public String getStepNameI18Key() {
        return "Creating / updating database tables";
    }

    @Override
    public void doRun() throws StepException {

        try {
            final AbstractDatabaseConfig config = this.getDataStorage().getDatabaseConfig();
            log.info("Connecting and creating / updating database tables ({})", config.getType());

            database.update(config); // update
            // The order matters: connecting after the update opens the connection against the
            // schema as just updated. A failure in update means connect is never called.
            database.connect(config); // connect again to the updated database
        } catch (DatabaseException e) {
            log.warn("Failed to connect and create / update database. Reason = {}", e.getMessage());
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // Reached only when both calls returned, since the catch block always throws.
        this.setStepSucceed();
    }

    public DatabaseUpdate(final Database database) {
        this.database = database;
    }
}
