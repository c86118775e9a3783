/*
 * Shows either the system account picker or a fixed notice, depending on whether the given role is
 * ADMINISTRATOR, while the picker stays the single holder of the value. Each constructor creates
 * the inner picker, works out the restriction from the role and then builds the content, which
 * Vaadin later obtains through initContent. Value reads, writes, listeners and clearing all go to
 * the inner picker, so a bound value is kept even when only the notice is visible.
 */
package net.dravevan.ui.widget.account;

import com.vaadin.data.HasValue;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Secured {@link SystemAccountComboBox} that doesn't allow input for non-administrators
 */
public class SecuredSystemAccountComboBox extends CustomField<SystemAccountEntity> {

    private static final long serialVersionUID = -7302781604294476220L;

    /**
     * Owns the value for both views and stays in memory even when it is not attached to the
     * layout.
     */
    private final SystemAccountComboBox systemAccountComboBox;
    private final MLabel restrictionLabel = new MLabel().withValue("You have no access to owner settings");
    /**
     * Set once from the role at construction; true for any role other than ADMINISTRATOR.
     */
    private boolean accessRestricted;
    private MCssLayout content;

    public SecuredSystemAccountComboBox(@NonNull Role role,
                                        @NonNull DravevanApi dravevanApi,
                                        boolean enableNoOwnerAccount) {

        super();

        this.systemAccountComboBox = new SystemAccountComboBox(dravevanApi, enableNoOwnerAccount);
        // Must run before init, because refreshLayout reads accessRestricted to choose what to
        // show.
        resolveRestriction(role);
        init();
    }

    public SecuredSystemAccountComboBox(@NonNull Role role,
                                        @NonNull EntityProvider<SystemAccountEntity> entityProvider,
                                        boolean enableNoOwnerAccount) {

        super();

        this.systemAccountComboBox = new SystemAccountComboBox(entityProvider, enableNoOwnerAccount);
        resolveRestriction(role);
        init();
    }

    private void resolveRestriction(Role role) {
        accessRestricted = !Role.ADMINISTRATOR.equals(role);
    }


    private void init() {
        buildLayout();
        refreshLayout();
    }

    private void buildLayout() {
        content = new MCssLayout().withFullWidth();
    }

    private void refreshLayout() {
        // Clearing first keeps exactly one child in the layout: the notice or the picker.
        content.removeAllComponents();
        content.add(accessRestricted ? restrictionLabel : systemAccountComboBox);
    }

    /**
     * Returns the layout built in the constructor, so the content is ready before Vaadin first
     * asks for it.
     */
    @Override
    protected Component initContent() {
        return content;
    }

    @Override
    protected void doSetValue(SystemAccountEntity value) {
        systemAccountComboBox.setValue(value);
    }

    @Override
    public SystemAccountEntity getValue() {
        return systemAccountComboBox.getValue();
    }

    /**
     * Listeners attach to the inner picker, because that is where value changes happen in this
     * wrapper.
     */
    @Override
    public Registration addValueChangeListener(HasValue.ValueChangeListener<SystemAccountEntity> listener) {
        return systemAccountComboBox.addValueChangeListener(listener);
    }

    public void setTextInputAllowed(boolean textInputAllowed) {

        systemAccountComboBox.setTextInputAllowed(textInputAllowed);
    }

    public SecuredSystemAccountComboBox withTextInputAllowed(boolean textInputAllowed) {

        setTextInputAllowed(textInputAllowed);
        return this;
    }

    public void setEmptySelectionAllowed(boolean emptySelectionAllowed) {

        systemAccountComboBox.setEmptySelectionAllowed(emptySelectionAllowed);
    }

    public SecuredSystemAccountComboBox withEmptySelectionAllowed(boolean emptySelectionAllowed) {

        setEmptySelectionAllowed(emptySelectionAllowed);
        return this;
    }

    public SecuredSystemAccountComboBox withFullWidth() {
        systemAccountComboBox.withFullWidth();
        return this;
    }

    /**
     * The caption goes to both the picker and the notice, so either view is labelled the same.
     */
    public SecuredSystemAccountComboBox withCaption(String caption) {
        systemAccountComboBox.withCaption(caption);
        restrictionLabel.setCaption(caption);
        return this;
    }

    public void refresh() {
        systemAccountComboBox.getDataProvider().refreshAll();
    }

    @Override
    public void clear() {
        systemAccountComboBox.clear();
    }

    public void selectFirst() {
        systemAccountComboBox.selectFirst();
    }

    public void selectNoOwner() {
        systemAccountComboBox.selectNoOwner();
    }
}
