/*
 * Five boot lifecycle states, from STANDBY through FINISHED, in declaration order.
 */
package net.dravevan.system.bootstrap.boot;

public enum BootState {

    STANDBY,
    INITIALIZED,
    RUNNING,
    ERROR,
    FINISHED;
}
