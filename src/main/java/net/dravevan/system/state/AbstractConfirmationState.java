/*
 * Base class for confirmation states: activation is handed to the shared StateManager, and leave()
 * runs only when the manager reports that deactivation succeeded.
 */
package net.dravevan.system.state;

public abstract class AbstractConfirmationState extends AbstractState {

	public AbstractConfirmationState(final StateManager manager) {
		super(manager);
	}

	@Override
	public boolean activate() {
		return manager.activateState(this);
	}

	@Override
	public boolean deactivate() {
		boolean deactivated = manager.deactivateState(this);

		if (deactivated)
			leave();

		return deactivated;
	}
}
