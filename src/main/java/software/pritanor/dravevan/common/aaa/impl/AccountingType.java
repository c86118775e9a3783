/*
 * Selects whether accounting opens (START) or closes (STOP) a session record in LocalAAAProvider.
 */
package software.pritanor.dravevan.common.aaa.impl;

enum AccountingType {
    START, STOP
}
