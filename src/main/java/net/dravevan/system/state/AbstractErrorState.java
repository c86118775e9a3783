/*
 * Base class for error states: activation and deactivation both go through the StateManager, and
 * leave() runs only when the manager accepts deactivation.
 */
package net.dravevan.system.state;

public abstract class AbstractErrorState extends AbstractState {

	public AbstractErrorState(final StateManager manager) {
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
