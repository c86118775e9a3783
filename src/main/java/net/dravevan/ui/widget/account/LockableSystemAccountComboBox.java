/*
 * Wraps an owner picker for system accounts in a lockable property field, choosing at construction
 * between a role-secured picker and a plain lazy picker. Each public method checks the runtime
 * type of the wrapped field and forwards the call to the matching picker. For secure
 * configurations, a non-administrator role also turns on the explicit lock of the property.
 */
package net.dravevan.ui.widget.account;

import lombok.NonNull;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.LockablePropertyField;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class LockableSystemAccountComboBox extends LockablePropertyField<SystemAccountEntity> {

    private static final long serialVersionUID = -1412258264585182128L;

    public LockableSystemAccountComboBox(@NonNull final Role role,
                                         @NonNull final DravevanApi dravevanApi,
                                         @NonNull Configuration configuration,
                                         boolean enableNoOwnerAccount) {

        // Both variants get full width, no typed input and the "Owner" caption, so they differ
        // only in the role check.
        super(configuration.isSecureField() ?
                new SecuredSystemAccountComboBox(role, dravevanApi, enableNoOwnerAccount)
                        .withFullWidth().withTextInputAllowed(false).withCaption("Owner") :
                new SystemAccountComboBox(dravevanApi, enableNoOwnerAccount)
                        .withFullWidth().withTextInputAllowed(false).withCaption("Owner"),
                configuration);

        // Administrators and non-secure configurations keep the lock as the base field set it.
        if (configuration.isSecureField() && !Role.ADMINISTRATOR.equals(role))
            getPropertyLock().enableExplicitLock();
    }

    public void setTextInputAllowed(boolean textInputAllowed) {

        // The else branch casts without a check, so any field other than the two pickers built by
        // the constructor would fail here with a ClassCastException.
        if (getPropertyField() instanceof SecuredSystemAccountComboBox)
            ((SecuredSystemAccountComboBox) getPropertyField()).withTextInputAllowed(textInputAllowed);
        else
            ((SystemAccountComboBox) getPropertyField()).withTextInputAllowed(textInputAllowed);
    }

    public LockableSystemAccountComboBox withTextInputAllowed(boolean textInputAllowed) {

        setTextInputAllowed(textInputAllowed);
        return this;
    }

    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {

        if (getPropertyField() instanceof SecuredSystemAccountComboBox)
            ((SecuredSystemAccountComboBox) getPropertyField()).setEmptySelectionAllowed(emptySelectionAllowed);
        else
            ((SystemAccountComboBox) getPropertyField()).setEmptySelectionAllowed(emptySelectionAllowed);
    }

    public LockableSystemAccountComboBox withEmptySelectionAllowed(boolean emptySelectionAllowed) {

        setEmptySelectionAllowed(emptySelectionAllowed);
        return this;
    }

    /**
     * Both branches end in a full reload of the inner picker's data provider; the secured variant
     * does this through its own refresh method.
     */
    public void refresh() {
        if (getPropertyField() instanceof SecuredSystemAccountComboBox)
            ((SecuredSystemAccountComboBox) getPropertyField()).refresh();
        else
            ((SystemAccountComboBox) getPropertyField()).getDataProvider().refreshAll();
    }

    public void selectFirst() {
        if (getPropertyField() instanceof SecuredSystemAccountComboBox)
            ((SecuredSystemAccountComboBox) getPropertyField()).selectFirst();
        else
            ((SystemAccountComboBox) getPropertyField()).selectFirst();
    }

    /**
     * Only valid when the widget was built with enableNoOwnerAccount true, because the inner
     * picker asserts this and casts its provider to the wrapper that holds the placeholder.
     */
    public void selectNoOwner() {
        if (getPropertyField() instanceof SecuredSystemAccountComboBox)
            ((SecuredSystemAccountComboBox) getPropertyField()).selectNoOwner();
        else
            ((SystemAccountComboBox) getPropertyField()).selectNoOwner();
    }
}
