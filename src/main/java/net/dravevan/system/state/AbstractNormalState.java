/*
 * Base class for normal states: deactivation never consults the StateManager, so it always calls
 * leave() and reports success.
 */
package net.dravevan.system.state;

public abstract class AbstractNormalState extends AbstractState {

	public AbstractNormalState(final StateManager manager) {
		super(manager);
	}

	@Override
	public boolean activate() {
		return manager.activateState(this);
	}

	@Override
	protected boolean deactivate() {
		leave();
		return true;
	}
}
