/*
 * Lockable property field holding a zone combo box: a SecuredZoneComboBox when the configuration
 * marks the field secure, and a ZoneComboBox otherwise. For the secured variant, a size listener
 * turns the explicit property lock on when the box reports zero entries and off for any other
 * size. The public setters and actions forward to whichever box was built by checking its runtime
 * type.
 */
package net.dravevan.ui.widget.zone;

import lombok.NonNull;

import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.HasSizeChangeListener;
import net.dravevan.ui.widget.LockablePropertyField;

public class LockableZoneComboBox extends LockablePropertyField<ZoneEntity> {

    private static final long serialVersionUID = -3985226542479866669L;

    public LockableZoneComboBox(@NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser, @NonNull LockablePropertyField.Configuration configuration) {
        super(configuration.isSecureField() ?
                        new SecuredZoneComboBox(dravevanApi, dravevanUser).withFullWidth().withCaption("Zone") :
                        new ZoneComboBox(dravevanApi, dravevanUser).withFullWidth().withCaption("Zone"),
                configuration);

        if (configuration.isSecureField()) {
            // The cast relies on SecuredZoneComboBox implementing HasSizeChangeListener, and it is
            // only reached in the secured branch.
            HasSizeChangeListener comboBox = (HasSizeChangeListener) getPropertyField();

            comboBox.setSizeChangeListener((size) -> {
                // Zero zones lock the field explicitly, and any other size releases that lock, so
                // the lock follows each reported size change.
                if (size == 0) {
                    getPropertyLock().enableExplicitLock();
                } else {
                    getPropertyLock().disableExplicitLock();
                }
            });
        }
    }

    public void setTextInputAllowed(boolean textInputAllowed) {
        // Anything that is not a SecuredZoneComboBox is cast to ZoneComboBox, matching the two
        // types the constructor can create; the same check is repeated in every forwarding method
        // below.
        if (getPropertyField() instanceof SecuredZoneComboBox) {
            ((SecuredZoneComboBox) getPropertyField()).setTextInputAllowed(textInputAllowed);
        } else {
            ((ZoneComboBox) getPropertyField()).setTextInputAllowed(textInputAllowed);
        }
    }

    public LockableZoneComboBox withTextInputAllowed(boolean textInputAllowed) {
        this.setTextInputAllowed(textInputAllowed);
        return this;
    }

    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {
        if (getPropertyField() instanceof SecuredZoneComboBox) {
            ((SecuredZoneComboBox) getPropertyField()).setEmptySelectionAllowed(emptySelectionAllowed);
        } else {
            ((ZoneComboBox) getPropertyField()).setEmptySelectionAllowed(emptySelectionAllowed);
        }
    }

    public LockableZoneComboBox withEmptySelectionAllowed(boolean emptySelectionAllowed) {
        this.setEmptySelectionAllowed(emptySelectionAllowed);
        return this;
    }

    public void refresh() {
        if (getPropertyField() instanceof SecuredZoneComboBox) {
            ((SecuredZoneComboBox) getPropertyField()).refresh();
        } else {
            ((ZoneComboBox) getPropertyField()).refresh();
        }
    }

    /**
     * Forwards to the box's own selectFirst, so what happens with an empty list is decided by that
     * box.
     */
    public void selectFirst() {
        if (getPropertyField() instanceof SecuredZoneComboBox) {
            ((SecuredZoneComboBox) getPropertyField()).selectFirst();
        } else {
            ((ZoneComboBox) getPropertyField()).selectFirst();
        }
    }
}
