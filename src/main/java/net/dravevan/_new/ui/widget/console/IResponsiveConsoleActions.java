/*
 * Declares what a responsive console offers: reading its input data, resynchronizing scrollbars,
 * registering change actions and posting line numbers to invalidate.
 */
package net.dravevan._new.ui.widget.console;

import com.vaadin.shared.Registration;

import java.util.Collection;

import lombok.NonNull;

public interface IResponsiveConsoleActions {

    ResponsiveConsoleComponent.InputConsoleData getInputConsoleData();

    void reSynchronizeScrollbarsIfPossible();

    /**
     * Calling remove on the returned Vaadin Registration detaches the action again.
     */
    Registration addOnConsoleChangedAction(@NonNull ResponsiveConsoleComponent.IConsoleInputChangedAction consoleInputChangedAction);

    void postInvalidateLineNumbers(@NonNull Collection<Integer> invalidLineNumbers);

}
