package net.dravevan.system.state;

public abstract class ConfirmationState extends State {

    public ConfirmationState(StateManager manager) {
        super(manager);
    }

    /**
     * Activate this confirmation state in the manager.
     */
    @Override
    public boolean activate() {
        return manager.activateState(this);
    }

    /**
     * Deactivate this confirmation state in the manager and leave it if the deactivation succeeded.
     */
    @Override
    public boolean deactivate() {
        // leave is called only when the manager actually deactivated this state.
        boolean deactivated = manager.deactivateState(this);

        if (deactivated) {
            leave();
        }

        return deactivated;
    }
    
}
