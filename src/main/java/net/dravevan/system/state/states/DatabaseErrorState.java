/*
 * Raises a database error state while the database cannot be reached. Entering it schedules an
 * internal reachability job and passes the database in the job's data map. Leaving unschedules
 * that job by the same name and group. Reachability events activate the state when the connection
 * is down and deactivate it when it is back, and each real change is announced. While the state is
 * active, only the "error/database" view is allowed and a fixed table of service rules is
 * published.
 */
package net.dravevan.system.state.states;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.core.quartz.InternalJobType;
import net.dravevan.common.ui.view.View;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.event.DatabaseReachabilityEvent;
import net.dravevan.system.state.AbstractErrorState;
import net.dravevan.system.state.StateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.Scheduler;

public class DatabaseErrorState extends AbstractErrorState {

    private static final Logger log = LoggerFactory.getLogger(DatabaseErrorState.class);

    /**
     * Built once in the constructor and never changed afterwards. Each key is the same service
     * name passed to getService.
     */
    private final Map<String, ServiceDescription> servicesDescriptions;
    private final Database database;
    private final Scheduler scheduler;

    @lombok.Builder
    public DatabaseErrorState(@NonNull final StateManager manager, @NonNull final Database database, @NonNull final Scheduler scheduler) {
        super(manager);
        this.database = database;
        this.scheduler = scheduler;
        // The table is built last, but it reads neither the database nor the scheduler.
        this.servicesDescriptions = getDefaultConfiguration();
    }

    private Map<String, ServiceDescription> getDefaultConfiguration() {
        Map<String, ServiceDescription> servicesDescriptions = new HashMap<>();

        // Only the three notification entries keep canRun true. Every other listed service is
        // marked not runnable in this state.
        servicesDescriptions.put("Slack notifications", ServiceDescription.builder().service(getService("Slack notifications")).canRun(true).build());
        servicesDescriptions.put("Pushover notifications", ServiceDescription.builder().service(getService("Pushover notifications")).canRun(true).build());
        servicesDescriptions.put("Email notifications", ServiceDescription.builder().service(getService("Email notifications")).canRun(true).build());
        servicesDescriptions.put("Auto delete backups", ServiceDescription.builder().service(getService("Auto delete backups")).canRun(false).build());
        servicesDescriptions.put("Auto delete history job(s)", ServiceDescription.builder().service(getService("Auto delete history job(s)")).canRun(false).build());
        servicesDescriptions.put("Auto delete push jobs", ServiceDescription.builder().service(getService("Auto delete push jobs")).canRun(false).build());
        servicesDescriptions.put("Discovery & Backup", ServiceDescription.builder().service(getService("Discovery & Backup")).canRun(false).build());
        servicesDescriptions.put("Network scan", ServiceDescription.builder().service(getService("Network scan")).canRun(false).build());
        servicesDescriptions.put("NMS sync", ServiceDescription.builder().service(getService("NMS sync")).canRun(false).build());
        servicesDescriptions.put("License refresh", ServiceDescription.builder().service(getService("License refresh")).canRun(false).build());
        servicesDescriptions.put("Properties file observer", ServiceDescription.builder().service(getService("Properties file observer")).canRun(false).build());
        servicesDescriptions.put("Config push", ServiceDescription.builder().service(getService("Config push")).canRun(false).build());

        return servicesDescriptions;
    }

    @Override
    public int getPrecedence() {
        // Precedence 5 is the highest among the states in this package.
        return 5;
    }

    @Override
    public String getViewName(boolean isLoggedIn, View currentView) {
        return "error/database";
    }

    @Override
    public Boolean isViewAccessAllowed(boolean isLoggedIn, View view) {
        return view.getViewName().equals("error/database");
    }

    @Override
    public Set<ServiceDescription> getDescriptions() {
        // Each call returns a fresh unmodifiable copy of the values, so callers cannot change the
        // table.
        return Collections.unmodifiableSet(new HashSet<>(servicesDescriptions.values()));
    }

    @Override
    protected void enter() {
        Map<String, Object> dataMap = new HashMap<>();
        // The job receives the database under the key "database".
        dataMap.put("database", database);

        // The job's name and group come from InternalJobType, and leave() reuses the same pair to
        // remove it.
        scheduler.scheduleInternalJob(InternalJobType.DATABASE_REACHABILITY.getName(), InternalJobType.DATABASE_REACHABILITY.getGroup(),
                InternalJobType.DATABASE_REACHABILITY.getJobClass(), 3, dataMap);
    }

    @Override
    protected void leave() {
        // Name and group must match the values used in enter(), or the scheduled job would be left
        // running.
        scheduler.unScheduleInternalJob(InternalJobType.DATABASE_REACHABILITY.getName(), InternalJobType.DATABASE_REACHABILITY.getGroup());
    }

    @Override
    protected void handleEvent(AbstractDravevanEvent event) {
        if (event instanceof DatabaseReachabilityEvent) {
            log.trace("Handling {}", event);
            DatabaseReachabilityEvent e = (DatabaseReachabilityEvent) event;

            // A connected result clears the state and any other result raises it. Each branch
            // announces and logs only when the state actually flips.
            if (e.isConnected()) {

                if (deactivate()) {
                    notifyChange();
                    log.trace("{} service deactivated. Invoked by {}", DatabaseErrorState.class.getSimpleName(), e);
                }

            } else {

                if (activate()) {
                    notifyChange();
                    log.trace("{} service activated. Invoked by {}", DatabaseErrorState.class.getSimpleName(), e);
                }
            }
        }
    }
}
