package net.dravevan.common.ui.widget.grid;

/**
 * A condition on what the user may do, such as the user's role.
 */
@FunctionalInterface
public interface AccessCondition extends ComponentCondition {
}
