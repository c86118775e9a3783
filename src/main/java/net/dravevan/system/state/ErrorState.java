package net.dravevan.system.state;

public abstract class ErrorState extends State {

    public ErrorState(StateManager manager) {
        super(manager);
    }

    /**
     * Activate this error state in the manager.
     */
    @Override
    public boolean activate() {
        return manager.activateState(this);
    }

    /**
     * Deactivate this error state in the manager and leave it if the deactivation succeeded.
     */
    @Override
    public boolean deactivate() {
        // As with confirmation states, leave runs only after the manager confirms the
        // deactivation.
        boolean deactivated = manager.deactivateState(this);

        if (deactivated) {
            leave();
        }

        return deactivated;
    }
    
}
