/*
 * Defines a one-method contract whose implementations answer a boolean check through validate().
 */
package net.dravevan.system.bootstrap;

public interface Condition {

    boolean validate();
}
