package net.dravevan.common.ui;

import java.io.Serializable;

/**
 * Told when the user confirmed something in a popup or widget.
 *
 * @param <E> type of the confirmation event
 */
@FunctionalInterface
public interface ConfirmListener<E> extends Serializable {

    void onConfirm(E event);
}
