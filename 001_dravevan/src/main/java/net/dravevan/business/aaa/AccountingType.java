package net.dravevan.business.aaa;

/**
 * START is recorded on successful login and STOP on logout.
 */
enum AccountingType {
    START, STOP
}
