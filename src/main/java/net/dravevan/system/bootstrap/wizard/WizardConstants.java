/*
 * Shared key under which steps put the group entity into the step context and later read it back.
 */
package net.dravevan.system.bootstrap.wizard;

public class WizardConstants {

    public static final String GROUP = "group";
}
