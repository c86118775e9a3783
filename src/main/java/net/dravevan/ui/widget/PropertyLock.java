package net.dravevan.ui.widget;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;

import lombok.NonNull;

import org.vaadin.viritin.button.MButton;

/**
 * Class defining a concrete action of locking(disabling) a component via a button.
 *
 * <pre>
 *     == Used in ==
 *     {@link LockablePropertyField}
 * </pre>
 *
 */
public class PropertyLock extends MButton {

    private static final long serialVersionUID = 7552214101690898902L;

    /** Button width */
    private static final String LOCK_BTN_WIDTH = "45px";

    private final Component component;

    private boolean explicitLockEnabled;

    /**
     * The component is disabled at once, so the lock starts closed.
     */
    public PropertyLock(@NonNull Component component) {
        this.component = component;

        /* disable the component since we are starting in a "locked" position */
        this.component.setEnabled(false);

        this.setIcon(FontAwesome.LOCK);
        this.withWidth(LOCK_BTN_WIDTH);
        this.withStyleName("icon-only");

        // Clicks do nothing while an explicit lock is active. Otherwise each click flips the
        // component's enabled state and the icon.
        this.withListener((Serializable & Button.ClickListener) event -> {
            if (!this.explicitLockEnabled) {
                boolean enableReversed = this.isLocked();

                this.component.setEnabled(enableReversed);
                this.setIcon(enableReversed ? FontAwesome.UNLOCK : FontAwesome.LOCK);
            }
        });
    }

    public boolean isLocked() {
        // A property counts as locked if its component is disabled or an explicit lock is set.
        return !this.component.isEnabled() || this.explicitLockEnabled;
    }

    /**
     * The button itself is disabled, so the user cannot open the lock.
     */
    public void enableExplicitLock() {
        this.explicitLockEnabled = true;
        this.setIcon(FontAwesome.LOCK);
        this.setEnabled(false);
    }

    /**
     * The flag is cleared and the button is enabled again. Its icon is left as it is.
     */
    public void disableExplicitLock() {
        this.explicitLockEnabled = false;
        this.setEnabled(true);
    }
}
