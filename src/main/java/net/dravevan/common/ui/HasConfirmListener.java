package net.dravevan.common.ui;

/**
 * A component that tells its {@link ConfirmListener}s when the user confirms.
 *
 * @param <E> type of the confirmation event
 */
public interface HasConfirmListener<E> {

    void addConfirmListener(ConfirmListener<E> listener);
}
