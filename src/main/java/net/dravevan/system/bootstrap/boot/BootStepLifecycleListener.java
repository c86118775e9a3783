package net.dravevan.system.bootstrap.boot;

import net.dravevan.system.bootstrap.AbstractStep;

/**
 * Listener of Boot steps
 * implementers must be defined as beans
 */
@FunctionalInterface
public interface BootStepLifecycleListener {

    /**
     * Called just before run() of each unfinished step; skipped steps trigger no call.
     */
    void beforeStep(AbstractStep step);

}
