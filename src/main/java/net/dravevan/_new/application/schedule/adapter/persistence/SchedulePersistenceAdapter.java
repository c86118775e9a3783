/*
 * Declares a public interface with no members, so implementing it requires nothing.
 */
package net.dravevan._new.application.schedule.adapter.persistence;

public interface SchedulePersistenceAdapter {
}
