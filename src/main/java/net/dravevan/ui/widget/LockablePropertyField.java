/*
 * Wraps an existing value field together with a PropertyLock in one custom field, so forms bind to
 * the wrapper while the inner field does the editing. Values written to the wrapper go straight to
 * the inner field. Reads return null while the lock reports locked, so a binder sees no value for
 * a locked property. A hidden label below the row carries the warning message from Configuration
 * and is toggled through showPropertyDiffers.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomField;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * User interface representation of a property which can be locked.
 *
 * @param <T> generic type of property
 */
public class LockablePropertyField<T> extends CustomField<T> {
    private static final long serialVersionUID = -3283078461714286970L;

    private final MVerticalLayout content;
    private final HasValue<T> field;
    private final PropertyLock propertyLock;
    private final MLabel propertyDiffersLabel;

    /**
     * @param propertyField  UI representation of property
     * @param configuration configuration parameters
     */
    public LockablePropertyField(@NonNull HasValue<T> propertyField,
                                 @NonNull Configuration configuration) {
        // propertyField must also be a Component, since it is cast for layout. The row gives field
        // and lock expand ratios 6 and 1, so the field takes about six sevenths of the width, and
        // the lock is built around that same field component.
        this.field = propertyField;
        this.content = new MVerticalLayout()
                .add(new MHorizontalLayout()
                        .withFullWidth()
                        .withHeight(configuration.getHorizontalLayoutHeight())
                        .withSpacing(false)
                        .add((Component) propertyField, configuration.getPropertyFieldAlignment(), 6)
                        .add(this.propertyLock = new PropertyLock((Component) propertyField),
                                configuration.getPropertyLockAlignment(), 1))
                .add(this.propertyDiffersLabel = new MLabel()
                        .withFullWidth()
                        .withVisible(false)
                        .withValue(configuration.getPropertyDiffersWarningMessage())
                        .withStyleName("bold", "font-small", "text-center"))
                .withMargin(false)
                .withFullWidth();
    }

    public void showPropertyDiffers(boolean show) {
        this.propertyDiffersLabel.setVisible(show);
    }

    protected HasValue<T> getPropertyField() {
        return this.field;
    }

    protected PropertyLock getPropertyLock() {
        return this.propertyLock;
    }

    public boolean isLocked() {
        return this.propertyLock.isLocked();
    }

    @Override
    protected Component initContent() {
        // Content is built once in the constructor, so initContent returns that same layout
        // whenever Vaadin asks for it.
        return this.content;
    }

    @Override
    public T getValue() {
        // A locked property reads as null whatever the inner field holds.
        if (isLocked()) {
            return null;
        }

        return this.field.getValue();
    }

    @Override
    protected void doSetValue(T value) {
        // Writes are forwarded even while locked, so the inner field keeps the latest value and
        // getValue returns it once the lock is no longer locked.
        this.field.setValue(value);
    }

    @Getter
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class Configuration {

        /**
         * Lombok's NonNull makes construction throw NullPointerException when one of these is
         * given null, and the Builder.Default values apply when a builder setter is not called.
         */
        @NonNull
        @Builder.Default
        private final Alignment propertyFieldAlignment = new Alignment(0);
        @NonNull
        @Builder.Default
        private final Alignment propertyLockAlignment = Alignment.BOTTOM_RIGHT;
        /**
         * Passed to withHeight of the field row as a CSS size string.
         */
        @NonNull
        @Builder.Default
        private final String horizontalLayoutHeight = "100%";
        /**
         * Has no default, so every builder must set the message or build() throws.
         */
        @NonNull
        private final String propertyDiffersWarningMessage;

        @Builder.Default
        private final boolean propertyDiffers = false;
        @Builder.Default
        private final boolean secureField = false;

    }
}
