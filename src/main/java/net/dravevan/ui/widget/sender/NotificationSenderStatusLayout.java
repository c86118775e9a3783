/*
 * Renders one notification sender as a row: a checkbox captioned with the sender type name and,
 * depending on the sender status, either a recipient text field or a notice linking to the
 * notification settings. The recipient text is bound through a binder to a private bean seeded
 * from the status. The field's enablement and the parent's state are driven by the shared
 * ComponentStateProcessor, whose apply() is called from the change listeners. Parents read the row
 * through isSelected, getRecipient and isConfigurationValid, and reset it with toDefault.
 */
package net.dravevan.ui.widget.sender;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Setter;
import com.vaadin.ui.Link;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.dto.NotificationSenderStatus;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

public class NotificationSenderStatusLayout extends MHorizontalLayout {

    private static final long serialVersionUID = -8913796601698629315L;

    private final NotificationSenderStatus senderStatus;

    private final MCheckBox selectedCheckBox;

    private final MTextField recipientField = new MTextField();

    /**
     * Holds a bean only when the sender is configured and supports recipients; in every other case
     * no bean is set on it.
     */
    private final BeanValidationBinder<RecipientBean> binder = new BeanValidationBinder<>(RecipientBean.class);

    NotificationSenderStatusLayout(NotificationSenderStatus senderStatus, ComponentStateProcessor stateProcessor) {
        this.senderStatus = senderStatus;

        this.selectedCheckBox = new MCheckBox().withStyleName("margin-top", "s");

        this.add(this.selectedCheckBox);

        this.selectedCheckBox.setCaption(senderStatus.getSenderType().getName());
        this.selectedCheckBox.setWidth("100px");

        // The validator chain is built for every sender type, configured or not, so construction
        // throws the factory's IllegalStateException for any type other than SLACK or EMAIL.
        binder.forField(recipientField)
                .withValidator(new OrValidator<>(
                        new StringLengthValidator(senderStatus.getSenderType().getName() + " recipient has to be 1~255 characters long.", 1, 255),
                        SenderRecipientValidatorFactory.INSTANCE.getValidator(senderStatus.getSenderType())
                ))
                .bind((ValueProvider<RecipientBean, String> & Serializable) RecipientBean::getRecipient,
                        (Setter<RecipientBean, String> & Serializable) RecipientBean::setRecipient);

        if (senderStatus.isConfigured()) {
            if (senderStatus.isRecipientSupported()) {

                // Starts disabled because the checkbox starts unchecked; afterwards the processor
                // entry below feeds the checkbox value into setEnabled.
                recipientField.setEnabled(false);
                binder.setBean(RecipientBean.builder().recipient(senderStatus.getRecipient()).build());
                // Editing the recipient re-runs the processor, so dependent components such as a
                // send button reflect the new validity.
                recipientField.addValueChangeListener(
                        (HasValue.ValueChangeListener<String> & Serializable) event -> stateProcessor.apply());

                this.add(new MHorizontalLayout()
                                .withWidth("300px")
                                .add(new MLabel()
                                                .withWidth("100px")
                                                .withStyleName("text-right")
                                                .withValue(senderStatus.getRecipientAttributeName()))
                                .add(this.recipientField, 1));

                // Pairs the checkbox value as the condition with the field's setEnabled as the
                // action, so checking the box makes the recipient editable.
                stateProcessor.add(recipientField, new ComponentStateProcessor.ConditionExecutor(this.selectedCheckBox::getValue, recipientField::setEnabled));

                selectedCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
                    stateProcessor.apply();

                    // Unchecking discards edits: the field, and through the binder the bean, go
                    // back to the recipient stored in the status.
                    if (!event.getValue()) {
                        recipientField.setValue(senderStatus.getRecipient());
                    }
                });
            } else {
                // Without a recipient field, only the checkbox affects the processed state.
                selectedCheckBox.addValueChangeListener(
                        (HasValue.ValueChangeListener<Boolean> & Serializable) event -> stateProcessor.apply());
            }
        } else {
            // An unconfigured sender cannot be checked, so isSelected stays false for this row.
            this.selectedCheckBox.setEnabled(false);

            this.add(
                    new MCssLayout()
                            .add(new Span(senderStatus.getSenderType().getName() + " is not configured. Go to")
                                    .withStyleName("white-space-right")
                            )
                            .add(new Link("configuration", new ExternalResource(UiUtils.getLink("menu/settings/notifications"))))
            );
        }
    }

    /**
     * An unchecked row always counts as valid; a checked row is valid only when binder validation
     * of the recipient passes.
     */
    boolean isConfigurationValid() {
        return !this.selectedCheckBox.getValue() || this.binder.validate().isOk();
    }

    public boolean isSelected() {
        return this.selectedCheckBox.getValue();
    }

    public String getRecipient() {
        // Returns null for sender types without recipients; otherwise it returns the bean value
        // that the binder keeps in sync with the field.
        if (this.senderStatus.isRecipientSupported()) {
            return this.binder.getBean().getRecipient();
        }

        return null;
    }

    /**
     * If the box was checked, this fires its listener, which re-applies the processor and restores
     * the stored recipient.
     */
    public void toDefault() {
        this.selectedCheckBox.setValue(false);
    }

    public NotificationSenderStatus getSenderStatus() {
        return senderStatus;
    }

    /**
     * Mutable bean used only as the binder target; Lombok supplies the builder, getter and setter.
     */
    @Builder
    @lombok.Setter
    @Getter
    private static class RecipientBean {

        private String recipient;
    }
}
