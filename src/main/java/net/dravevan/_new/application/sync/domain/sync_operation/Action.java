/*
 * Kind of change a sync pass decides a local device needs.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

public enum Action {
	NONE,
	CREATE,
	UPDATE,
	DELETE

}
