/*
 * Precedence values for each state kind: boot, wizard and OK all share 1, the database error state
 * has the largest value, 5, and license key confirmation, 3, lies between license key error and
 * licensing offline.
 */
package net.dravevan.system.state;

public class StateConstants {

    public final static int OK_STATE_PRECEDENCE = 1;

    public final static int BOOT_STATE_PRECEDENCE = 1;

    public final static int WIZARD_STATE_PRECEDENCE = 1;

    public final static int DATABASE_ERROR_STATE_PRECEDENCE = 5;

    public final static int LICENSING_OFFLINE_ERROR_STATE_PRECEDENCE = 4;

    public final static int LICENSE_KEY_ERROR_STATE_PRECEDENCE = 2;

    public final static int LICENSE_KEY_CONFIRMATION_STATE_PRECEDENCE = 3;
}
