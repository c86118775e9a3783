/*
 * Normal state that is activated through the manager; deactivating it only calls leave and reports
 * success, without consulting the manager.
 */
package net.dravevan.system.state;

public abstract class NormalState extends State {

    public NormalState(StateManager manager) {
        super(manager);
    }

    /**
     * Activate this normal state in the manager.
     */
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
