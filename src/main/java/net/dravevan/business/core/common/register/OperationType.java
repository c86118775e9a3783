/*
 * Names three operation kinds: discovery, backup and push.
 */
package net.dravevan.business.core.common.register;

public enum OperationType {

    DISCOVERY,
    BACKUP,
    PUSH;
}
